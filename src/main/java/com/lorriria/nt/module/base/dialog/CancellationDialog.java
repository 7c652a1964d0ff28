/*
 * Chains setters onto one AlertDialog.Builder that is made non-cancelable at construction. show
 * builds the dialog and keeps it so dismiss can close it later. Button listeners receive the
 * clicked button as a View.
 */
package com.lorriria.nt.module.base.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/**
 * A dialog of the account deletion steps: title, message, a cancel and a confirm button. It cannot
 * be cancelled by back or an outside touch, so one of the buttons answers.
 */
public class CancellationDialog {
    private final AlertDialog.Builder builder;
    /**
     * Null until show; each show replaces it, so dismiss closes only the latest dialog.
     */
    private AlertDialog dialog;

    public CancellationDialog(Activity activity) {
        builder = new AlertDialog.Builder(activity).setCancelable(false);
    }

    public CancellationDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public CancellationDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public CancellationDialog setCancelButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, (d, which) -> listener.onClick(((AlertDialog) d).getButton(which)));
        return this;
    }

    public CancellationDialog setConfirmButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, (d, which) -> listener.onClick(((AlertDialog) d).getButton(which)));
        return this;
    }

    /**
     * Leaves out the confirm button.
     */
    public CancellationDialog setConfirmBtnGone() {
        // Replaces any confirm button set before, so call it after setConfirmButton; a confirm
        // button set later brings the button back.
        builder.setPositiveButton(null, null);
        return this;
    }

    public void show() {
        dialog = builder.show();
    }

    public void dismiss() {
        // A dismiss before show does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
