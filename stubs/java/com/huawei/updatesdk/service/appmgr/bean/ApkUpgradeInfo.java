// Stand-in for the Huawei update SDK: a newer version found in AppGallery (never found here).
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
}
