// SKELETON: generated placeholder, to be replaced by a real implementation
package com.lorriria.nt.module.base.bean;

public class JumpToApplicationSettingsBean {
    public int getSettingType() { /* SKELETON */ return 0; }
}
