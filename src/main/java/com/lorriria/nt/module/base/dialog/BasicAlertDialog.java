// SKELETON: generated placeholder, to be replaced by a real implementation
package com.lorriria.nt.module.base.dialog;

import android.app.Activity;
import android.view.View;

public class BasicAlertDialog {
    public BasicAlertDialog(Activity activity) { /* SKELETON */ }
    public BasicAlertDialog builder() { /* SKELETON */ return null; }
    public BasicAlertDialog setTitle(String title) { /* SKELETON */ return null; }
    public BasicAlertDialog setMsg(String msg) { /* SKELETON */ return null; }
    public BasicAlertDialog setCancelable(boolean cancelable) { /* SKELETON */ return null; }
    public BasicAlertDialog setNegativeButton(String text, View.OnClickListener listener) { /* SKELETON */ return null; }
    public BasicAlertDialog setPositiveButton(String text, View.OnClickListener listener) { /* SKELETON */ return null; }
    public void show() { /* SKELETON */ }
}
