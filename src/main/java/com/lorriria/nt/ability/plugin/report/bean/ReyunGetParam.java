/*
 * Carries four device identifiers set through the constructor; the fields stay public and mutable,
 * and null values pass through unchecked.
 */
package com.lorriria.nt.ability.plugin.report.bean;

/**
 * Device ids answered by the report plugin's get.
 */
public class ReyunGetParam {
    public String deviceId;
    public String imei;
    public String oaid;
    public String googleAdId;

    public ReyunGetParam(String deviceId, String imei, String oaid, String googleAdId) {
        this.deviceId = deviceId;
        this.imei = imei;
        this.oaid = oaid;
        this.googleAdId = googleAdId;
    }
}
