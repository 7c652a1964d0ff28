/*
 * Has only a getter and no setter; a bean that is never filled returns settingType 0.
 */
package com.lorriria.nt.module.base.bean;

/**
 * Data of the game's "jumpToApplicationSettings" event: which settings page to open.
 */
public class JumpToApplicationSettingsBean {
    private int settingType;

    public int getSettingType() {
        return settingType;
    }
}
