/*
 * Collects device facts from DeviceUtil into one bean and turns the bean into JSON with Gson.
 */
package com.lorriria.nt.ability.plugin.game;

import android.content.Context;

import com.google.gson.Gson;
import com.lorriria.util.DeviceUtil;

/**
 * The device description handed to the hall: the same fields the package config query sends.
 */
public class EquipmentInfoBean {
    /**
     * Gson names the JSON keys after these fields, so renaming a field changes the data the
     * receiver gets.
     */
    public String equipmentModel;
    public String equipmentBrand;
    public String os = "android";
    public String osVersion;
    public String cpuType;
    public String ram;
    public String screenHeight;
    public String screenWidth;
    public String netWorkType;

    /**
     * The description as JSON.
     */
    public static String getEuipmentInfo(Context context) {
        // A fresh bean is built on each call, so the values reflect the device and network at call
        // time. Screen sizes become strings to match the other fields, and Gson leaves out any
        // field that is null.
        EquipmentInfoBean bean = new EquipmentInfoBean();
        bean.equipmentModel = DeviceUtil.getPhoneModel();
        bean.equipmentBrand = DeviceUtil.getPhoneBrand();
        bean.osVersion = DeviceUtil.getBuildVersion();
        bean.cpuType = DeviceUtil.getDeviceCpu();
        bean.ram = DeviceUtil.getDeviceRam(context);
        bean.screenHeight = String.valueOf(DeviceUtil.deviceHeight(context));
        bean.screenWidth = String.valueOf(DeviceUtil.deviceWidth(context));
        bean.netWorkType = DeviceUtil.getDeviceNetworkType(context);
        return new Gson().toJson(bean);
    }
}
