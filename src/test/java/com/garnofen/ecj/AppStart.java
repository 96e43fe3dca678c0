package com.garnofen.ecj;

import android.app.Dialog;

import com.garnofen.ecj.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does (not one of the tests): the launcher LoginActivity under NxtApp,
 * then prints what the screen shows. Server address: -Dserver=host:port/ecj.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHarness.install(System.getProperty("server", "127.0.0.1:8080/ecj"));
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waits until the startup dialog has closed, or until none was shown.
        AppHarness.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog == null || !dialog.isShowing();
        });
        // Extra wall-clock time, set with -Dwait in ms (default 1000), for background threads to
        // finish.
        Thread.sleep(Long.getLong("wait", 1000));
        // A condition that is already true simply idles the main looper once.
        AppHarness.waitFor(() -> true);
        System.out.println("=== screen ===\n" + AppHarness.screen(login));
    }
}
