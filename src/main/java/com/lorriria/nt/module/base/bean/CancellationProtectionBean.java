// SKELETON: generated placeholder, to be replaced by a real implementation
package com.lorriria.nt.module.base.bean;

public class CancellationProtectionBean {
    public int isDispose;
    public String disposeTime;
}
