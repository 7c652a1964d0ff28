/*
 * Shared setup for the plugin tests: before each test it builds NewFlowActivity, opens a Hall on
 * it and offers helpers that call basic.default apis and return the answer's data, result or error
 * code. Calls go two ways: call, result and error take the hall's answer directly, while post
 * sends a J2N run message straight through BridgeModule and reply later polls the hall's sent
 * messages for its response.
 */
package com.lorriria.nt.ability.plugin.basic;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldetix.newflow.NewFlowActivity;
import com.lorriria.nt.module.base.BridgeModule;
import com.lorriria.testutil.Hall;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The launcher activity (kept on its splash: the clock never moves) with the hall joined to it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HallTestBase {
    /**
     * Source of post ids; it is static, so ids stay distinct across tests run in one JVM.
     */
    private static int nextId;
    protected ActivityController<NewFlowActivity> controller;
    protected NewFlowActivity activity;
    protected Hall hall;

    @Before
    public void openHall() {
        controller = Robolectric.buildActivity(NewFlowActivity.class).setup();
        activity = controller.get();
        hall = Hall.open(activity);
    }

    protected static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    protected JsonObject call(String api, String args) {
        // An answer that carries an error has no data object, so the chained get calls in result
        // fail on it.
        return hall.call("basic", "default", api, json(args)).getAsJsonObject("data");
    }

    protected int result(String api, String args) {
        return call(api, args).get("result").getAsInt();
    }

    protected String error(String api, String args) {
        return hall.call("basic", "default", api, json(args)).getAsJsonObject("err").get("code").getAsString();
    }

    /**
     * Sends basic.default.api as the hall's JS does, without waiting for answer(id).
     */
    protected static String post(String api, String args) {
        return post("basic", "default", api, args);
    }

    protected static String post(String plugin, String adapter, String api, String args) {
        // Ids run "post-1", "post-2" and so on, so reply can find each answer by its quoted id.
        String id = "post-" + (++nextId);
        // json(args) turns the lenient test syntax into strict JSON before it is embedded as the
        // args value.
        BridgeModule.send("J2N", "{\"event\":\"run\",\"id\":\"" + id + "\",\"data\":{\"plugin\":\"" + plugin
                + "\",\"adapter\":\"" + adapter + "\",\"api\":\"" + api + "\",\"args\":" + json(args) + "}}");
        ShadowLooper.idleMainLooper();
        return id;
    }

    /**
     * The whole answer JS received for the posted call id (bounded wait), or null.
     */
    protected JsonObject reply(String id) throws InterruptedException {
        // Polls up to 500 rounds with 10 ms sleeps, about five seconds, draining the looper each
        // round so answers produced on other threads get delivered.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            for (String s : hall.sent()) {
                // Requiring "response" as well as the quoted id skips the request message that
                // carries the same id.
                if (s.contains("\"" + id + "\"") && s.contains("\"response\"")) {
                    return json(s);
                }
            }
            Thread.sleep(10);
        }
        return null;
    }

    protected JsonObject answer(String id) throws InterruptedException {
        // Throws a NullPointerException when reply timed out.
        return reply(id).getAsJsonObject("data");
    }
}
