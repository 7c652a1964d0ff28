// Stand-in for YCUpdateLib's UpdateFragment: a dialog with the update text; Update downloads the apk
// over HTTP with the progress in the dialog, answers the listener (true once the file is complete,
// false on failure) and hands the file to the package installer. A forced update can't be dismissed.
package com.ycbjie.ycupdatelib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lorriria.modolibrary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateFragment extends DialogFragment {
    private static final String FORCE = "force";
    private static final String APK_URL = "apkUrl";
    private static final String APK_NAME = "apkName";
    private static final String DESC = "desc";
    private Listener listener;

    public static void showFragment(FragmentActivity activity, boolean isForceUpdate, String apkUrl, String apkName,
                                    String desc, String packageName, Listener listener) {
        UpdateFragment fragment = new UpdateFragment();
        Bundle args = new Bundle();
        args.putBoolean(FORCE, isForceUpdate);
        args.putString(APK_URL, apkUrl);
        args.putString(APK_NAME, apkName);
        args.putString(DESC, desc);
        fragment.setArguments(args);
        fragment.listener = listener;
        fragment.setCancelable(!isForceUpdate);
        fragment.show(activity.getSupportFragmentManager(), "UpdateFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.update_title)
                .setMessage(args.getString(DESC))
                .setPositiveButton(R.string.update_now, null);
        if (!args.getBoolean(FORCE)) {
            builder.setNegativeButton(R.string.update_later, null);
        }
        AlertDialog dialog = builder.create();
        // The button is wired after show so a click starts the download instead of closing.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(v -> download(dialog, args)));
        return dialog;
    }

    private void download(AlertDialog dialog, Bundle args) {
        Context context = requireContext().getApplicationContext();
        Button update = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        update.setEnabled(false);
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File apk = new File(dir != null ? dir : context.getCacheDir(), args.getString(APK_NAME) + ".apk");
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean ok;
            try {
                fetch(args.getString(APK_URL), apk, percent -> main.post(() ->
                        dialog.setMessage(context.getString(R.string.update_downloading, percent))));
                ok = true;
            } catch (IOException e) {
                apk.delete();
                ok = false;
            }
            boolean success = ok;
            main.post(() -> finishDownload(dialog, args, apk, success));
        }).start();
    }

    private void finishDownload(AlertDialog dialog, Bundle args, File apk, boolean success) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        if (listener != null) {
            listener.onResult(success);
        }
        if (!success) {
            dialog.setMessage(dialog.getContext().getString(R.string.update_failed));
            return;
        }
        UpdateUtils.apkFile = apk;
        Intent install = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialog.getContext().startActivity(install);
        if (!args.getBoolean(FORCE)) {
            dismissAllowingStateLoss();
        }
    }

    private interface Progress {
        void onPercent(int percent);
    }

    private static void fetch(String url, File file, Progress progress) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            long total = conn.getContentLengthLong();
            file.getParentFile().mkdirs();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        progress.onPercent((int) (done * 100 / total));
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
    }

    public interface Listener {
        void onResult(boolean success);
    }
}
