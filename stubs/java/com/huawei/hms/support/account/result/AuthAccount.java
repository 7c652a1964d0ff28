// Stand-in for the Huawei account kit: a signed-in HUAWEI ID (never present in the stand-in).
package com.huawei.hms.support.account.result;

public class AuthAccount {
}
