package com.lorriria.nt.ability.plugin.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustTestOptions;
import com.google.gson.JsonObject;
import com.lorriria.nt.ability.plugin.basic.HallTestBase;

import org.junit.Test;

public class ReportPluginTest extends HallTestBase {

    private int result(JsonObject answer) {
        return answer.getAsJsonObject("data").get("result").getAsInt();
    }

    @Test
    public void adjustSendSendAdAndGet() {
        // the real Adjust SDK: kept offline and pointed at loopback, so nothing leaves the machine
        AdjustTestOptions options = new AdjustTestOptions();
        options.baseUrl = "http://127.0.0.1:18507";
        options.gdprUrl = options.baseUrl;
        options.subscriptionUrl = options.baseUrl;
        options.purchaseVerificationUrl = options.baseUrl;
        options.tryInstallReferrer = false;
        Adjust.setTestOptions(options);
        Adjust.setOfflineMode(true);

        assertEquals(1, result(hall.call("report", "adjust", "send", json("{appToken:'abcdefghijkl',eventToken:'abc123'}"))));
        assertEquals(1, result(hall.call("report", "adjust", "sendAd", json("{revenue:0.02,networkName:'max',adUnitId:'u1',placement:'p1'}"))));
        JsonObject get = hall.call("report", "adjust", "get", json("{}")).getAsJsonObject("data");
        assertEquals("get", get.get("type").getAsString());
        assertEquals(1, get.get("result").getAsInt());
        assertTrue(get.has("data"));
    }

    @Test
    public void gravityInitSendAndGet() {
        String init = "{accessToken:'gtok',userClientId:'c1',userClientName:'Ann',channel:'google',gravityEnableAutoTrack:true}";
        assertEquals(1, result(hall.call("report", "gravity", "init", json(init))));
        // the client id is remembered: a second init answers at once
        assertEquals(1, result(hall.call("report", "gravity", "init", json(init))));

        assertEquals(1, result(hall.call("report", "gravity", "send", json("{gravityType:'user_set',gravityCommonParam:'{\"level\":3}'}"))));
        assertEquals(1, result(hall.call("report", "gravity", "send", json("{gravityType:'user_increment',gravityCommonName:'level',gravityCommonNum:2}"))));
        assertEquals(1, result(hall.call("report", "gravity", "send", json("{gravityType:'setSuperProperties',gravityCommonParam:'{\"vip\":true}'}"))));
        assertEquals(1, result(hall.call("report", "gravity", "send", json("{gravityCommonName:'open_shop'}"))));

        JsonObject user = hall.call("report", "gravity", "get", json("{gravityType:'queryUserInfo'}")).getAsJsonObject("data");
        assertEquals("c1", user.getAsJsonObject("data").get("client_id").getAsString());
        assertEquals(5, user.getAsJsonObject("data").getAsJsonObject("properties").get("level").getAsInt());
        JsonObject props = hall.call("report", "gravity", "get", json("{gravityType:'getSuperProperties'}")).getAsJsonObject("data");
        assertTrue(props.getAsJsonObject("data").get("vip").getAsBoolean());

        // an empty type is "track", which get does not offer
        JsonObject bad = hall.call("report", "gravity", "get", json("{}"));
        assertEquals(Msg_report.CODE_reportFailed, bad.getAsJsonObject("err").get("code").getAsString());
        assertEquals(0, bad.getAsJsonObject("data").get("result").getAsInt());
    }
}
