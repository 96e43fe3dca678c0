/*
 * Robolectric tests of the update offer that LoginActivity shows when the server's appVersion
 * entry is set to versionCode 2 with an isForceUpdate flag. offeredUpdate sets that state, builds
 * the login screen, waits for the update dialog and checks its release notes. It also sets the
 * `login` field, so each test must call it first. One test accepts the update, follows the
 * progress dialog to 100%, answers the install-permission prompt and expects the login screen to
 * finish. The other cancels a forced update and expects the same.
 */
package com.garnofen.ecj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garnofen.ecj.AppHarness;
import com.garnofen.ecj.R;
import com.garnofen.ecj.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppUpdateTest extends ServerTest {
    /**
     * Assigned only by offeredUpdate. Read afterwards for started activities, results and
     * finishing.
     */
    private LoginActivity login;

    private Dialog offeredUpdate(int force) throws Exception {
        // Changed before the activity is built, so the check made during setup sees the new
        // version.
        server.state.getAsJsonObject("appVersion").addProperty("versionCode", 2);
        server.state.getAsJsonObject("appVersion").addProperty("isForceUpdate", force);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waits for the latest dialog to hold the update content view, not for any dialog.
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.umeng_update_content) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题", ((TextView) update.findViewById(R.id.umeng_update_content)).getText().toString());
        return update;
    }

    @Test
    public void newerVersionIsDownloadedWithItsProgressThenInstalled() throws Exception {
        Dialog update = offeredUpdate(0);
        update.findViewById(R.id.umeng_update_id_ok).performClick();
        // Taken straight after the click, before the wait, so it refers to the progress dialog.
        // The later latest dialog is the MaterialDialog permission prompt.
        Dialog progress = ShadowDialog.getLatestDialog();
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ProgressBar bar = progress.findViewById(R.id.progressBar);
        // The max > 0 part matters: an untouched bar with max 0 and progress 0 would pass the
        // equality alone.
        assertTrue(bar.getMax() > 0 && bar.getProgress() == bar.getMax());
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_percentage)).getText().toString());

        MaterialDialog permission = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("安装应用需要打开未知来源权限，请去设置中开启权限", permission.getContentView().getText().toString());
        permission.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // Install permission is granted before the settings result is delivered, so the result
        // handling finds installs allowed and goes on, finishing the login screen.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(login).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void cancellingAForcedUpdateClosesTheApp() throws Exception {
        // A flag of 1 marks the update as forced, which relabels the cancel button "退出".
        Dialog update = offeredUpdate(1);
        TextView cancel = update.findViewById(R.id.umeng_update_id_cancel);
        assertEquals("退出", cancel.getText().toString());
        cancel.performClick();
        assertTrue(login.isFinishing());
    }
}
