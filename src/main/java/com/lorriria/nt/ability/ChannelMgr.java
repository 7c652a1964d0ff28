/*
 * Routes JSON messages between the channels and the plugins. Each channel hands what it receives
 * to receive, which parses the request, runs it on the UI thread of JsWrapper's activity, and
 * answers only the channel it came from. The constructor subscribes to every plugin event and
 * broadcasts each one to all channels. Channels are kept one per name in a copy-on-write list, so
 * they can be replaced while a broadcast is iterating.
 */
package com.lorriria.nt.ability;

import android.app.Activity;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.lorriria.core.Callback;
import com.lorriria.core.Emitter;
import com.lorriria.core.Msg;
import com.lorriria.core.MsgException;
import com.lorriria.nt.ability.communication.Body;
import com.lorriria.nt.ability.communication.Channel;
import com.lorriria.util.JsonUtil;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the channels (one per name). A "run", "boot" or "bootPlugin" message received on any
 * channel is carried out on the activity given to JsWrapper.init and answered on that channel;
 * other events are left to the channel's own listeners. Adapter events are sent on every channel.
 * The message shapes are listed on BridgeModule.
 */
public class ChannelMgr {
    private static final String TAG = "ChannelMgr";

    private final CopyOnWriteArrayList<Channel> channels = new CopyOnWriteArrayList<>();

    public ChannelMgr() {
        // Subscribed once per ChannelMgr; the event name here is the one PluginMgr re-emits under,
        // and data is the wrapped EventData.
        PluginMgr.getInstance().emitter.onEvery(new Emitter.Listener<Emitter.EventData>() {
            @Override
            public void onEvent(String plugin, Emitter.EventData data, Emitter emitter) {
                Body body = new Body();
                body.event = plugin;
                body.type = "event";
                body.data = data;
                String msg = JsonUtil.stringify(body);
                for (Channel channel : channels) {
                    // A null extInfo means each channel sends under its own keyOfSend, and a
                    // channel's exclude flag can drop the message.
                    channel.send(msg, null);
                }
            }
        });
    }

    /**
     * A channel of the same name is destroyed and replaced.
     */
    public void register(Channel channel) {
        // Destroying first keeps at most one channel per name, so registering again after a reload
        // does not duplicate answers.
        onDestroy(channel.getName());
        channels.add(channel);
    }

    public void onDestroy(String key) {
        // Removing while iterating is allowed because the list is copy-on-write and the loop walks
        // a snapshot.
        for (Channel channel : channels) {
            if (channel.getName().equals(key)) {
                channels.remove(channel);
                channel.destroy();
            }
        }
    }

    public void receive(Channel from, String msg, Channel.ExtInfo extInfo) {
        JsonObject req;
        try {
            req = JsonParser.parseString(msg).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            // Bad JSON, or JSON that is not an object, is dropped without an answer, since no id
            // can be read.
            Log.w(TAG, "not a message: " + msg);
            return;
        }
        // A missing event becomes the text "null", which matches no case below.
        String event = String.valueOf(string(req, "event"));
        // Missing or non-object data becomes an empty object, so the reads below never see null
        // data.
        JsonObject data = req.has("data") && req.get("data").isJsonObject() ? req.getAsJsonObject("data") : new JsonObject();
        // An absent force means false; {"force":true} passes true to boot or bootPlugin.
        boolean force = data.has("force") && data.get("force").getAsBoolean();

        Body answer = new Body();
        answer.event = event;
        answer.id = string(req, "id");
        answer.type = "response";
        // One callback per request: it copies the result and error into the answer and sends it
        // back on the receiving channel with the same extInfo, so the answer goes out under the
        // key the request arrived with.
        Callback<Object> callback = new Callback<Object>() {
            @Override
            protected void onHandler(Msg err, Object result) {
                answer.data = result;
                answer.err = err;
                from.send(JsonUtil.stringify(answer), extInfo);
            }
        };

        Activity activity = JsWrapper.getInstance().activity;
        // Events other than these three get no response from this method.
        switch (event) {
            case "run":
                // Plugin calls are moved to the UI thread; the answer is sent from whichever
                // thread the callback is called on.
                activity.runOnUiThread(() -> {
                    try {
                        PluginMgr.getInstance().run(activity, string(data, "plugin"), string(data, "adapter"),
                                string(data, "api"), data.has("args") ? data.getAsJsonObject("args") : null, callback);
                    } catch (MsgException e) {
                        // A MsgException from PluginMgr.run is answered as an error instead of
                        // escaping on the UI thread.
                        callback.fail(e);
                    }
                });
                break;
            case "boot":
                JsonObject config = data.has("config") ? data.getAsJsonObject("config") : new JsonObject();
                activity.runOnUiThread(() -> JsWrapper.getInstance().boot(activity, config, force, (Callback) callback));
                break;
            case "bootPlugin":
                JsonArray list = data.has("list") ? data.getAsJsonArray("list") : new JsonArray();
                activity.runOnUiThread(() -> JsWrapper.getInstance().bootPlugin(activity, list, force, (Callback) callback));
                break;
        }
    }

    private static String string(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        // Returns null for a missing key or a JSON null; a number such as 3 comes back as "3".
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
