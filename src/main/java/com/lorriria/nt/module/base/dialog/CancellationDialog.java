// SKELETON: generated placeholder, to be replaced by a real implementation
package com.lorriria.nt.module.base.dialog;

import android.app.Activity;
import android.view.View;

public class CancellationDialog {
    public CancellationDialog(Activity activity) { /* SKELETON */ }
    public CancellationDialog setTitle(String title) { /* SKELETON */ return null; }
    public CancellationDialog setMessage(String message) { /* SKELETON */ return null; }
    public CancellationDialog setCancelButton(String text, View.OnClickListener listener) { /* SKELETON */ return null; }
    public CancellationDialog setConfirmButton(String text, View.OnClickListener listener) { /* SKELETON */ return null; }
    public CancellationDialog setConfirmBtnGone() { /* SKELETON */ return null; }
    public void show() { /* SKELETON */ }
    public void dismiss() { /* SKELETON */ }
}
