package com.garnofen.ecj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garnofen.ecj.activity.LoginActivity;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.model.CommonEntity;
import com.garnofen.ecj.service.ScanEarTagService;
import com.garnofen.ecj.service.UploadCenterService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.EcjServer;

/** Starts the server stand-in in-process and points the app at it through its setting. */
public abstract class ServerTest {
    protected EcjServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        // a fresh process: no subscribers left by the screens and services of earlier tests
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // Static lists survive from one test to the next in the same JVM.
        CommonEntity.plyList.clear();
        CommonEntity.srvyList.clear();
        server = new EcjServer();
        // Port 0 takes any free port; address() reports the one chosen.
        server.start(0);
        // Installed after the server starts, because the app needs its address.
        app = AppHarness.install(server.address());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Registers this device for the user, as an activated device. */
    protected JsonObject trustDevice(String userName) {
        JsonObject device = new JsonObject();
        // This must be the same code the app computes, or the server does not know the device.
        device.addProperty("deviceCode", NxtApp.instance.getDeviceUuid(app));
        device.addProperty("userName", userName);
        device.addProperty("activated", true);
        server.array("devices").add(device);
        return device;
    }

    /** Android creates ScanEarTagService when the record form binds it; here the host hands its binder in. */
    protected ScanEarTagService hostScannerService() {
        ScanEarTagService service = Robolectric.buildService(ScanEarTagService.class).create().get();
        // Robolectric has no service to bind by itself. Registering the binder under this
        // component name makes the form's bindService get it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScanEarTagService.class), service.onBind(null));
        return service;
    }

    /** Android creates UploadCenterService when the main screen binds it; here it is created and bound. */
    protected UploadCenterService hostUploadService() {
        UploadCenterService service = Robolectric.buildService(UploadCenterService.class).create().get();
        // The returned binder is not used.
        service.onBind(null);
        return service;
    }

    /** The login screen after its file setup and version check; screens started before it are forgotten. */
    protected LoginActivity openLogin() throws Exception {
        // Cleared so that later started() lookups see only screens opened from this login.
        shadowOf(app).clearNextStartedActivities();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This assumes the login screen showed a dialog during setup; without one,
        // getLatestDialog() is null.
        AppHarness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Real time for background threads to post, then one more idle runs what they posted.
        Thread.sleep(300);
        AppHarness.waitFor(() -> true);
        return login;
    }

    protected void typeLogin(LoginActivity login, String company, String user, String password, boolean remember) {
        ((EditText) login.findViewById(R.id.et_company_login)).setText(company);
        ((EditText) login.findViewById(R.id.et_user_login)).setText(user);
        ((EditText) login.findViewById(R.id.et_password_login)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_remember_login)).setChecked(remember);
        NxtApp.instance.lastClickTime = 0;
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Logs the user in through the login screen, on a trusted device. */
    protected void loginAs(String userName) throws Exception {
        // The device is registered before the login, so the server finds it trusted at login time.
        trustDevice(userName);
        LoginActivity login = openLogin();
        typeLogin(login, "NX001", userName, "123456", false);
        waitForLogin(login);
    }

    /** Waits until the login either opened the next screen or showed a dialog other than its progress. */
    protected void waitForLogin(final LoginActivity login) throws Exception {
        AppHarness.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Either a screen was started, or a dialog that is not the MaterialDialog progress is
            // showing.
            return shadowOf(login).peekNextStartedActivity() != null
                    || !(dialog instanceof com.afollestad.materialdialogs.MaterialDialog) && dialog.isShowing();
        });
    }
}
