/*
 * Builds a full-screen loading overlay: a column anchored to the bottom that holds a horizontal
 * progress bar with a percentage label, tip text and an optional image, laid out in one of two
 * arrangements chosen by the style code given at construction. After it is built, a posted
 * runnable creeps the bar from 0 up to 9, and callers then push real progress through
 * setProgressAndTip, which only moves the bar forward. Static state holds one title image layout
 * shared across instances. setupGameTitle must build that layout before any LoadingView is
 * constructed while shouldShowGameTitle(true) is in effect, and each new instance detaches the
 * layout from the previous one. The background methods paint a bitmap taken from a file, a
 * resource or the caller, either as the view background or as a cropped image beneath the other
 * children.
 */
package com.lorriria.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lorriria.modolibrary.R;
import com.lorriria.util.PhoneUtil;
import com.lorriria.view.widget.StrokeTextView;

import java.io.File;

public class LoadingView extends FrameLayout {

    /**
     * Only FZLJ_STYLE changes behaviour. Any other value, including the 0 left by the two shorter
     * constructors, selects the default layout.
     */
    public static final int DEFAULT_STYLE = 100;
    public static final int FZLJ_STYLE = 101;

    private static final String TAG = "LoadingView";

    /**
     * These fields are static, so the flag and the title layout outlive any one LoadingView and
     * apply to every instance built afterwards. gameTitleLayout stays null until setupGameTitle
     * runs.
     */
    private static boolean shouldShowGameTitle = false;
    private static LinearLayout gameTitleLayout = null;

    private View.OnClickListener onClickListener;
    private LinearLayout linearLayout;
    private ImageView cadpaText;
    private ProgressBar progressBar;

    /**
     * Zero unless the four-argument constructor sets it, and compared only against FZLJ_STYLE.
     */
    private int loadingPGType;

    // Views used by the default style
    private TextView textProgress;
    private TextView textTip;
    // Views used by the FZLJ style
    private StrokeTextView textPercentTv;
    private StrokeTextView tipsStrokeTv;
    private StrokeTextView topTipsStrokeTv;


    public LoadingView(Context context, View.OnClickListener onClickListener) {
        super(context);
        this.onClickListener = onClickListener;
        // loadingPGType stays 0 here, so the default layout is built, and no image appears below
        // the tip.
        doInit(false);
    }

    public LoadingView(Context context, View.OnClickListener onClickListener, boolean showCadpaText) {
        super(context);
        this.onClickListener = onClickListener;
        doInit(showCadpaText);
    }

    public LoadingView(Context context, View.OnClickListener onClickListener, boolean showCadpaText, int loadingStyle) {
        super(context);
        this.onClickListener = onClickListener;
        // Must be assigned before doInit, which reads it to pick the layout.
        loadingPGType = loadingStyle;
        doInit(showCadpaText);
    }

    private void doInit(boolean showCadpaText) {
        if (loadingPGType != FZLJ_STYLE) {
            initBghhView(showCadpaText);
        } else {
            initFzljView(showCadpaText);
        }
        // The title is added after the progress column, so it draws above earlier children
        // wherever they overlap.
        if (shouldShowGameTitle) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, (int) (metrics.heightPixels * 0.4));
            params.gravity = Gravity.TOP;
            // The shared title moves from the LoadingView built before to this one.
            if (gameTitleLayout.getParent() != null) {
                ((ViewGroup) gameTitleLayout.getParent()).removeView(gameTitleLayout);
            }
            addView(gameTitleLayout, params);
        }
    }

    /**
     * When title is null or empty, a suffix is chosen from the system language: a value starting
     * with "zh_" and containing "Hant" gives "cht", any other "zh_" value gives "zh", and
     * everything else gives "en".
     */
    public static void setupGameTitle(Activity activity, String title) {
        if (title == null || title.isEmpty()) {
            String language = PhoneUtil.getSystemLanguage(activity);
            if (language.startsWith("zh_")) {
                if (language.contains("Hant"))
                    title = "cht";
                else
                    title = "zh";
            } else {
                title = "en";
            }
        }
        // For example, the suffix "en" looks up the mipmap "game_title_en" in the app package.
        // getIdentifier returns 0 when no resource has that name.
        int resId = activity.getResources().getIdentifier("game_title_" + title, "mipmap", activity.getPackageName());

        // Built on the application context, so the shared static keeps no Activity.
        ImageView imageView = new ImageView(activity.getApplicationContext());
        imageView.setImageResource(resId);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The image fills the width and takes 40% of the screen height, the same band that doInit
        // later reserves for the whole title layout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) (metrics.heightPixels * 0.4));
        params.gravity = Gravity.TOP;

        gameTitleLayout = new LinearLayout(activity.getApplicationContext());
        gameTitleLayout.setOrientation(LinearLayout.VERTICAL);
        gameTitleLayout.addView(imageView, params);
    }

    /**
     * The default layout is a column 50dp above the bottom. It holds a frame containing the
     * progress bar with centred percent text over it (20dp side margins), then the tip text and
     * the optional image.
     */
    private void initBghhView(boolean showCadpaText) {
        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.bottomMargin = PhoneUtil.dip2px(getContext(), 50);
        addView(linearLayout, layoutParams);

        FrameLayout frameLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.topMargin = PhoneUtil.dip2px(getContext(), 5);
        linearLayoutParams.leftMargin = linearLayoutParams.rightMargin = PhoneUtil.dip2px(getContext(), 20);
        linearLayout.addView(frameLayout, linearLayoutParams);

        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        FrameLayout.LayoutParams pbParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        frameLayout.addView(progressBar, pbParams);
        progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.plugin_loading_pb));
        progressBar.setProgress(0);

        // Startup progress begins 500 ms after construction and adds 1 every 100 ms while progress
        // is below 9. The ninth step sets 9 at about 1.3 s, and the next run stops. Each step
        // passes an empty tip, so textTip is blanked. If real progress has already passed 9, the
        // check ends the loop at once.
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressBar.getProgress() < 9) {
                    setProgressAndTip(progressBar.getProgress() + 1, "");
                    progressBar.postDelayed(this, 100);
                }
            }
        }, 500);


        textProgress = new TextView(getContext());
        FrameLayout.LayoutParams textLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLayoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(textProgress, textLayoutParams);
        textProgress.setTextColor(getContext().getResources().getColor(R.color.plugin_modo_white));
        textProgress.setTextSize(10);

        textTip = new TextView(getContext());
        textTip.setGravity(Gravity.CENTER);
        textTip.setTextColor(getContext().getResources().getColor(R.color.plugin_modo_white));
        // pbParams (full width, wrap height) is reused for the tip and the optional image.
        linearLayout.addView(textTip, pbParams);

        if (showCadpaText) {
            // The id is 0 when the app has no mipmap named "mipmap_text_cadpa".
            int cadpaTextId = getContext().getResources().getIdentifier("mipmap_text_cadpa",
                    "mipmap", getContext().getPackageName());
            cadpaText = new ImageView(getContext());
            cadpaText.setImageResource(cadpaTextId);
            cadpaText.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            linearLayout.addView(cadpaText, pbParams);
        }
    }

    /**
     * The FZLJ layout is a column 10dp above the bottom. It holds a top tip, then a frame with the
     * progress bar and a centred percent label (30dp side margins), then the summary tip and the
     * optional image. All of its text views are StrokeTextView.
     */
    private void initFzljView(boolean showCadpaText) {
        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.bottomMargin = PhoneUtil.dip2px(getContext(), 10);
        addView(linearLayout, layoutParams);

        // These params are shared by topTipsStrokeTv and tipsStrokeTv.
        FrameLayout.LayoutParams linearLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER;
        topTipsStrokeTv = new StrokeTextView(getContext());
        topTipsStrokeTv.setTextColor(getContext().getResources().getColor(R.color.plugin_pb_top_tiptv_color));
        topTipsStrokeTv.setTextSize(15);
        topTipsStrokeTv.setGravity(Gravity.CENTER);
        // A missing string resource is logged and the top tip stays blank; an empty string also
        // leaves it unset.
        try {
            String loadingTipText = getContext().getResources().getString(R.string.plugin_tip_loading_top);
            if(!loadingTipText.isEmpty()){
                topTipsStrokeTv.setText(loadingTipText);
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "initFzlvView: ", e);
        }

        linearLayout.addView(topTipsStrokeTv, linearLayoutParams);

        FrameLayout frameLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        frameLayoutParams.topMargin = PhoneUtil.dip2px(getContext(), 5);
        frameLayoutParams.leftMargin = frameLayoutParams.rightMargin = PhoneUtil.dip2px(getContext(), 30);
        linearLayout.addView(frameLayout, frameLayoutParams);

        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        // An app-supplied drawable named "loading_progress_pb" takes precedence over the library's
        // plugin_loading_pb; getIdentifier returns 0 when the app has none.
        int loadingProgressPb = getContext().getResources().getIdentifier(
                "loading_progress_pb", "drawable", getContext().getPackageName());
        if (loadingProgressPb != 0) {
            progressBar.setProgressDrawable(ContextCompat.getDrawable(
                    getContext(), loadingProgressPb));
        } else {
            progressBar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.plugin_loading_pb));
        }
        progressBar.setProgress(0);
        // The summary tip defaults to empty when the string resource is missing. It is copied into
        // a final local so the anonymous runnable can capture it, and each startup step writes it
        // into tipsStrokeTv.
        String finalLoadingTipText = "";
        try {
            finalLoadingTipText = getContext().getResources().getString(R.string.plugin_tip_loading_summary);
        } catch (Resources.NotFoundException e) {
        }
        final String summaryTip = finalLoadingTipText;
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressBar.getProgress() < 9) {
                    setProgressAndTip(progressBar.getProgress() + 1, summaryTip);
                    progressBar.postDelayed(this, 100);
                }
            }
        }, 500);


        // The bar fills its frame in both directions, unlike the wrap-content height in the
        // default layout. The same params also size the optional image at the end of this method.
        FrameLayout.LayoutParams pbParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        frameLayout.addView(progressBar, pbParams);

        FrameLayout.LayoutParams percentParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // These margins are raw pixels, not dp, unlike the values made with dip2px.
        percentParams.setMargins(5, 0, 5, 0);
        percentParams.gravity = Gravity.CENTER;

        textPercentTv = new StrokeTextView(getContext());
        textPercentTv.setTextColor(getContext().getResources().getColor(R.color.plugin_modo_white));
        textPercentTv.setTextSize(13);
        textPercentTv.setGravity(Gravity.CENTER);
        frameLayout.addView(textPercentTv, percentParams);

        linearLayoutParams.setMargins(0, 10, 0, 0);
        tipsStrokeTv = new StrokeTextView(getContext());
        tipsStrokeTv.setTextColor(getContext().getResources().getColor(R.color.plugin_pb_tiptv_color));
        tipsStrokeTv.setTextSize(12);
        tipsStrokeTv.setGravity(Gravity.CENTER);
        linearLayout.addView(tipsStrokeTv, linearLayoutParams);

        if (showCadpaText) {
            int cadpaTextId = getContext().getResources().getIdentifier("mipmap_text_cadpa",
                    "mipmap", getContext().getPackageName());
            cadpaText = new ImageView(getContext());
            cadpaText.setImageResource(cadpaTextId);
            cadpaText.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            linearLayout.addView(cadpaText, pbParams);
        }
    }

    /**
     * This affects only the default layout's textProgress; in the FZLJ style that field is null
     * and nothing happens. Bold is only ever added: a later call with bold false keeps the
     * fake-bold flag set by an earlier call.
     */
    public void changeFont(int size, boolean bold) {
        if (textProgress != null) {
            textProgress.setTextSize(size);
            if (bold) {
                textProgress.setPaintFlags(textProgress.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
            }
        }
    }


    public void setBtnFixLabel(String title) {
    }

    /**
     * 设置进度和文字
     */
    public void setProgressAndTip(int progress, String tip) {
        // Progress only moves forward. A value that is not above the current one changes nothing,
        // not even the tip, although the bar is still made visible. For example, with the bar at
        // 40, a call with 35 and a new tip leaves "40%" and the old tip showing. The labels
        // updated are the ones belonging to the active style.
        if (progressBar != null) {
            progressBar.setVisibility(VISIBLE);
            if (progressBar.getProgress() < progress) {
                progressBar.setProgress(progress);
                if (loadingPGType != FZLJ_STYLE) {
                    if (textProgress != null) {
                        textProgress.setText(progress + "%");
                    }
                    if (textTip != null) {
                        textTip.setText(tip);
                    }
                } else {
                    if (textPercentTv != null) {
                        textPercentTv.setText(progress + "%");
                    }
                    if (tipsStrokeTv != null) {
                        tipsStrokeTv.setText(tip);
                    }
                }
            }
        }
    }

    /**
     * 重置进度和提示文本
     */
    public void reset() {
        // Sets the bar straight to 9, the value where the startup creep ends, without going
        // through the forward-only check in setProgressAndTip, so it can move the bar backwards.
        // Tips are cleared and the bar's visibility is left untouched.
        if (progressBar != null) {
            progressBar.setProgress(9);
        }
        if (loadingPGType != FZLJ_STYLE) {
            if (textProgress != null) {
                textProgress.setText(9 + "%");
            }
            if (textTip != null) {
                textTip.setText("");
            }
        } else {
            if (textPercentTv != null) {
                textPercentTv.setText(9 + "%");
            }
            if (tipsStrokeTv != null) {
                tipsStrokeTv.setText("");
            }
        }
    }

    /**
     * Does nothing for a null or empty path, a missing file, or a file BitmapFactory cannot
     * decode, since decodeFile then returns null.
     */
    public void setLoadingBg(String bgPath) {
        if (!TextUtils.isEmpty(bgPath)) {
            File file = new File(bgPath);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(bgPath, null);
                if (bitmap != null) {
                    BitmapDrawable bd = new BitmapDrawable(getContext().getResources(), bitmap);
                    setBackground(bd);
                }
            }
        }
    }

    public void setLoadingBg(int drawableId) {
        // decodeResource returns null when the resource cannot be decoded as a bitmap, and the
        // Bitmap overload then ignores it.
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), drawableId);
        setLoadingBg(bitmap);
    }


    public void setLoadingBg(final Bitmap bitmap) {
        if (bitmap != null) {
            BitmapDrawable bd = new BitmapDrawable(getContext().getResources(), bitmap);
            setBackground(bd);
        }
    }

    /**
     * With isForceFull, the bitmap goes into a CENTER_CROP image view inserted at index 0. It
     * fills the view, keeps its aspect ratio and draws beneath the progress column and the title.
     * Otherwise it becomes the background, stretched to the view's bounds. Each forced call adds
     * another image view, and earlier ones remain.
     */
    public void setLoadingBg(final Bitmap bitmap, final boolean isForceFull) {
        if (bitmap != null) {
            if (isForceFull) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(bitmap);
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(imageView, 0, layoutParams);
            } else {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getContext().getResources(), bitmap);
                setBackground(bitmapDrawable);
            }
        }
    }

    /**
     * Shows only the progress column; the title and the backgrounds are not affected.
     */
    public void showProgress() {
        if (linearLayout != null) {
            linearLayout.setVisibility(VISIBLE);
        }
    }

    public void hideProgress() {
        if (linearLayout != null) {
            // INVISIBLE keeps the column's space in the layout.
            linearLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Swaps the bar within its current parent, carrying over the progress and using either the
     * caller's params or the old bar's. It does nothing if the old bar was never attached or the
     * new one is null. The new bar keeps its own drawable. setProgressAndTip and reset act on the
     * new bar afterwards. Because it is appended as the parent's last child, it would otherwise
     * draw over the text.
     */
    public void changeProgressBar(ProgressBar newLoadingProgressBar, ViewGroup.LayoutParams layoutParams) {
        if (this.progressBar != null && this.progressBar.getParent() != null && newLoadingProgressBar != null) {
            ViewGroup parent = (ViewGroup) this.progressBar.getParent();
            ViewGroup.LayoutParams params = layoutParams == null ? this.progressBar.getLayoutParams() : layoutParams;
            int progress = this.progressBar.getProgress();
            parent.removeView(this.progressBar);
            newLoadingProgressBar.setProgress(progress);
            parent.addView(newLoadingProgressBar, params);
            this.progressBar = newLoadingProgressBar;
            // Brings the layout's percentage text back in front of the new bar.
            if (textProgress != null) {
                textProgress.bringToFront();
            }
            if (textPercentTv != null) {
                textPercentTv.bringToFront();
            }
        }
    }

    /**
     * Affects only LoadingViews constructed after the call. Passing true requires setupGameTitle
     * to have been called first, or doInit has no layout to add.
     */
    public static void shouldShowGameTitle(boolean flag) {
        shouldShowGameTitle = flag;
    }

}
