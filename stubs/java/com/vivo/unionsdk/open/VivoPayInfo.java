// Stand-in for the vivo union SDK: the order to pay, as named fields.
package com.vivo.unionsdk.open;

import java.util.HashMap;
import java.util.Map;

public class VivoPayInfo {
    public final Map<String, String> fields;

    private VivoPayInfo(Map<String, String> fields) {
        this.fields = fields;
    }

    public static class Builder {
        private final Map<String, String> fields = new HashMap<>();

        private Builder put(String key, String value) {
            fields.put(key, value);
            return this;
        }

        public Builder setAppId(String v) {
            return put("appId", v);
        }

        public Builder setCpOrderNo(String v) {
            return put("cpOrderNo", v);
        }

        public Builder setExtInfo(String v) {
            return put("extInfo", v);
        }

        public Builder setNotifyUrl(String v) {
            return put("notifyUrl", v);
        }

        public Builder setOrderAmount(String v) {
            return put("orderAmount", v);
        }

        public Builder setProductDesc(String v) {
            return put("productDesc", v);
        }

        public Builder setProductName(String v) {
            return put("productName", v);
        }

        public Builder setRoleId(String v) {
            return put("roleId", v);
        }

        public Builder setVivoSignature(String v) {
            return put("vivoSignature", v);
        }

        public Builder setExtUid(String v) {
            return put("extUid", v);
        }

        public VivoPayInfo build() {
            return new VivoPayInfo(fields);
        }
    }
}
