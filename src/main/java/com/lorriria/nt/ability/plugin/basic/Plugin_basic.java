/*
 * Declares the basic plugin. The constructor names it and lists the call names it exposes, and
 * onPrepareAdapters2Register adds the single adapter that implements them. The nested Opt_ and
 * Result_ classes are the option and answer shapes for each call. Options are plain public fields,
 * so a field left unset keeps its Java default: null for objects, 0 or false for primitives. Every
 * Result_ extends Result, so each answer always carries result. Some shapes, such as packInit and
 * uploadImage, have no name in apiList.
 */
package com.lorriria.nt.ability.plugin.basic;

import com.lorriria.nt.ability.Plugin;
import com.lorriria.nt.ability.plugin.config.FileBean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plugin named basic: device, navigation, config, file and picker calls. PluginAdapter_basic does
 * the work.
 */
public class Plugin_basic extends Plugin<Plugin_basic.Config> {

    public Plugin_basic() {
        name = "basic";
        version = "1.0.6";
        // Names listed once each; the list order is only the order they are added in.
        apiList.add("exitApp");
        apiList.add("vibrate");
        apiList.add("storeReview");
        apiList.add("jumpToAppStore");
        apiList.add("openWebview");
        apiList.add("closeWebview");
        apiList.add("getAllCfgTypes");
        apiList.add("getCfg");
        apiList.add("saveCfg");
        apiList.add("refreshCfg");
        apiList.add("openPhotos");
        apiList.add("queryAppInstalled");
        apiList.add("queryFont");
        apiList.add("jumpToApp");
        apiList.add("loadingPage");
        apiList.add("queryLocation");
        apiList.add("jumpLocation");
        apiList.add("queryNotice");
        apiList.add("getBatteryInfo");
        apiList.add("setClipboardData");
        apiList.add("getClipboardData");
        apiList.add("setRequestedOrientation");
        apiList.add("updateApp");
        apiList.add("scanCode");
        apiList.add("rateNow");
        apiList.add("showConversation");
        apiList.add("setKeepScreenOn");
        apiList.add("showMoDatePickerView");
        apiList.add("openReviewInTaptap");
    }

    @Override
    protected void onPrepareAdapters2Register(ArrayList adapters) {
        super.onPrepareAdapters2Register(adapters);
        // PluginAdapter_basic goes in after whatever the base class adds, so it is last in the
        // list.
        adapters.add(new PluginAdapter_basic());
    }

    /**
     * No config fields; the class only fills Plugin's type parameter.
     */
    public static class Config {
    }

    /**
     * Every answer carries result: 1 done, 0 not done (or the code given).
     */
    public static class Result {
        public int result;

        /**
         * Subclasses either pass a status through or fix it at 1.
         */
        public Result(int result) {
            this.result = result;
        }
    }

    /**
     * The empty Opt_ classes mark calls that take no options; any fields sent with them have
     * nowhere to go.
     */
    public static class Opt_exitApp {
    }

    public static class Result_exitApp extends Result {
        public Result_exitApp(int status) {
            super(status);
        }
    }

    public static class Opt_vibrate {
        /**
         * Vibration length in ms; 100 when absent.
         */
        public Long ms;
    }

    public static class Result_vibrate extends Result {
        public Result_vibrate(int status) {
            super(status);
        }
    }

    public static class Opt_storeReview {
    }

    public static class Result_storeReview extends Result {
        public Result_storeReview(int status) {
            super(status);
        }
    }

    public static class Opt_jumpToAppStore {
        /**
         * The store page to open.
         */
        public String url;
        /**
         * Store app to open the url in; any app that handles it when empty.
         */
        public String packageName;
    }

    public static class Result_jumpToAppStore extends Result {
        public Result_jumpToAppStore(int status) {
            super(status);
        }
    }

    public static class Opt_openWebview {
        public String url;
        /**
         * Empty: the in-app web view. "default": the system browser. Otherwise "package/activity".
         */
        public String browser;
        /**
         * Names the page in closeWebview and in the webviewClosed event.
         */
        public String id;
        /**
         * Both flags default to false when not sent.
         */
        public boolean toInterceptBackButton;
        public boolean hideCloseBtn;
        /**
         * Present: the page opens in a dialog instead of an activity.
         */
        public Dlg dlg;
        /**
         * Null when not sent.
         */
        public HashMap<String, String> headers;

        public static class Dlg {
            /**
             * Fractions of the device width and height.
             */
            public float width;
            /**
             * For example, 0.8 and 0.5 on a 1080 x 1920 screen make a dialog of 864 x 960 pixels.
             */
            public float height;
            /**
             * top, center or bottom.
             */
            public String align;
            /**
             * False when not sent.
             */
            public boolean cancelable;
        }
    }

    public static class Result_openWebview extends Result {
        public Result_openWebview(int status) {
            super(status);
        }
    }

    public static class Opt_closeWebview {
        public String id;
    }

    public static class Result_closeWebview extends Result {
        public Result_closeWebview(int status) {
            super(status);
        }
    }

    public static class Opt_getAllCfgTypes {
    }

    public static class Result_getAllCfgTypes extends Result {
        /**
         * Typed Object; ConfigMgr.getAllCfgTypes hands back an ArrayList of type names.
         */
        public Object types;

        public Result_getAllCfgTypes(Object types) {
            // Always 1; an empty list is still a success.
            super(1);
            this.types = types;
        }
    }

    public static class Opt_getCfg {
        public String type;
    }

    public static class Result_getCfg extends Result {
        /**
         * ConfigMgr.getCfg gives a deep copy of the merged JSON object, or null.
         */
        public Object cfg;

        public Result_getCfg(Object cfg) {
            // Always 1, even when cfg is null because no config of that type exists.
            super(1);
            this.cfg = cfg;
        }
    }

    public static class Opt_saveCfg {
        public String type;
        public String key;
        /**
         * Any value; ConfigMgr.saveCfg converts it to a JSON element before storing it under key,
         * replacing an earlier value for that key.
         */
        public Object data;
    }

    public static class Result_saveCfg extends Result {
        public Result_saveCfg(int status) {
            super(status);
        }
    }

    public static class Opt_refreshCfg {
        /**
         * ConfigMgr.refreshCfg drops only the cached read of this type; the saved file stays.
         */
        public String type;
    }

    public static class Result_refreshCfg extends Result {
        public Result_refreshCfg(int status) {
            super(status);
        }
    }

    public static class Opt_queryAppInstalled {
        /**
         * The package to look up.
         */
        public String packageName;
    }

    public static class Result_queryAppInstalled extends Result {
        public Result_queryAppInstalled(int status) {
            super(status);
        }
    }

    public static class Opt_queryLocation {
        /**
         * net, passive, or anything else for gps.
         */
        public String type;
    }

    public static class Result_queryLocation extends Result {
        /**
         * Set only by the two-argument constructor; the one-argument form leaves it null.
         */
        public String err;

        public Result_queryLocation(int status) {
            super(status);
        }

        public Result_queryLocation(int status, String err) {
            super(status);
            this.err = err;
        }
    }

    public static class Opt_jumpLocation {
    }

    public static class Result_jumpLocation extends Result {
        /**
         * As in Result_queryLocation, err stays null unless the two-argument constructor was used.
         */
        public String err;

        public Result_jumpLocation(int status) {
            super(status);
        }

        public Result_jumpLocation(int status, String err) {
            super(status);
            this.err = err;
        }
    }

    public static class Opt_packInit {
    }

    public static class Result_packInit extends Result {
        /**
         * Carried as text, so a JSON answer arrives as one string the caller must parse again.
         */
        public String data;

        public Result_packInit(String data) {
            // Always 1; failures have no shape here.
            super(1);
            this.data = data;
        }
    }

    public static class Opt_openPhotos {
    }

    public static class Result_openPhotos extends Result {
        /**
         * Null when nothing was picked or the status says the pick failed, depending on what the
         * caller passes.
         */
        public FileBean file;

        public Result_openPhotos(int status, FileBean file) {
            super(status);
            this.file = file;
        }
    }

    public static class Opt_queryFont {
        /**
         * File name under assets/fonts/.
         */
        public String fontFamily;
    }

    public static class Result_queryFont extends Result {
        public Result_queryFont(int status) {
            super(status);
        }
    }

    public static class Opt_uploadImage {
        /**
         * Every field is optional as far as this shape goes; nothing here checks them.
         */
        public String file;
        public String url;
        public HashMap<String, String> headers;
        public HashMap<String, String> body;
    }

    public static class Result_uploadImage extends Result {
        public String response;

        public Result_uploadImage(String response) {
            // Always 1; the response text is passed through as it came.
            super(1);
            this.response = response;
        }
    }

    public static class Opt_jumpToApp {
        public String packageName;
    }

    public static class Result_jumpToApp extends Result {
        public Result_jumpToApp(int status) {
            super(status);
        }
    }

    public static class Opt_loadingPage {
        public String url;
        /**
         * Where the download is saved: a name and a directory.
         */
        public String saveName;
        public String saveDir;
    }

    public static class Result_loadingPage extends Result {
        public Result_loadingPage(int status) {
            super(status);
        }
    }

    public static class Opt_queryNotice {
    }

    public static class Result_queryNotice extends Result {
        public Result_queryNotice(int status) {
            super(status);
        }
    }

    public static class Opt_getBatteryInfo {
    }

    public static class Result_getBatteryInfo extends Result {
        /**
         * Kept as an int, so any fraction of a percent is dropped.
         */
        public int percent;
        public boolean isCharging;

        public Result_getBatteryInfo(int percent, boolean isCharging) {
            // Always 1; there is no failure form.
            super(1);
            this.percent = percent;
            this.isCharging = isCharging;
        }
    }

    public static class Opt_setClipboardData {
        /**
         * data is the newer name of content; it wins when both are given.
         */
        public String data;
        public String content;
    }

    public static class Result_setClipboardData extends Result {
        public Result_setClipboardData(int status) {
            super(status);
        }
    }

    public static class Opt_getClipboardData {
    }

    public static class Result_getClipboardData extends Result {
        /**
         * Filled from the constructor's text argument.
         */
        public String data;

        public Result_getClipboardData(int status, String text) {
            super(status);
            this.data = text;
        }
    }

    public static class Opt_setRequestedOrientation {
        /**
         * 0 landscape, 1 portrait.
         */
        public int orientation;
    }

    public static class Result_setRequestedOrientation extends Result {
        public Result_setRequestedOrientation(int status) {
            super(status);
        }
    }

    /**
     * A boolean left unset means the update is not forced.
     */
    public static class Opt_updateApp {
        public boolean isForceUpdate;
        public String apkUrl;
        /**
         * Version number and description, both kept as text.
         */
        public String versionNum;
        public String versionInfo;
    }

    public static class Result_updateApp extends Result {
        public Result_updateApp(int status) {
            super(status);
        }
    }

    public static class Opt_scanCode {
        /**
         * False when not sent.
         */
        public boolean onlyFromCamera;
        /**
         * qrCode and/or barCode; both when empty.
         */
        public String[] types;
    }

    public static class Result_scanCode extends Result {
        public String value;
        public String type;
        public String extra;
        public String base64;

        /**
         * Status-only form: value, type, extra and base64 all stay null.
         */
        public Result_scanCode(int status) {
            super(status);
        }

        public Result_scanCode(int status, String value, String type, String extra, String base64) {
            super(status);
            this.value = value;
            this.type = type;
            this.extra = extra;
            this.base64 = base64;
        }
    }

    public static class Opt_rateNow {
        /**
         * The store app (e.g. com.android.vending) and the app to rate in it; webUrl is opened
         * when the store can't be.
         */
        public String marketPackageName;
        /**
         * The app to rate inside that store.
         */
        public String packageName;
        /**
         * Stays null when not sent.
         */
        public String webUrl;
    }

    public static class Result_rateNow extends Result {
        public Result_rateNow(int status) {
            super(status);
        }
    }

    public static class Opt_showConversation {
        public String customerUrl;
        /**
         * Sent to the page as JSON in its data query parameter.
         */
        public Object param;
    }

    public static class Result_showConversation extends Result {
        public Result_showConversation(int status) {
            super(status);
        }
    }

    public static class Opt_setKeepScreenOn {
        /**
         * False when not sent, so omitting it asks for keep-screen-on to be off.
         */
        public boolean on;
    }

    public static class Result_setKeepScreenOn extends Result {
        public Result_setKeepScreenOn(int status) {
            super(status);
        }
    }

    public static class Opt_showMoDatePickerView {
        /**
         * 0 center, 1 left, 2 right.
         */
        public int hGravity;
        /**
         * Each limit and the initial date come as a timestamp (ms) or a yyyy-MM-dd date; the
         * timestamp wins.
         */
        public Long minDateTimestamp;
        public String minDate;
        public Long maxDateTimestamp;
        public String maxDate;
        public String defaultDate;
        public Long defaultDateTimestamp;
        /**
         * Plain text fields, null when not sent.
         */
        public String yearUnit;
        public String monthUnit;
        public String dayUnit;
        public String cancelText;
        public String titleText;
        public String confirmText;
        public boolean cancelable;
        /**
         * Both false when not sent.
         */
        public boolean scrollLoop;
        /**
         * Space left and right of the picker, in dp.
         */
        public int horizontalMargin;
    }

    public static class Result_showMoDatePickerView extends Result {
        /**
         * The picked day at 00:00 local time, in ms; 0 when cancelled.
         */
        public long timestamp;

        public Result_showMoDatePickerView(int resultCode, long timestamp) {
            // The status and the picked timestamp travel together; a cancel pairs its status with
            // 0.
            super(resultCode);
            this.timestamp = timestamp;
        }
    }

    public static class Opt_openReviewInTaptap {
        /**
         * The id sent for the review page.
         */
        public String appId;
    }

    public static class Result_openReviewInTaptap extends Result {
        public Result_openReviewInTaptap(int status) {
            super(status);
        }
    }
}
