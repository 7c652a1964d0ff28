/*
 * Exposes native device and app abilities to a caller through the PluginAdapter base class. The
 * constructor lists the callable names in apiList. Each public method takes the current Activity,
 * an options object and a Callback, and answers with a result object (mostly 1 for done, 0 for not
 * done) or a Msg_basic failure. onInit subscribes to Core.emitter for back-button, activity-result
 * and resume events, and either re-emits them or feeds them into onActivityResult. openPhotos and
 * onActivityResult share mCallback, because the picked image only arrives later through the
 * activity-result event. uploadImage needs the thread pool created in onInit, so it does nothing
 * until onInit has run.
 */
package com.lorriria.nt.ability.plugin.basic;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Browser;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.Gson;
import com.lorriria.codescan.util.ScanCodeUtil;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.activity.WebviewActivity;
import com.lorriria.nt.ability.plugin.config.ConfigMgr;
import com.lorriria.nt.ability.plugin.config.FileBean;
import com.lorriria.nt.ability.plugin.datepickerview.DateFormatUtils;
import com.lorriria.nt.ability.plugin.datepickerview.MoDatePickerView;
import com.lorriria.nt.ability.plugin.dialog.ScoreDialog;
import com.lorriria.util.ClassUtil;
import com.lorriria.util.ClipBoardUtil;
import com.lorriria.util.NoticeUtil;
import com.lorriria.util.PhoneUtil;
import com.tds.common.utils.TapGameUtil;
import com.ycbjie.ycupdatelib.UpdateFragment;
import com.ycbjie.ycupdatelib.UpdateUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadStatus;

/**
 * Plugin_basic is the type argument of PluginAdapter. Its nested Opt_ and Result_ classes carry
 * each method's input and output, and Msg_basic carries an error code and message for
 * Callback.fail.
 */
public class PluginAdapter_basic extends PluginAdapter<Plugin_basic> {
    /**
     * Request code handed to startActivityForResult by openPhotos. onActivityResult compares
     * incoming results against it to tell the photo picker's answer apart from other results on
     * the same event. Another screen reusing this number would be mistaken for the picker.
     */
    public static final int ALBUM_REQUEST_CODE = 2457;
    private String TAG = "PluginAdapter_basic";
    /**
     * Created with five threads in onInit and used only by uploadImage. At most five uploads run
     * at once, and further submissions wait in the pool's queue.
     */
    private ExecutorService mExecutorService;
    /**
     * name and version identify this adapter. Each apiList entry names a public method of this
     * class that has the (Activity, options, Callback) shape, so adding a callable ability means
     * adding both the method and its entry.
     */
    public PluginAdapter_basic() {
        name = "default";

        version = "1.0.6";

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

    /**
     * Runs the base initialisation first, then registers three listeners on the shared
     * Core.emitter and creates the upload pool.
     */
    @Override
    protected void onInit(Context context) {
        super.onInit(context);

        // Back presses from the host reach onBackButton, which passes them on to this plugin's own
        // listeners only as the bare "onBackButton" event.
        Core.emitter.on(ActivityEvent.Data_onBackButton.EVENT, new Emitter.Listener<ActivityEvent.Data_onBackButton>() {
            @Override
            public void onEvent(String type, ActivityEvent.Data_onBackButton callbackData, Emitter emitter) {
                onBackButton(callbackData.activity, callbackData.keyCode, callbackData.event);
            }
        });

        // This is how results of startActivityForResult reach the adapter. Both the photo picker
        // answer and scanner results flow through here into onActivityResult.
        Core.emitter.on(ActivityEvent.Data_onActivityResult.EVENT, new Emitter.Listener<ActivityEvent.Data_onActivityResult>() {
            @Override
            public void onEvent(String type, ActivityEvent.Data_onActivityResult data, Emitter emitter) {
                onActivityResult(data.activity, data.requestCode, data.resultCode, data.intent);
            }
        });
        // Every activity resume is re-emitted as "onAppResume". The resumed Activity itself is not
        // passed on.
        Core.emitter.on(Core.ON_RESUME, new Emitter.Listener<Activity>() {
            @Override
            public void onEvent(String type, Activity activity, Emitter emitter) {
                emit("onAppResume");
            }
        });
        mExecutorService = Executors.newFixedThreadPool(5);
    }

    /**
     * Reports success synchronously, before anything shuts down. The finish and System.exit(0) run
     * 500 ms later, which leaves the result time to reach the caller before the process ends.
     */
    public void exitApp(Activity activity, Plugin_basic.Opt_exitApp opt, Callback<Plugin_basic.Result_exitApp> callback) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (activity != null) activity.finish();
                System.exit(0);
            }
        }, 500);
        callback.success(new Plugin_basic.Result_exitApp(1));
    }

    /**
     * opt.ms is the vibration length in milliseconds. When it is null the code uses 100 ms. The
     * result is always 1, because no vibrator check is made.
     */
    public void vibrate(Activity activity, Plugin_basic.Opt_vibrate opt, Callback<Plugin_basic.Result_vibrate> callback) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(opt.ms != null ? opt.ms : 100);
        callback.success(new Plugin_basic.Result_vibrate(1));
    }

    /**
     * keyCode and event are dropped, so listeners only learn that back was pressed, not which key
     * event caused it.
     */
    protected void onBackButton(Activity activity, int keyCode, KeyEvent event) {
        emit("onBackButton");
    }

    /**
     * Asks the Play review library for a review flow and reports 1 as soon as the request has been
     * started, not when a dialog appears. A failed request is ignored inside the listener.
     * Catching Error as well as Exception means linkage errors from the review library also end in
     * result 0 instead of a crash.
     */
    public void storeReview(Activity activity, Plugin_basic.Opt_storeReview opt, Callback<Plugin_basic.Result_storeReview> callback) {
        try {
            ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            // The listener runs later, after the request task finishes. launchReviewFlow is only
            // reached when the task succeeded and produced a ReviewInfo.
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    manager.launchReviewFlow(activity, reviewInfo);
                }
            });
            callback.success(new Plugin_basic.Result_storeReview(1));
        } catch (Exception | Error e) {
            callback.success(new Plugin_basic.Result_storeReview(0));
        }
    }

    /**
     * Opens opt.url with ACTION_VIEW, limited to opt.packageName when one is given.
     * resolveActivity checks first that something can handle it, so 0 means no matching activity
     * rather than a crash. For example, a store URL with a package that is not installed gives 0.
     */
    public void jumpToAppStore(Activity activity, Plugin_basic.Opt_jumpToAppStore opt, Callback<Plugin_basic.Result_jumpToAppStore> callback) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(opt.url));
            if (!TextUtils.isEmpty(opt.packageName)) {
                intent.setPackage(opt.packageName);
            }
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
                callback.success(new Plugin_basic.Result_jumpToAppStore(1));
            } else {
                callback.success(new Plugin_basic.Result_jumpToAppStore(0));
            }
        } catch (Exception e) {
            callback.success(new Plugin_basic.Result_jumpToAppStore(0));
        }
    }

    /**
     * Has two paths. With an empty opt.browser the page opens in the in-app PluginWebView, which
     * receives the id, back interception, close-button, dialog and header options. Otherwise an
     * external ACTION_VIEW intent is sent. An empty url fails before either path, and any
     * exception becomes openWebview_error with its message.
     */
    public void openWebview(Activity activity, Plugin_basic.Opt_openWebview opt, Callback<Plugin_basic.Result_openWebview> callback) {
        try {
            if (TextUtils.isEmpty(opt.url)) {
                callback.fail(new Msg_basic("openWebview_error", "url_is_empty"));
                return;
            }
            if (TextUtils.isEmpty(opt.browser)) {
                PluginWebView.open(activity, this, opt.id, opt.url, opt.toInterceptBackButton, opt.hideCloseBtn, opt.dlg, opt.headers);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(opt.url));
                // Headers travel as a Bundle of string pairs under Browser.EXTRA_HEADERS. Only a
                // receiving browser that reads that extra will send them.
                if (opt.headers != null && !opt.headers.isEmpty()) {
                    Bundle bundle = new Bundle();
                    for (Map.Entry<String, String> entry : opt.headers.entrySet()) {
                        bundle.putString(entry.getKey(), entry.getValue());
                    }
                    intent.putExtra(Browser.EXTRA_HEADERS, bundle);
                }
                // "default" lets the system pick the handler. Any other value is read as
                // "package/activityClass": for example "pkg/pkg.Main" becomes package "pkg" and
                // class "pkg.Main". A value without "/" throws an index exception, which the catch
                // reports as openWebview_error.
                if (!"default".equals(opt.browser)) {
                    String[] arr = opt.browser.split("/");
                    intent.setClassName(arr[0], arr[1]);
                }
                activity.startActivity(intent);
            }
            callback.success(new Plugin_basic.Result_openWebview(1));
        } catch (Exception e) {
            callback.fail(new Msg_basic("openWebview_error", e.getMessage()));
        }
    }

    /**
     * Closes the in-app view registered under opt.id and always reports 1, whether or not such a
     * view was open.
     */
    public void closeWebview(Activity activity, Plugin_basic.Opt_closeWebview opt, Callback<Plugin_basic.Result_closeWebview> callback) {
        PluginWebView.close(activity, this, opt.id);
        callback.success(new Plugin_basic.Result_closeWebview(1));
    }

    /**
     * Passes ConfigMgr's list of config types straight through, with no filtering.
     */
    public void getAllCfgTypes(Activity activity, Plugin_basic.Opt_getAllCfgTypes opt, Callback<Plugin_basic.Result_getAllCfgTypes> callback) {
        callback.success(new Plugin_basic.Result_getAllCfgTypes(ConfigMgr.getInstance().getAllCfgTypes()));
    }

    /**
     * opt.type selects which config ConfigMgr returns. Whatever it returns, including null, is
     * wrapped as a success.
     */
    public void getCfg(Activity activity, Plugin_basic.Opt_getCfg opt, Callback<Plugin_basic.Result_getCfg> callback) {
        callback.success(new Plugin_basic.Result_getCfg(ConfigMgr.getInstance().getCfg(opt.type)));
    }

    /**
     * ConfigMgr.saveCfg returns an error text. A null or empty text means the save went through;
     * anything else becomes a saveCfg_err failure carrying that text.
     */
    public void saveCfg(Activity activity, Plugin_basic.Opt_saveCfg opt, Callback<Plugin_basic.Result_saveCfg> callback) {
        String err = ConfigMgr.getInstance().saveCfg(opt.type, opt.key, opt.data);
        if (TextUtils.isEmpty(err)) {
            callback.success(new Plugin_basic.Result_saveCfg(1));
        } else {
            callback.fail(new Msg_basic("saveCfg_err", err));
        }
    }

    /**
     * Reports 1 as soon as refreshCfg returns. If ConfigMgr does its refresh asynchronously, the
     * caller is not told when it finishes.
     */
    public void refreshCfg(Activity activity, Plugin_basic.Opt_refreshCfg opt, Callback<Plugin_basic.Result_refreshCfg> callback) {
        ConfigMgr.getInstance().refreshCfg(opt.type);
        callback.success(new Plugin_basic.Result_refreshCfg(1));
    }

    /**
     * Gives 1 when PhoneUtil finds opt.packageName installed on the device, otherwise 0.
     */
    public void queryAppInstalled(Activity activity, Plugin_basic.Opt_queryAppInstalled opt, Callback<Plugin_basic.Result_queryAppInstalled> callback) {
        int retCode = PhoneUtil.checkApkExist(activity, opt.packageName) ? 1 : 0;
        callback.success(new Plugin_basic.Result_queryAppInstalled(retCode));
    }

    /**
     * opt.type picks the provider: "net" checks the network provider, "passive" the passive
     * provider, and any other value, including null, checks GPS. Even a thrown Exception or Error
     * is delivered through success, with code 9001 and the error's message, never through fail.
     */
    public void queryLocation(Activity activity, Plugin_basic.Opt_queryLocation opt, Callback<Plugin_basic.Result_queryLocation> callback) {
        try {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            int enabled = 0;
            if ("net".equals(opt.type)) {
                enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? 1 : 0;
            } else if ("passive".equals(opt.type)) {
                enabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER) ? 1 : 0;
            } else {
                enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0;
            }
            callback.success(new Plugin_basic.Result_queryLocation(enabled));
        } catch (Exception | Error e) {
            callback.success(new Plugin_basic.Result_queryLocation(9001, e.getMessage()));
        }
    }

    /**
     * 1 only means the system location settings screen was started, not that the user turned
     * location on.
     */
    public void jumpLocation(Activity activity, Plugin_basic.Opt_jumpLocation opt, Callback<Plugin_basic.Result_jumpLocation> callback) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            callback.success(new Plugin_basic.Result_jumpLocation(1));
        } catch (Exception | Error e) {
            callback.success(new Plugin_basic.Result_jumpLocation(0, e.getMessage()));
        }
    }

    /**
     * Hands the activity to ConfigMgr.packInit. Its string result becomes Result_packInit, and its
     * failure text becomes a packInit_err failure. A null callback is allowed and simply gets
     * nothing.
     */
    public void packInit(Activity activity, Plugin_basic.Opt_packInit opt, Callback<Plugin_basic.Result_packInit> callback) {
        ConfigMgr.getInstance().packInit(activity, new ConfigMgr.OnPackInitCallBack() {
            @Override
            public void onResult(String s) {
                if (callback != null) {
                    callback.success(new Plugin_basic.Result_packInit(s));
                }
            }

            @Override
            public void failed(String s) {
                if (callback != null) {
                    callback.fail(new Msg_basic("packInit_err", s));
                }
            }
        });
    }

    /**
     * Holds the callback of the most recent openPhotos call until onActivityResult answers it. A
     * second openPhotos before the first result replaces it, so only the newest caller hears back.
     */
    private Callback<Plugin_basic.Result_openPhotos> mCallback;

    /**
     * Opens the system image picker and returns without calling back. The answer is sent from
     * onActivityResult once the picker result comes back through the activity-result event.
     */
    public void openPhotos(Activity activity, Plugin_basic.Opt_openPhotos opt, Callback<Plugin_basic.Result_openPhotos> callback) {
        this.mCallback = callback;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, ALBUM_REQUEST_CODE);
    }

    /**
     * Looks the font up as a class-loader resource under "assets/fonts/". For example, fontFamily
     * "A.ttf" is checked at "assets/fonts/A.ttf". The stream is only opened to prove the file
     * exists, then closed. Any failure leaves the result at 0.
     */
    public void queryFont(Activity activity, Plugin_basic.Opt_queryFont opt, Callback<Plugin_basic.Result_queryFont> callback) {
        int result = 0;
        try {
            InputStream stream = getClass().getClassLoader().getResourceAsStream("assets/fonts/" + opt.fontFamily);
            if (stream != null) {
                result = 1;
                stream.close();
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        callback.success(new Plugin_basic.Result_queryFont(result));
    }

    /**
     * On a pool thread, builds a multipart/form-data POST by hand. Each opt.body entry becomes a
     * text part, the image becomes a part named "file", and a closing boundary ends the body. The
     * response body is returned as a string. The callback is called from the pool thread, not the
     * main thread.
     */
    public void uploadImage(Activity activity, final Plugin_basic.Opt_uploadImage opt, final Callback<Plugin_basic.Result_uploadImage> callback) {
        if (mExecutorService != null) {
            mExecutorService.execute(() -> {
                try {
                    File imageFile = new File(opt.file);
                    if (imageFile.exists()) {
                        // A random UUID as the boundary makes it unlikely that the delimiter also
                        // appears inside the field values or the image bytes.
                        String boundary = UUID.randomUUID().toString();
                        String prefix = "--";
                        String end = "\r\n";
                        URL url = new URL(opt.url);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        // Both timeouts are 10 seconds. When one expires an exception is raised,
                        // which is reported as uploadImage_err.
                        conn.setReadTimeout(10 * 1000);
                        conn.setConnectTimeout(10 * 1000);
                        conn.setUseCaches(false);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Connection", "keep-alive");
                        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                        // Caller headers are applied after Content-Type. A "Content-Type" entry in
                        // opt.headers would therefore replace the multipart type and its boundary.
                        if (opt.headers != null && opt.headers.size() > 0) {
                            Iterator<Map.Entry<String, String>> head = opt.headers.entrySet().iterator();
                            while (head.hasNext()) {
                                Map.Entry<String, String> next = head.next();
                                conn.setRequestProperty(next.getKey().toString(), next.getValue().toString());
                            }
                        }
                        // getOutputStream connects, so all request properties must be set before
                        // this line.
                        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                        // Each text part is written as "--boundary", a Content-Disposition line
                        // carrying the key, a blank line, the value, and a CRLF.
                        if (opt.body != null && opt.body.size() > 0) {
                            Iterator<Map.Entry<String, String>> body = opt.body.entrySet().iterator();
                            while (body.hasNext()) {
                                Map.Entry<String, String> next = body.next();
                                dos.write(
                                        new StringBuffer().append(prefix).append(boundary).append("\r\n")
                                                .append("Content-Disposition: form-data; name=\"" + next.getKey().toString() + "\" ").append(end).toString()
                                                .getBytes());
                                dos.write(end.getBytes());
                                dos.write(next.getValue().toString().getBytes());
                                dos.write(end.getBytes());
                            }
                        }
                        // The file part is always named "file" and labelled image/png. Its
                        // filename is the local file name without its directory.
                        dos.write((new StringBuffer().append(prefix).append(boundary).append(end)
                                .append("Content-Disposition: form-data; name=\"file\"; filename=\""
                                        + imageFile.getName() + "\";\r\n")
                                .append("Content-Type: image/png ").append(end)
                                .toString().getBytes()));
                        dos.write(end.getBytes());

                        // Copies the image in 1024-byte chunks. The finally block closes the file
                        // even when a write to the connection fails.
                        InputStream is = new FileInputStream(imageFile);
                        byte[] buf = new byte[1024];
                        int len;
                        try {
                            while ((len = is.read(buf)) != -1) {
                                dos.write(buf, 0, len);
                            }
                        } finally {
                            is.close();
                        }

                        dos.write(end.getBytes());
                        // "--" + boundary + "--" is the closing delimiter that tells the server
                        // the multipart body has ended.
                        dos.write((prefix + boundary + prefix + end).getBytes());
                        dos.flush();
                        // getResponseCode sends the request and waits for the status. For a 4xx or
                        // 5xx status, getInputStream throws, so the server's error ends up in the
                        // catch as uploadImage_err.
                        conn.getResponseCode();
                        InputStreamReader input = new InputStreamReader(conn.getInputStream(), "UTF-8");
                        StringBuffer response = new StringBuffer();
                        int c;
                        // Reads the UTF-8 response one character at a time until end of stream.
                        while ((c = input.read()) != -1) {
                            response.append((char) c);
                        }
                        input.close();
                        dos.close();
                        conn.disconnect();
                        callback.success(new Plugin_basic.Result_uploadImage(response.toString()));
                    } else {
                        callback.fail(new Msg_basic("uploadImage_err", "file not found: " + opt.file));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.fail(new Msg_basic("uploadImage_err", e.getMessage()));
                }
            });
        }
    }

    /**
     * Uses the package's launcher intent. FLAG_ACTIVITY_NEW_TASK starts the other app in its own
     * task. 0 means the package has no launchable activity or is not installed.
     */
    public void jumpToApp(Activity activity, Plugin_basic.Opt_jumpToApp opt, Callback<Plugin_basic.Result_jumpToApp> callback) {
        PackageManager packageManager = activity.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(opt.packageName);
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            callback.success(new Plugin_basic.Result_jumpToApp(1));
        } else {
            callback.success(new Plugin_basic.Result_jumpToApp(0));
        }
    }

    /**
     * The options are only logged here. The result comes later from download, once it completes or
     * fails.
     */
    public void loadingPage(Activity activity, Plugin_basic.Opt_loadingPage opt, Callback<Plugin_basic.Result_loadingPage> callback) {

        Log.e("PluginAdapter", "opt.url ：" + opt.url);
        Log.e("PluginAdapter", "opt.saveName ：" + opt.saveName);
        Log.e("PluginAdapter", "opt.saveDir ：" + opt.saveDir);

        download(activity, opt.url, opt.saveName, opt.saveDir, callback);
    }

    /**
     * Gives 1 when NoticeUtil reports notification permission as open, otherwise 0.
     */
    public void queryNotice(Activity activity, Plugin_basic.Opt_queryNotice opt, Callback<Plugin_basic.Result_queryNotice> callback) {
        int retCode = NoticeUtil.isPermissionOpen(activity) ? 1 : 0;
        callback.success(new Plugin_basic.Result_queryNotice(retCode));
    }

    /**
     * Registering a null receiver only returns the last sticky ACTION_BATTERY_CHANGED intent, so
     * no receiver is left registered.
     */
    public void getBatteryInfo(Activity activity, Plugin_basic.Opt_getBatteryInfo opt, Callback<Plugin_basic.Result_getBatteryInfo> callback) {
        Intent intent = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery still counts as charging, so a plugged-in phone at 100% reports true.
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Percent is level * 100 / scale, truncated. For example, level 45 with scale 50 gives 90,
        // and level 1 with scale 3 gives 33.
        int percent = (int) ((float) (level * 100) / scale);
        callback.success(new Plugin_basic.Result_getBatteryInfo(percent, isCharging));
    }

    /**
     * When opt.data is set it wins over opt.content. It is copied into opt.content, so the options
     * object is changed before the text reaches the clipboard.
     */
    public void setClipboardData(Activity activity, Plugin_basic.Opt_setClipboardData opt, Callback<Plugin_basic.Result_setClipboardData> callback) {
        if (opt.data != null) {
            opt.content = opt.data;
        }
        ClipBoardUtil.setClipBoardByText(activity, opt.content);
        callback.success(new Plugin_basic.Result_setClipboardData(1));
    }

    /**
     * Always reports code 1 along with whatever text ClipBoardUtil reads, including null or empty.
     */
    public void getClipboardData(Activity activity, Plugin_basic.Opt_getClipboardData opt, Callback<Plugin_basic.Result_getClipboardData> callback) {
        callback.success(new Plugin_basic.Result_getClipboardData(1, ClipBoardUtil.getClipBoardText(activity)));
    }

    /**
     * 0 requests landscape and 1 requests portrait. Any other value leaves the orientation as it
     * was but still reports 1.
     */
    public void setRequestedOrientation(Activity activity, Plugin_basic.Opt_setRequestedOrientation opt, Callback<Plugin_basic.Result_setRequestedOrientation> callback) {
        if (opt.orientation == 0) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (opt.orientation == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        callback.success(new Plugin_basic.Result_setRequestedOrientation(1));
    }

    /**
     * Works only with a FragmentActivity and when the update library class is present; otherwise
     * it reports 0. Old downloads are cleared first, then the update screen is shown on the UI
     * thread. The third argument joins the package name and versionNum, for example "app.pkg" and
     * "12" give "app.pkg12". The callback is called only when the update flow reports success.
     */
    public void updateApp(final Activity activity, final Plugin_basic.Opt_updateApp opt, final Callback<Plugin_basic.Result_updateApp> callback) {
        if (activity instanceof FragmentActivity && ClassUtil.isClassExists("com.ycbjie.ycupdatelib.UpdateFragment")) {
            UpdateUtils.clearDownload();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    UpdateFragment.showFragment((FragmentActivity) activity, opt.isForceUpdate, opt.apkUrl,
                            activity.getPackageName() + opt.versionNum, opt.versionInfo,
                            activity.getPackageName(), success -> {
                                if(success && callback != null) {
                                    callback.success(new Plugin_basic.Result_updateApp(1));
                                }
                            });
                }
            });
        } else {
            callback.success(new Plugin_basic.Result_updateApp(0));
        }
    }

    /**
     * Reports 0 at once when the scanner module class is not present. A successful scan returns 1
     * with the value, its type, an empty string and the value in Base64. A null opt opens the
     * scanner with its default settings. onActivityResult forwards activity results to
     * ScanCodeUtil.handleScanResult while the module is present.
     */
    public void scanCode(Activity activity, final Plugin_basic.Opt_scanCode opt, final Callback<Plugin_basic.Result_scanCode> callback) {
        if (!ClassUtil.isClassExists("com.lorriria.codescan.util.ScanCodeUtil", true)) {
            callback.success(new Plugin_basic.Result_scanCode(0));
            return;
        }
        ScanCodeUtil.onScanResultListener listener = new ScanCodeUtil.onScanResultListener() {
            @Override
            public void onScanSuccess(String value, String type) {
                callback.success(new Plugin_basic.Result_scanCode(1, value, type, "", ScanCodeUtil.stringToBase64(value)));
            }

            @Override
            public void onScanFailed() {
                callback.success(new Plugin_basic.Result_scanCode(0));
            }
        };
        if (opt == null) {
            ScanCodeUtil.openScanActivity(activity, listener);
        } else {
            ScanCodeUtil.openScanActivity(activity, opt.onlyFromCamera, opt.types, listener);
        }
    }

    /**
     * The album branch answers mCallback. The scanner forwarding below runs for every request
     * code, including the album one.
     */
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == ALBUM_REQUEST_CODE) {
            // A cancelled pick or a missing Intent is answered with code 0 and no file.
            if (data == null || resultCode != Activity.RESULT_OK) {
                mCallback.success(new Plugin_basic.Result_openPhotos(0, null));
                return;
            }
            Uri uri = data.getData();
            String filePath = null;
            //因为图片路径不能直接从uri中获得，所以要进行以下操作，进行查找
            if (DocumentsContract.isDocumentUri(activity, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    String id = docId.split(":")[1];
                    String selaction = MediaStore.Images.Media._ID + "=" + id;
                    filePath = getImagePath(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selaction);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // Recent Android gives "raw:<path>" or "msf:<media id>" ids instead of a number.
                    if (docId.startsWith("raw:")) {
                        // Examples: "raw:/sdcard/a.png" becomes the path "/sdcard/a.png" directly.
                        // "msf:42" becomes media id 42 in the images table. A plain "42" is
                        // appended to the public downloads URI.
                        filePath = docId.substring(4);
                    } else {
                        Uri contentUri = docId.startsWith("msf:")
                                ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.valueOf(docId.substring(4)))
                                : ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                        filePath = getImagePath(activity, contentUri, null);
                    }
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                filePath = getImagePath(activity, uri, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                filePath = uri.getPath();
            }
            // filePath stays null for other document authorities or when no row is found. The
            // answer is still code 1, with a FileBean whose path is null.
            FileBean fileBean = new FileBean();
            fileBean.setPath(filePath);
            mCallback.success(new Plugin_basic.Result_openPhotos(1, fileBean));
        }
        if (ClassUtil.isClassExists("com.lorriria.codescan.util.ScanCodeUtil", true)) {
            ScanCodeUtil.handleScanResult(requestCode, resultCode, data);
        }
    }

    //经过onActivityResult后，用户选择的ur=Uri.parse("content://media/external/images/media/50932");
    //而现在要通过ContentResolver去根据uri查询路径，“_data”就是图片在数据库中的地址
    private String getImagePath(Activity activity, Uri uri, String selection) {
        // Queries the content resolver and reads the _data column of the first row. It returns
        // null when there is no cursor or no rows, and closes the cursor in both cases.
        String path = null;
        Cursor cursor = activity.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Downloads url into saveDir/saveName with up to three threads and two retries, working on the
     * IO scheduler. Progress is sampled every 500 ms and delivered on the main thread, where it is
     * only logged. Completion reports 1 and an error reports 0, both through success.
     */
    private void download(Activity activity, String url, String saveName, String saveDir,
                          Callback<Plugin_basic.Result_loadingPage> callback) {
        RxDownload
                .getInstance(activity)
                .maxThread(3)
                .maxRetryCount(2)
                .download(url, saveName, saveDir)
                .subscribeOn(Schedulers.io())
                .sample(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DownloadStatus>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull DownloadStatus downloadStatus) {
                        Log.e("PluginAdapter", "下载进度：" + downloadStatus.getPercent());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e("PluginAdapter", "下载失败：" + e.getMessage());
                        callback.success(new Plugin_basic.Result_loadingPage(0));
                    }

                    @Override
                    public void onComplete() {
                        Log.e("PluginAdapter", "下载完成");
                        callback.success(new Plugin_basic.Result_loadingPage(1));
                    }
                });
    }

    /**
     * Needs either both marketPackageName and packageName, or a webUrl. For example, packageName
     * alone with no webUrl gives 0. Otherwise the rating dialog is shown and 1 is reported
     * immediately, not after the user rates.
     */
    public void rateNow(Activity activity, Plugin_basic.Opt_rateNow opt, Callback<Plugin_basic.Result_rateNow> callback) {
        if ((opt.marketPackageName == null || opt.packageName == null) && opt.webUrl == null) {
            callback.success(new Plugin_basic.Result_rateNow(0));
            return;
        }
        new ScoreDialog(activity, opt.marketPackageName, opt.packageName, opt.webUrl).show();
        callback.success(new Plugin_basic.Result_rateNow(1));
    }

    /**
     * opt.param is turned into JSON with Gson, URL-encoded as UTF-8 and appended as the "data"
     * query parameter. UTF-8 is always supported, so the catch only keeps jsonParam empty in
     * theory. A null customerUrl reports 0, and a null callback is allowed on both paths.
     */
    public void showConversation(Activity activity, Plugin_basic.Opt_showConversation opt, Callback<Plugin_basic.Result_showConversation> callback) {
        if (opt.customerUrl != null) {
            Gson gson = new Gson();
            String jsonParam = "";
            try {
                jsonParam = URLEncoder.encode(gson.toJson(opt.param), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            WebviewActivity.open(activity, opt.customerUrl + "?data=" + jsonParam);
            if (callback != null) {
                callback.success(new Plugin_basic.Result_showConversation(1));
            }
        } else if (callback != null) {
            callback.success(new Plugin_basic.Result_showConversation(0));
        }
    }

    public void setKeepScreenOn(Activity activity, Plugin_basic.Opt_setKeepScreenOn opt, Callback<Plugin_basic.Result_setKeepScreenOn> callback) {
        // Window flags must be changed on the UI thread. The callback runs there too, only after
        // the flag has been added or cleared.
        activity.runOnUiThread(() -> {
            if (opt.on) {
                //make changes in the activity
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            callback.success(new Plugin_basic.Result_setKeepScreenOn(1));
        });
    }

    public void showMoDatePickerView(Activity activity, Plugin_basic.Opt_showMoDatePickerView opt, Callback<Plugin_basic.Result_showMoDatePickerView> callback) {
        // A null opt returns without ever calling the callback.
        if (opt == null) {
            return;
        }

        // 横向布局方位:0=中间,1=左侧,2=右侧
        int gravity = Gravity.CENTER;
        // hGravity 1 means left and 2 means right. Any other value keeps the picker centred.
        if (opt.hGravity == 1) {
            gravity = Gravity.LEFT;
        } else if (opt.hGravity == 2) {
            gravity = Gravity.RIGHT;
        }

        // 最小日期：选中日期传入
        Long minGetDate;
        // Precedence is a positive timestamp first, then a non-empty date string, then the
        // 1990-01-01 default. A timestamp of 0 or less is treated as missing.
        if (opt.minDateTimestamp != null && opt.minDateTimestamp > 0L) {
            minGetDate = opt.minDateTimestamp;
        } else if (opt.minDate != null && !opt.minDate.isEmpty()) {
            minGetDate = DateFormatUtils.str2Long(opt.minDate, false);
        } else {
            minGetDate = DateFormatUtils.str2Long("1990-01-01", false);
        }

        // 最大日期：选中日期传入
        Long maxGetDate;
        // Follows the same order as the minimum, but falls back to the current time, so by default
        // no future date can be chosen.
        if (opt.maxDateTimestamp != null && opt.maxDateTimestamp > 0L) {
            maxGetDate = opt.maxDateTimestamp;
        } else if (opt.maxDate != null && !opt.maxDate.isEmpty()) {
            maxGetDate = DateFormatUtils.str2Long(opt.maxDate, false);
        } else {
            maxGetDate = System.currentTimeMillis();
        }

        // 初始日期：选中日期传入
        String selectedDate;
        // Unlike the minimum and maximum, the date string wins over the timestamp here. A string
        // is passed to show as it is, while a timestamp is first formatted by DateFormatUtils.
        if (opt.defaultDate != null) {
            selectedDate = opt.defaultDate;
        } else if (opt.defaultDateTimestamp != null) {
            selectedDate = DateFormatUtils.long2Str(opt.defaultDateTimestamp, false);
        } else {
            selectedDate = DateFormatUtils.long2Str(System.currentTimeMillis(), false);
        }

        // If any of the three values came back null, for example from an unparsable date string,
        // no picker is shown and the callback is never called.
        if (minGetDate != null && maxGetDate != null && selectedDate != null) {
            // 参数封装
            MoDatePickerView.Builder moDatePickerViewBuilder = new MoDatePickerView.Builder(activity, minGetDate, maxGetDate, opt.yearUnit
                    , opt.monthUnit, opt.dayUnit, opt.cancelText, opt.titleText, opt.confirmText);
            // The picker's result code and timestamp are passed unchanged to the caller through
            // callback.success.
            moDatePickerViewBuilder.setCancelable(opt.cancelable)
                    // 滚轮滚动是否循环
                    .setScrollLoop(opt.scrollLoop)
                    // 左右两边的空间
                    .setHorizontalMargin(opt.horizontalMargin)
                    .setGravity(gravity)
                    // 回调
                    .setCallback((resultCode, timestamp) -> callback.success(new Plugin_basic.Result_showMoDatePickerView(resultCode, timestamp)));
            // 弹出框
            moDatePickerViewBuilder.build().show(selectedDate);
        }
    }

    public void openReviewInTaptap(Activity activity, Plugin_basic.Opt_openReviewInTaptap opt, Callback<Plugin_basic.Result_openReviewInTaptap> callback) {
        // Fails with code "10001" and never opens anything when the package in TAPTAP_PACKAGE is
        // not installed. A null callback is allowed throughout.
        if (!PhoneUtil.checkApkExist(activity, TAPTAP_PACKAGE)) {
            if (callback != null) {
                callback.fail(new Msg_basic("10001", "taptap uninstalled"));
            }
            return;
        }

        // TapGameUtil opens the review page for opt.appId. Its boolean becomes result 1 or 0, and
        // both are sent through success.
        boolean isOpen = TapGameUtil.openReviewInTapTap(activity, opt.appId);
        if (isOpen) {
            Log.i(TAG, "跳转taptap好评弹窗成功");
            if (callback != null) {
                callback.success(new Plugin_basic.Result_openReviewInTaptap(1));
            }
        } else {
            Log.i(TAG, "跳转taptap好评弹窗失败");
            if (callback != null) {
                callback.success(new Plugin_basic.Result_openReviewInTaptap(0));
            }
        }
    }

    /**
     * Package name that openReviewInTaptap checks for before trying to open the review page.
     */
    private static final String TAPTAP_PACKAGE = "com.taptap";
}
