/*
 * Wraps AlertDialog.Builder in a chain. builder() must come first, because every setter writes to
 * the builder it creates and would throw on a null one. Calling builder() again discards all
 * settings made so far. show creates and shows a new dialog from the current settings each time it
 * is called.
 */
package com.lorriria.nt.module.base.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/**
 * An alert with a title, a message and two buttons, set up link by link after builder().
 */
public class BasicAlertDialog {
    private final Activity activity;
    private AlertDialog.Builder builder;

    public BasicAlertDialog(Activity activity) {
        this.activity = activity;
    }

    public BasicAlertDialog builder() {
        builder = new AlertDialog.Builder(activity);
        return this;
    }

    public BasicAlertDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public BasicAlertDialog setMsg(String msg) {
        builder.setMessage(msg);
        return this;
    }

    public BasicAlertDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public BasicAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        // Adapts the dialog callback to a View listener by passing the clicked button; a null
        // listener throws on click.
        builder.setNegativeButton(text, (dialog, which) -> listener.onClick(((AlertDialog) dialog).getButton(which)));
        return this;
    }

    public BasicAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, (dialog, which) -> listener.onClick(((AlertDialog) dialog).getButton(which)));
        return this;
    }

    public void show() {
        builder.show();
    }
}
