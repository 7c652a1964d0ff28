/*
 * Builds a two-button AlertDialog from string resources. Only the Rate button has work to do: it
 * chooses one intent and starts it from the given activity.
 */
package com.lorriria.nt.ability.plugin.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.lorriria.modolibrary.R;

/**
 * Asks the player to rate the app. Rate opens the app's page in the store app when it is
 * installed, else webUrl; Later only closes the dialog.
 */
public class ScoreDialog extends AlertDialog {

    public ScoreDialog(Activity activity, String marketPackageName, String packageName, String webUrl) {
        super(activity);
        setTitle(R.string.score_title);
        setMessage(activity.getString(R.string.score_message));
        // AlertDialog closes itself after either button
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.score_later), (dialog, which) -> {
        });
        setButton(BUTTON_POSITIVE, activity.getString(R.string.score_rate), (dialog, which) -> {
            Intent intent = null;
            // The market intent is pinned to marketPackageName, so resolveActivity returns null
            // when that store app is missing, and the code falls back.
            if (marketPackageName != null && packageName != null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                intent.setPackage(marketPackageName);
                if (intent.resolveActivity(activity.getPackageManager()) == null) {
                    intent = null;
                }
            }
            // When neither route is available, for example with no store app and a null webUrl,
            // the button does nothing beyond closing the dialog.
            if (intent == null && webUrl != null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            }
            if (intent != null) {
                activity.startActivity(intent);
            }
        });
    }
}
