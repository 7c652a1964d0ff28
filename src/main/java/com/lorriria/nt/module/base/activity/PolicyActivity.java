/*
 * Builds its layout in code: a WebView filling the screen and, when agreement is asked, a row with
 * reject and agree buttons. startActivity stores the listener in a static field before launching,
 * because a listener cannot travel in the intent. answer takes the listener, finishes the page,
 * then reports. Only one listener is held at a time, so a second launch replaces the first.
 */
package com.lorriria.nt.module.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorriria.modolibrary.R;

/**
 * Shows the agreement page at the extra "agreement_url". Unless the extra "show_agreebtn" is 0,
 * the user answers with the agree or reject button (back counts as reject); the answer goes to
 * the listener given to startActivity and closes the page.
 */
public class PolicyActivity extends Activity {
    private static OnBtnClickListener sListener;
    private boolean askAgreement;

    public static void startActivity(Activity activity, Intent intent, OnBtnClickListener listener) {
        sListener = listener;
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        WebView webView = new WebView(this);
        String url = getIntent().getStringExtra("agreement_url");
        // A missing extra leaves the WebView blank.
        if (url != null) {
            webView.loadUrl(url);
        }
        // Height 0 with weight 1 lets the WebView take all the space left above the buttons.
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // The default of 1 means a missing extra still asks for agreement.
        askAgreement = getIntent().getIntExtra("show_agreebtn", 1) != 0;
        if (askAgreement) {
            LinearLayout buttons = new LinearLayout(this);
            // Reject sits on the left and agree on the right, with equal widths by weight.
            buttons.addView(button(R.string.reject_btn_text, false), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            buttons.addView(button(R.string.agree_btn_text, true), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            layout.addView(buttons);
        }
        setContentView(layout);
    }

    private Button button(int text, boolean agree) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> answer(agree));
        return button;
    }

    private void answer(boolean agree) {
        // Takes and clears the listener first, so a second tap or back press finds null and
        // reports nothing.
        OnBtnClickListener listener = sListener;
        sListener = null;
        finish();
        if (listener != null) {
            if (agree) {
                listener.onAgree();
            } else {
                listener.onReject();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (askAgreement) {
            answer(false);
        } else {
            // Without buttons, back just closes the page and the listener is never called.
            super.onBackPressed();
        }
    }

    public static interface OnBtnClickListener {
        void onAgree();

        void onReject();
    }
}
