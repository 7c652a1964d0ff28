/*
 * Shows a web page for a plugin, either as a full-screen activity or as a dialog sized over the
 * calling activity, chosen by whether open() gets a dialog option. The activity form passes id,
 * URL, flags and headers through Intent extras that init() reads back, while the dialog form hands
 * them straight to loadUrl(). Both forms share the page clients: MyWebViewClient sends pay-scheme
 * and .apk links to other apps, MyWebChromeClient parks file-chooser callbacks in static fields
 * that this activity's onActivityResult answers, and AndroidJs lets the page close itself. Closing
 * either form emits webviewClosed with the page id to the plugin adapter.
 */
package com.lorriria.nt.ability.plugin.basic;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorriria.modolibrary.R;
import com.lorriria.util.Android5497Util;
import com.lorriria.util.Android5497WebviewUtil;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.PhoneUtil;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PluginWebView extends Activity {
    /**
     * Request code for the single-Uri chooser overloads that fill mUploadMessage; onActivityResult
     * tells it apart from REQUEST_SELECT_FILE.
     */
    private final static int FILECHOOSER_REQUEST_CODE = 2;
    public final static int REQUEST_SELECT_FILE = 100;
    /**
     * Extra keys that open() writes and init() reads back, so both sides must use these same
     * constants.
     */
    private static final String HIDE_CLOSE_BTN = "hideCloseBtn";
    private static final String TO_INTERCEPTBACKBUTTON = "toInterceptBackButton";
    private static final String HEADERS = "headers";
    private static final String ID = "id";
    private static final String URL = "url";

    /**
     * Read only by finish(); each dialog keeps its own adapter in WebViewDialog.plugin instead.
     */
    private static PluginAdapter_basic pluginAdapterBasic;
    private WebView mWebView;
    private String mId;
    private String mUrl;
    private boolean hideCloseBtn;
    private boolean mToInterceptBackButton;
    private HashMap<String, String> mHeader;

    /**
     * Set by the openFileChooser overloads and cleared once onActivityResult answers it, so each
     * callback gets one value.
     */
    private static ValueCallback<Uri> mUploadMessage;
    public static ValueCallback<Uri[]> uploadMessage;
    /**
     * Holds every dialog now shown: show() adds it, dismiss() removes it, and close() searches it
     * by id. It is created lazily, so it may be null before the first dialog.
     */
    public static ArrayList<WebViewDialog> mWebViewDialog;

    /**
     * The dialog branch calls show() before loadUrl(), so the dialog is already registered in
     * mWebViewDialog and has a window whose size and gravity loadUrl() then sets.
     */
    public static void open(Activity activity, PluginAdapter_basic plugin, final String id, String url, boolean toInterceptBackButton, boolean hideCloseBtn, Plugin_basic.Opt_openWebview.Dlg dlg, HashMap<String, String> header) {
        // Pending file callbacks from any earlier page are answered with null, then dropped. The
        // adapter is static, so the most recent open() decides who receives webviewClosed from the
        // activity.
        if (uploadMessage != null) uploadMessage.onReceiveValue(null);
        if (mUploadMessage != null) mUploadMessage.onReceiveValue(null);
        uploadMessage = null;
        mUploadMessage = null;
        pluginAdapterBasic = plugin;
        if (dlg == null) {
            Intent intent = new Intent();
            intent.setClass(activity, PluginWebView.class);
            intent.putExtra(ID, id);
            intent.putExtra(URL, url);
            intent.putExtra(HIDE_CLOSE_BTN, hideCloseBtn);
            intent.putExtra(TO_INTERCEPTBACKBUTTON, toInterceptBackButton);
            // The header map travels as a Serializable extra; init() casts it back, and a null map
            // makes the page load without extra headers.
            intent.putExtra(HEADERS, header);
            // 使用 SafeDK 的 Activity.startActivity 方法
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
        } else {
            WebViewDialog webViewDialog = new WebViewDialog(activity);
            webViewDialog.show();
            webViewDialog.loadUrl(plugin, id, url, toInterceptBackButton, hideCloseBtn, dlg, header);
        }
    }

    /**
     * Dismisses every shown dialog whose id equals the given one, so several dialogs sharing an id
     * all close, and an unknown id does nothing. Only dialogs are searched; a page shown as an
     * activity closes through its button, the bridge or the back key.
     */
    public static void close(Context context, PluginAdapter_basic plugin, final String id) {
        if (mWebViewDialog == null) {
            mWebViewDialog = new ArrayList<>();
        }
        // iterate over a copy, dismiss() removes the dialog from the list
        for (WebViewDialog dialog : new ArrayList<>(mWebViewDialog)) {
            if (dialog.id.equals(id)) {
                dialog.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain llClose and webView, since init() looks both up right after.
        setContentView(R.layout.plugin_pay_web);
        init();
    }

    private void init() {
        mId = getIntent().getStringExtra(ID);
        mUrl = getIntent().getStringExtra(URL);
        mToInterceptBackButton = getIntent().getBooleanExtra(TO_INTERCEPTBACKBUTTON, false);
        hideCloseBtn = getIntent().getBooleanExtra(HIDE_CLOSE_BTN, false);
        // Null when open() got no headers, which sends init() to the plain loadUrl below.
        mHeader = (HashMap<String, String>) getIntent().getSerializableExtra(HEADERS);
        LinearLayout llClose = findViewById(R.id.llClose);
        // finish() is overridden to emit webviewClosed, so pressing this button also notifies the
        // plugin.
        llClose.setOnClickListener(v -> finish());
        llClose.setVisibility(hideCloseBtn ? View.GONE : View.VISIBLE);

        mWebView = findViewById(R.id.webView);
        mWebView.setWebViewClient(new MyWebViewClient(this));
        mWebView.setWebChromeClient(new MyWebChromeClient(this));
        // The same close() bridge is exposed under two names, so pages may call either. In the
        // dialog it dismisses the dialog.
        mWebView.addJavascriptInterface(new AndroidJs(this), "androidJs");
        mWebView.addJavascriptInterface(new AndroidJs(this), "customerJs");

        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setBuiltInZoomControls(true);
        // Page text stays at 100 percent whatever the system font scale, in line with
        // getResources() below for the native views.
        mWebSettings.setTextZoom(100);
        if (mHeader != null) {
            mWebView.loadUrl(mUrl, mHeader);
        } else {
            mWebView.loadUrl(mUrl);
        }
        Android5497WebviewUtil.assistActivity(this, mWebView);
        PhoneUtil.hideVirtualNavigation(this);
    }

    /**
     * Dialog form of the page, sized as a fraction of the screen and placed by an align name. It
     * keeps its own id and adapter, so dismiss() reports which dialog closed without going through
     * the static adapter.
     */
    public static class WebViewDialog extends Dialog {
        private WebView webView;
        private LinearLayout llClose;
        private boolean hideCloseBtn;
        private boolean toInterceptBackButton;
        /**
         * Maps the names bottom, center and top to Gravity values; any other name gives null from
         * get().
         */
        private Map<String, Integer> aligns;
        private PluginAdapter_basic plugin;
        public String id;

        public WebViewDialog(Activity activity) {
            super(activity, R.style.StyleFullDialog);
            init(activity);
        }

        private void init(final Activity activity) {
            aligns = new HashMap<>();
            aligns.put("bottom", Gravity.BOTTOM);
            aligns.put("center", Gravity.CENTER);
            aligns.put("top", Gravity.TOP);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.plugin_pay_web, null);
            llClose = view.findViewById(R.id.llClose);
            // dismiss() is overridden to notify the page and the plugin, so this button does both.
            llClose.setOnClickListener(v -> dismiss());
            llClose.setVisibility(hideCloseBtn ? View.GONE : View.VISIBLE);

            webView = view.findViewById(R.id.webView);
            webView.setWebViewClient(new MyWebViewClient(activity));
            webView.setWebChromeClient(new MyWebChromeClient(activity));
            webView.addJavascriptInterface(new AndroidJs(activity, this), "androidJs");
            webView.addJavascriptInterface(new AndroidJs(activity, this), "customerJs");
            WebSettings mWebSettings = webView.getSettings();
            mWebSettings.setUseWideViewPort(true);
            mWebSettings.setDomStorageEnabled(true);
            mWebSettings.setJavaScriptEnabled(true);
            mWebSettings.setBuiltInZoomControls(true);
            mWebSettings.setTextZoom(100);
            Android5497Util.assistActivity(activity);
            PhoneUtil.hideVirtualNavigation(activity);
            // A dialog without a window cannot show the view, so it dismisses itself at once;
            // plugin is still null at this point, so that dismiss emits nothing.
            if (getWindow() != null) {
                getWindow().setContentView(view);
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Fills the screen for now; loadUrl() later resizes it from the dlg fractions.
                getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            } else {
                dismiss();
            }
            // Restarts WebView timers each time the dialog appears, as onResume() does for the
            // activity form.
            setOnShowListener(dialog -> {
                if (webView != null) {
                    webView.resumeTimers();
                }
            });
        }

        private void loadUrl(PluginAdapter_basic plugin, String id, String url, boolean toInterceptBackButton, boolean hideCloseBtn, Plugin_basic.Opt_openWebview.Dlg dlg, HashMap<String, String> header) {
            // id and plugin are stored first so that any later dismiss() reports this page to the
            // right adapter.
            this.id = id;
            this.plugin = plugin;

            this.toInterceptBackButton = toInterceptBackButton;
            this.hideCloseBtn = hideCloseBtn;
            llClose.setVisibility(hideCloseBtn ? View.GONE : View.VISIBLE);
            if (getWindow() != null) {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                if (layoutParams != null) {
                    // Size is the device size times the dlg fraction, truncated to int: a width of
                    // 1080 with dlg.width 0.8 gives 864.
                    layoutParams.width = (int) (DeviceUtil.deviceWidth(getContext()) * dlg.width);
                    layoutParams.height = (int) (DeviceUtil.deviceHeight(getContext()) * dlg.height);
                }
                getWindow().setGravity(Gravity.CENTER);
                if (!TextUtils.isEmpty(dlg.align)) {
                    try {
                        // For an unknown name get() returns null, and unboxing it into setGravity
                        // throws; the catch then leaves the CENTER set just above.
                        getWindow().setGravity(aligns.get(dlg.align));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // One flag governs both the back key and outside taps; on either path cancel ends in
            // dismiss(), with its notifications.
            setCancelable(dlg.cancelable);
            setCanceledOnTouchOutside(dlg.cancelable);
            if (header != null) {
                webView.loadUrl(url, header);
            } else {
                webView.loadUrl(url);
            }

        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // When interception is on, the first back press is passed to the page's
            // physicalButtonEvent() and consumed, so the dialog stays open unless the page closes
            // it. Repeats from a held key still fall through to the default handling.
            if (toInterceptBackButton) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    webView.loadUrl("javascript:physicalButtonEvent()");
                    return true;
                }
            }
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public void show() {
            super.show();
            if (mWebViewDialog == null) {
                mWebViewDialog = new ArrayList<>();
            }
            // Registered only after super.show(), so close() finds a dialog by id only once it is
            // showing.
            mWebViewDialog.add(this);
        }

        @Override
        public void dismiss() {
            // Order on close: the dialog leaves the registry, the page runs pageClose(), and then
            // the plugin gets webviewClosed with this dialog's id. A dialog dismissed before
            // loadUrl() has no plugin and emits nothing.
            super.dismiss();
            if (mWebViewDialog == null) {
                mWebViewDialog = new ArrayList<>();
            }
            mWebViewDialog.remove(this);
            webView.loadUrl("javascript:pageClose()");
            if (plugin != null) {
                HashMap<String, String> info = new HashMap<>();
                info.put("id", id);
                plugin.emit("webviewClosed", info);
            }
        }
    }

    /**
     * Keeps some links out of the WebView: returning true from shouldOverrideUrlLoading stops the
     * WebView from loading that URL itself.
     */
    public static class MyWebViewClient extends WebViewClient {
        private Activity activity;

        public MyWebViewClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("weixin://wap/pay?") || url.startsWith("alipays://")) {
                startPayActivity(activity, url);
                return true;
            } else if (url.startsWith("http") && url.endsWith(".apk")) {
                startDownloads(activity, url);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Shared by both forms; the chosen files reach the page through the static callbacks that
     * onActivityResult answers.
     */
    public static class MyWebChromeClient extends WebChromeClient {
        private Activity activity;

        public MyWebChromeClient(Activity activity) {
            this.activity = activity;
        }

        /**
         * These openFileChooser overloads are not part of the public WebChromeClient API. Their
         * results return through FILECHOOSER_REQUEST_CODE and mUploadMessage.
         */
        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // Any file type is offered through a chooser, and CATEGORY_OPENABLE asks for content
            // that can be opened as a stream.
            i.setType("*/*");
            // 使用 SafeDK 的 Activity.startActivityForResult 方法
            safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, Intent.createChooser(i, "File Browser"), FILECHOOSER_REQUEST_CODE);
        }


        // For Lollipop 5.0+ Devices
        @Override
        public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // A newer request first answers any older pending callback with null, so at most one
            // multi-file request stays open.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            uploadMessage = filePathCallback;
            // createIntent() builds the picker intent from the accept types and options the page
            // asked for.
            Intent intent = fileChooserParams.createIntent();
            try {
                // 使用 SafeDK 的 Activity.startActivityForResult 方法
                safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, intent, REQUEST_SELECT_FILE);
            } catch (ActivityNotFoundException e) {
                // Returning false means this client will not answer the callback, so the reference
                // is dropped here.
                uploadMessage = null;
                Toast.makeText(activity.getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                return false;
            }
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            // 使用 SafeDK 的 Activity.startActivityForResult 方法
            safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, Intent.createChooser(intent, "File Browser"), FILECHOOSER_REQUEST_CODE);
        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            // 使用 SafeDK 的 Activity.startActivityForResult 方法
            safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, Intent.createChooser(intent, "File Chooser"), FILECHOOSER_REQUEST_CODE);
        }

        /**
         * Logs the call, then starts the intent for a result. A null intent is ignored, so no
         * result will come back and any stored callback stays pending.
         */
        public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
            if (intent == null) {
                return;
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static class AndroidJs {
        private Activity activity;
        private Dialog dialog;

        public AndroidJs(Activity activity) {
            this.activity = activity;
        }

        /**
         * Dialog form: close() dismisses this dialog instead of finishing the activity.
         */
        public AndroidJs(Activity activity, Dialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @JavascriptInterface
        public void close() {
            if (dialog != null) {
                // The bridge runs off the UI thread; the dialog's dismiss touches its WebView.
                activity.runOnUiThread(dialog::dismiss);
            } else if (activity != null) {
                // In the activity form this is PluginWebView's own finish(), which emits
                // webviewClosed.
                activity.finish();
            }
        }
    }

    /**
     * Hands a pay-scheme URL to whichever app handles it. A parse error or a missing handler lands
     * in the catch and is logged, leaving the WebView on its current page.
     */
    private static void startPayActivity(Activity activity, String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            // BROWSABLE plus clearing the component and selector means the parsed intent resolves
            // only by action, data and category, never to a component named inside the URL.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // 使用 SafeDK 的 Activity.startActivity 方法
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
            // Logged only after a successful start; on failure the catch logs instead.
            Log.d("pay", "start intent = " + intent.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("pay", "error " + e.getMessage());
        }
    }

    /**
     * Opens an .apk link in whichever app handles a browsable VIEW intent for it, instead of
     * loading the file in the WebView. A missing handler is caught and logged.
     */
    private static void startDownloads(Activity activity, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            // 使用 SafeDK 的 Activity.startActivity 方法
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
            Log.d("download", "start intent = " + intent.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("download", "error " + e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same rule as WebViewDialog.onKeyDown, applied to the full-screen page.
        if (mToInterceptBackButton) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                mWebView.loadUrl("javascript:physicalButtonEvent()");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            // Restarts WebView timers whenever the activity returns to the front.
            mWebView.resumeTimers();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Routes by request code. FILECHOOSER_REQUEST_CODE answers mUploadMessage with one Uri, or
        // null when the user cancels or no data comes back. REQUEST_SELECT_FILE answers
        // uploadMessage with parseResult's array. Each callback is cleared after use, so it is
        // answered only once.
        if (requestCode == FILECHOOSER_REQUEST_CODE) {
            if (null == mUploadMessage) return;
            Uri result = null;
            if (intent != null && resultCode == RESULT_OK) {
                result = intent.getData();
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == REQUEST_SELECT_FILE) {
            // parseResult exists from Lollipop on; on older versions this branch does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (null == uploadMessage)
                    return;
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                uploadMessage = null;
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A non-default font scale is reset through getResources() before the base class sees the
        // new configuration.
        if (newConfig.fontScale != 1) {//非默认值
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {//禁止app字体大小跟随系统字体大小调节
        Resources resources = super.getResources();
        // With a scale such as 1.3, the resources are updated from a fresh default Configuration
        // whose fontScale is 1, so later calls skip the update.
        if (resources.getConfiguration().fontScale != 1) {//非默认值
            Configuration configuration = new Configuration();
            configuration.setToDefaults();//设置默认
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void finish() {
        super.finish();
        if (pluginAdapterBasic != null) {
            HashMap<String, String> info = new HashMap<>();
            info.put("id", mId);
            pluginAdapterBasic.emit("webviewClosed", info);
        }
    }

    @Override
    protected void onDestroy() {
        // pageClose() is loaded before super.onDestroy(), while the activity is still alive.
        mWebView.loadUrl("javascript:pageClose()");
        super.onDestroy();
    }

    /**
     * Logs the call, then starts the intent; a null intent is ignored without an error.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
