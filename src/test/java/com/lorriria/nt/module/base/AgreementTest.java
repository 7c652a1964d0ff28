/*
 * Walks PluginMgr's agreement flow across several checks on one activity. A check with no stored
 * answer shows a dialog, in plain or HTML mode; reject reports onReject and asks again next time,
 * and agree is stored so the next check returns null and calls onAgree at once.
 * confirmAgreement(activity, false) clears the stored answer, so the dialog comes back.
 */
package com.lorriria.nt.module.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.jaldetix.Launcher;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.util.AgreementUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    @Test
    public void checkAgreementAsksUntilAgreedAndStoresTheAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();
        // Records each answer in order, so the final list shows exactly which check fired which
        // callback.
        AgreementUtil.CheckAgreementCallback callback = new AgreementUtil.CheckAgreementCallback() {
            @Override
            public void onAgree() {
                answers.add("agree");
            }

            @Override
            public void onReject() {
                answers.add("reject");
            }
        };
        // Passing a null bean gives the default dialog, titled with the agreement summary string.
        AlertDialog dialog = (AlertDialog) PluginMgr.getInstance().checkAgreement(activity, null, callback);
        assertEquals(activity.getString(R.string.agree_text_summary), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Clicks are delivered through the main looper, so the callback has run only after it is
        // drained.
        ShadowLooper.idleMainLooper();

        AgreementUtil.AgreementBean bean = new AgreementUtil.AgreementBean();
        // HTML mode puts a WebView in the dialog and loads bean.url into it.
        bean.useHtmlMode = true;
        bean.url = "file:///android_asset/agreement.html";
        dialog = (AlertDialog) PluginMgr.getInstance().checkAgreement(activity, bean, callback);
        WebView page = Launcher.find(dialog.getWindow().getDecorView(), WebView.class);
        assertEquals(bean.url, shadowOf(page).getLastLoadedUrl());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // After agreeing, no dialog is returned and onAgree fires at once, which is the third
        // "agree" recorded.
        assertNull(PluginMgr.getInstance().checkAgreement(activity, null, callback));
        assertEquals(List.of("reject", "agree", "agree"), answers);
        PluginMgr.getInstance().confirmAgreement(activity, false);
        // With the stored answer cleared, checking shows a dialog again.
        assertNotNull(PluginMgr.getInstance().checkAgreement(activity, null, callback));
    }
}
