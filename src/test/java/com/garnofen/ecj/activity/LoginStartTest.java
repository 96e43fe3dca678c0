/*
 * Builds the login screen against a loopback address, waits for the first dialog to close, then
 * checks that the form's five labels are shown, that the log directory exists and that the
 * geographic database can be read.
 */
package com.garnofen.ecj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;

import com.garnofen.ecj.AppHarness;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.util.AppStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginStartTest {

    @Test
    public void appStartsToTheLoginFormAfterTheFileSetup() throws Exception {
        AppHarness.install("127.0.0.1:9/ecj");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Polls until the most recent dialog is no longer showing, which marks the end of the file
        // setup named by the test; a dialog must already exist here, since getLatestDialog
        // returning null would make the lambda throw.
        AppHarness.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return !dialog.isShowing();
        });

        String screen = AppHarness.screen(login);
        for (String text : new String[]{"(企业号)", "(用户名)", "(密码)", "记住密码", "登录"}) {
            // Each label must be followed by a newline in the screen text, so a label that is only
            // the start of a longer text does not pass.
            assertTrue(screen, screen.contains(text + "\n"));
        }
        AppStorage storage = NxtApp.instance.getAppConfig();
        assertTrue(new File(storage.getLogDir()).isDirectory());
        SQLiteDatabase geo = SQLiteDatabase.openDatabase(storage.getGeoDbFile(), null, SQLiteDatabase.OPEN_READONLY);
        // The geographic database created by the setup must hold exactly two distinct county names
        // in GeoSearch.
        assertEquals(2, geo.rawQuery("select distinct COUNTYMC from GeoSearch", null).getCount());
        geo.close();
    }
}
