// Stand-in for the Gravity Engine SDK: no Gravity server is reached. One instance per access
// token; initialize registers the client at once and the client id is kept on the device. Events
// are queued in memory with the super properties merged in (flush empties the queue), user
// properties are kept and changed as each user_ call says.
package cn.gravity.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GravityEngineSDK {
    private static final String TAG = "GravityEngineSDK";
    private static final Map<String, GravityEngineSDK> instances = new HashMap<>();

    private final GEConfig config;
    private final List<JSONObject> queue = new ArrayList<>();
    private final Map<String, Long> timedEvents = new HashMap<>();
    private JSONObject superProperties = new JSONObject();
    private JSONObject userProperties = new JSONObject();
    private String clientId;
    private String accountId;

    private GravityEngineSDK(GEConfig config) {
        this.config = config;
        clientId = prefs().getString(config.accessToken, null);
    }

    public static synchronized GravityEngineSDK setupAndStart(GEConfig config) {
        GravityEngineSDK sdk = instances.get(config.accessToken);
        if (sdk == null) {
            sdk = new GravityEngineSDK(config);
            instances.put(config.accessToken, sdk);
        }
        sdk.config.mode = config.mode;
        return sdk;
    }

    private SharedPreferences prefs() {
        return config.context.getSharedPreferences("gravity_engine", Context.MODE_PRIVATE);
    }

    private void setClientId(String clientId) {
        this.clientId = clientId;
        prefs().edit().putString(config.accessToken, clientId).apply();
    }

    /**
     * Unlike the SDK, which registers the client with its server and answers asynchronously, this
     * stub calls the callback before returning, with an empty response object; the accessToken and
     * syncAttribution arguments are ignored and the config's token keys the stored id.
     */
    public void initialize(String accessToken, String clientId, String name, String channel, InitializeCallback callback, boolean syncAttribution) {
        if (TextUtils.isEmpty(clientId)) {
            callback.onFailed("client id is empty", null);
            return;
        }
        setClientId(clientId);
        JSONObject data = new JSONObject();
        put(data, "client_id", clientId);
        put(data, "name", name);
        put(data, "channel", channel);
        callback.onSuccess(new JSONObject(), data);
    }

    /**
     * Only APP_INSTALL has an effect here, queueing $AppInstall on every call; APP_END and
     * APP_CRASH are accepted but never tracked, whereas the SDK records app ends and crashes
     * itself.
     */
    public void enableAutoTrack(List<AutoTrackEventType> types) {
        if (types.contains(AutoTrackEventType.APP_INSTALL)) track("$AppInstall");
    }

    public void login(String accountId) {
        this.accountId = accountId;
    }

    public void logout(LogoutCallback callback) {
        accountId = null;
        callback.onFinish();
    }

    public void trackRegisterEvent() {
        track("$AppRegister");
    }

    public void trackPayEvent(int amount, String type, String orderId, String reason, String method) {
        track("$PayEvent", payment(amount, type, orderId, reason, method));
    }

    public void trackWithdrawEvent(int amount, String type, String orderId, String reason, String method) {
        track("$WithdrawEvent", payment(amount, type, orderId, reason, method));
    }

    public void trackAdShowEvent(String unionType, String placementId, String sourceId, String adType, String adnType, float ecpm) {
        JSONObject p = new JSONObject();
        put(p, "$ad_union_type", unionType);
        put(p, "$ad_placement_id", placementId);
        put(p, "$ad_source_id", sourceId);
        put(p, "$ad_type", adType);
        put(p, "$adn_type", adnType);
        put(p, "$ecpm", (double) ecpm);
        track("$AdShow", p);
    }

    public void track(String eventName) {
        track(eventName, new JSONObject());
    }

    public void track(String eventName, JSONObject properties) {
        JSONObject props = copy(superProperties);
        merge(props, properties, false);
        Long start = timedEvents.remove(eventName);
        if (start != null) put(props, "$event_duration", (SystemClock.elapsedRealtime() - start) / 1000.0);
        JSONObject event = new JSONObject();
        put(event, "event", eventName);
        put(event, "client_id", clientId);
        put(event, "account_id", accountId);
        put(event, "time", System.currentTimeMillis());
        put(event, "properties", props);
        queue.add(event);
        if (config.mode == GEConfig.ModeEnum.DEBUG) Log.d(TAG, "track " + event);
    }

    /**
     * The accessToken argument is ignored here as well; only the stored client id changes, with no
     * server call.
     */
    public void resetClientId(String accessToken, String clientId, ResetCallback callback) {
        if (TextUtils.isEmpty(clientId)) {
            callback.onFailed("client id is empty");
            return;
        }
        setClientId(clientId);
        callback.onSuccess();
    }

    public void setSuperProperties(JSONObject properties) {
        merge(superProperties, properties, false);
    }

    public void unsetSuperProperty(String name) {
        superProperties.remove(name);
    }

    public void clearSuperProperties() {
        superProperties = new JSONObject();
    }

    public JSONObject getSuperProperties() {
        return copy(superProperties);
    }

    /**
     * Answered from the properties the user_ calls keep in memory, with the accessToken ignored;
     * the SDK asks its server instead.
     */
    public void queryUserInfo(String accessToken, QueryUserInfoCallback callback) {
        if (clientId == null) {
            callback.onFailed("not initialized");
            return;
        }
        JSONObject info = new JSONObject();
        put(info, "client_id", clientId);
        put(info, "properties", copy(userProperties));
        callback.onSuccess(info);
    }

    public void timeEvent(String eventName) {
        timedEvents.put(eventName, SystemClock.elapsedRealtime());
    }

    /**
     * There is no server: the queued events are dropped.
     */
    public void flush() {
        Log.d(TAG, "flush " + queue.size() + " events");
        queue.clear();
    }

    public void user_set(JSONObject properties) {
        merge(userProperties, properties, false);
    }

    public void user_setOnce(JSONObject properties) {
        merge(userProperties, properties, true);
    }

    public void user_increment(String name, Number value) {
        put(userProperties, name, userProperties.optDouble(name, 0) + value.doubleValue());
    }

    public void user_max(String name, Number value) {
        double old = userProperties.optDouble(name, Double.NaN);
        if (Double.isNaN(old) || value.doubleValue() > old) put(userProperties, name, value.doubleValue());
    }

    public void user_min(String name, Number value) {
        double old = userProperties.optDouble(name, Double.NaN);
        if (Double.isNaN(old) || value.doubleValue() < old) put(userProperties, name, value.doubleValue());
    }

    public void user_append(JSONObject properties) {
        append(properties, false);
    }

    public void user_uniqAppend(JSONObject properties) {
        append(properties, true);
    }

    public void user_unset(String... names) {
        for (String name : names) userProperties.remove(name);
    }

    public void user_delete() {
        userProperties = new JSONObject();
    }

    public void bindTAThirdPlatform(String taAccountId, String taDistinctId) {
        put(userProperties, "$ta_account_id", taAccountId);
        put(userProperties, "$ta_distinct_id", taDistinctId);
    }

    private JSONObject payment(int amount, String type, String orderId, String reason, String method) {
        JSONObject p = new JSONObject();
        put(p, "$pay_amount", amount);
        put(p, "$pay_type", type);
        put(p, "$order_id", orderId);
        put(p, "$pay_reason", reason);
        put(p, "$pay_method", method);
        return p;
    }

    private void append(JSONObject properties, boolean unique) {
        for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
            String key = it.next();
            JSONArray list = userProperties.optJSONArray(key);
            if (list == null) list = new JSONArray();
            JSONArray add = properties.optJSONArray(key);
            for (int i = 0; add != null && i < add.length(); i++) {
                Object v = add.opt(i);
                if (!unique || !contains(list, v)) list.put(v);
            }
            put(userProperties, key, list);
        }
    }

    private static boolean contains(JSONArray list, Object v) {
        for (int i = 0; i < list.length(); i++) {
            if (list.opt(i).equals(v)) return true;
        }
        return false;
    }

    private static void merge(JSONObject into, JSONObject from, boolean onlyAbsent) {
        if (from == null) return;
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!onlyAbsent || !into.has(key)) put(into, key, from.opt(key));
        }
    }

    private static JSONObject copy(JSONObject o) {
        JSONObject c = new JSONObject();
        merge(c, o, false);
        return c;
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public enum AutoTrackEventType {
        APP_INSTALL, APP_END, APP_CRASH
    }
}
