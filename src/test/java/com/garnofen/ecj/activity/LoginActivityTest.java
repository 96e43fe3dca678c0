/*
 * Robolectric tests of LoginActivity against the test server: online and offline login,
 * empty-field checks, the server's error codes and the dialogs they open, the SMS check for an
 * unknown device and device activation. They also cover a database upgrade from an older schema, a
 * reply with a bad checksum and the back key ending the process. Logins go through openLogin,
 * typeLogin and waitForLogin from ServerTest, and trustDevice sets up the server's device record.
 * Results are read from the activities started, the dialogs and toasts shown, and what the DAOs
 * hold afterwards.
 */
package com.garnofen.ecj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.widget.TextView;

import com.garnofen.ecj.AppHarness;
import com.garnofen.ecj.R;
import com.garnofen.ecj.ServerTest;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.dao.CategoryDao;
import com.garnofen.ecj.db.dao.InsurantDao;
import com.garnofen.ecj.db.dao.PhotoDao;
import com.garnofen.ecj.db.dao.ShapeDao;
import com.garnofen.ecj.db.dao.SynPlyDao;
import com.garnofen.ecj.db.dao.SynSrvyDao;
import com.garnofen.ecj.db.dao.UserDao;
import com.garnofen.ecj.util.PrefsUtil;
import com.garnofen.ecj.util.logo.WatermarkLogoLoader;
import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import server.EcjServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginActivityTest extends ServerTest {

    /**
     * Error dialogs put their message in tv_content. The expected texts show two leading spaces,
     * then "信息代码(code)：" and the message.
     */
    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void onlineLoginStoresTheUsersRecordsAndOpensTheMainScreen() throws Exception {
        // Trusting the device first lets the login go straight through, unlike the unknown-device
        // test, which must pass an SMS check.
        trustDevice("zhangsan");
        LoginActivity login = openLogin();
        typeLogin(login, "NX001", "zhangsan", "123456", true);
        waitForLogin(login);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(CollectMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The typed user name and password are kept in preferences.
        assertEquals("zhangsan", PrefsUtil.loadString(app, "userName"));
        assertEquals("123456", PrefsUtil.loadString(app, "userPwd"));
        assertEquals("1,1,1", new UserDao(app).findByUserName("zhangsan").getRight());
        // The init data is split into local tables. The counts and the shape's insurants and photo
        // type come from the server's fixture data.
        assertEquals(2, new CategoryDao(app).findByParentCode("0", 2).size());
        assertEquals(3, new SynPlyDao(app).findByStatus("2").size());
        assertEquals(2, new SynSrvyDao(app).findByStatus("2").size());
        assertEquals(1, new ShapeDao(app).findByBizIdAndTypes("ply-1001").size());
        String shapeId = new ShapeDao(app).findByBizIdAndTypes("ply-1001").get(0).getId();
        assertEquals(2, new InsurantDao(app).findByPid(shapeId).size());
        assertEquals(2, new PhotoDao(app).findByBizId("srvy-1001").get(0).getBizType());
        // The watermark logo arrives after the main screen opens, so the test waits for it.
        AppHarness.waitFor(() -> new WatermarkLogoLoader(app).getCachedLogo() != null);
    }

    @Test
    public void theUsersDatabaseOfAnOlderVersionIsUpgradedAtTheNextLogin() throws Exception {
        loginAs("zhangsan");
        String file = NxtApp.getInstance().getAppConfig().getPrivateDbFile();
        // Closes the shared helper and clears its static instance by reflection. The next login
        // then opens the file afresh and must upgrade it.
        com.garnofen.ecj.db.DatabaseHelper.getInstance(app).close();
        java.lang.reflect.Field helper = com.garnofen.ecj.db.DatabaseHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        helper.set(null, null);
        // as version 4 left it: tb_shape without shpType, the inventory tables under their old names
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(file, null, 0);
        java.util.List<String> columns = new java.util.ArrayList<>();
        // Collects every tb_shape column except shpType, so the table can be rebuilt without that
        // column.
        try (android.database.Cursor info = db.rawQuery("PRAGMA table_info(tb_shape)", null)) {
            while (info.moveToNext()) {
                if (!info.getString(1).equals("shpType")) {
                    columns.add(info.getString(1));
                }
            }
        }
        // Copying the other columns into a new table, dropping the old one and renaming the copy
        // is how the column is removed here.
        db.execSQL("create table tb_shape_old as select " + String.join(",", columns) + " from tb_shape");
        db.execSQL("drop table tb_shape");
        db.execSQL("alter table tb_shape_old rename to tb_shape");
        db.execSQL("drop table tb_insuran_tdetail");
        db.execSQL("create table tb_insurantdetail (id integer, no varchar)");
        // Version 4 makes the helper treat the file as older when it next opens it.
        db.setVersion(4);
        db.close();

        LoginActivity login = openLogin();
        typeLogin(login, "NX001", "zhangsan", "123456", false);
        waitForLogin(login);
        assertEquals(CollectMainActivity.class.getName(), AppHarness.started(CollectMainActivity.class).getComponent().getClassName());
        // The shape and policy rows load again after the upgrade, so the reshaped tables are
        // usable.
        assertEquals(1, new ShapeDao(app).findByBizIdAndTypes("ply-1001").size());
        assertEquals(3, new SynPlyDao(app).findByStatus("2").size());
    }

    @Test
    public void emptyFieldsAreRefusedWithTheCodesMessages() throws Exception {
        LoginActivity login = openLogin();
        // Each empty field gets its own toast, checked in order: enterprise number, user name,
        // password.
        typeLogin(login, "", "zhangsan", "123456", false);
        assertEquals("企业号不能为空", ShadowToast.getTextOfLatestToast());
        typeLogin(login, "NX001", "", "123456", false);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        typeLogin(login, "NX001", "zhangsan", "", false);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordAndUserWithoutRightsShowTheErrorDialog() throws Exception {
        trustDevice("zhangsan");
        LoginActivity login = openLogin();
        typeLogin(login, "NX001", "zhangsan", "654321", false);
        waitForLogin(login);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("  信息代码(1001)：企业号、用户名或密码错误", dialogText(dialog));
        // btn_right only closes the dialog.
        dialog.findViewById(R.id.btn_right).performClick();
        assertTrue(!dialog.isShowing());

        // Moves the trusted device record to the user name wangwu, whom the server then refuses
        // with 2000.
        server.find("devices", "userName", "zhangsan").addProperty("userName", "wangwu");
        typeLogin(login, "NX001", "wangwu", "123456", false);
        waitForLogin(login);
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).startsWith("  信息代码(2000)："));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void continuingAfter1006Or1007LogsInAgainWithLoginType1() throws Exception {
        JsonObject device = trustDevice("zhangsan");
        // An active device recorded for the user, other than this one, produces 1006.
        server.find("users", "userName", "zhangsan").addProperty("activeDevice", "another-device");
        // init data without a survey tree: the policy categories are stored all the same
        server.state.remove("srvyCategory");
        LoginActivity login = openLogin();
        typeLogin(login, "NX001", "zhangsan", "123456", false);
        waitForLogin(login);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(dialog).startsWith("  信息代码(1006)："));
        TextView insist = dialog.findViewById(R.id.btn_left);
        assertEquals("是，坚持登录", insist.getText().toString());
        // The left button repeats the login, which the server then accepts.
        insist.performClick();
        waitForLogin(login);
        assertEquals(CollectMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, new CategoryDao(app).findByParentCode("0", 1).size());

        // The device record now belongs to another user name, which produces 1007.
        device.addProperty("userName", "lisi");
        login = openLogin();
        typeLogin(login, "NX001", "zhangsan", "123456", false);
        waitForLogin(login);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(dialog).startsWith("  信息代码(1007)："));
        dialog.findViewById(R.id.btn_left).performClick();
        waitForLogin(login);
        assertEquals(CollectMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownDevicePassesTheSmsCheckThenLogsIn() throws Exception {
        LoginActivity login = openLogin();
        typeLogin(login, "NX001", "zhangsan", "123456", false);
        waitForLogin(login);
        // The SMS check is started for result. The next plain start is also popped, so later
        // getNextStartedActivity calls see only what follows the check.
        Intent check = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).getNextStartedActivity();
        assertEquals(SafeVeriftActivity.class.getName(), check.getComponent().getClassName());

        SafeVeriftActivity verify = Robolectric.buildActivity(SafeVeriftActivity.class, check).setup().get();
        ((TextView) verify.findViewById(R.id.safeverift_userphono)).setText("13800000001");
        verify.findViewById(R.id.safeverift_getphono).performClick();
        AppHarness.waitFor(() -> server.smsOutbox.size() == 1);
        // Index 1 of the outbox entry is the code sent.
        String code = server.smsOutbox.get(0)[1];
        ((TextView) verify.findViewById(R.id.safeverift_edittext)).setText("000000".equals(code) ? "111111" : "000000");
        verify.findViewById(R.id.safeverift_goto).performClick();
        // The sleep and the trivial wait give the rejected check time to finish; the screen must
        // stay open afterwards.
        Thread.sleep(500);
        AppHarness.waitFor(() -> true);
        assertTrue(!verify.isFinishing());

        ((TextView) verify.findViewById(R.id.safeverift_edittext)).setText(code);
        verify.findViewById(R.id.safeverift_goto).performClick();
        AppHarness.waitFor(verify::isFinishing);
        // A correct code finishes the check with result 902. That result is delivered to the login
        // by hand, after which the same login succeeds.
        assertEquals(902, shadowOf(verify).getResultCode());
        shadowOf(login).receiveResult(check, 902, shadowOf(verify).getResultIntent());
        typeLogin(login, "NX001", "zhangsan", "123456", false);
        waitForLogin(login);
        assertEquals(CollectMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inactiveDeviceSendsAnActivationRequest() throws Exception {
        // A trusted but inactive device produces 1009, whose left button opens the activation
        // request with type 2.
        trustDevice("zhangsan").addProperty("activated", false);
        LoginActivity login = openLogin();
        typeLogin(login, "NX001", "zhangsan", "123456", false);
        waitForLogin(login);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(dialog).startsWith("  信息代码(1009)："));
        dialog.findViewById(R.id.btn_left).performClick();
        Intent apply = shadowOf(login).getNextStartedActivity();
        assertEquals(2, apply.getIntExtra("type", 0));

        ApplyActivationActivity activation = Robolectric.buildActivity(ApplyActivationActivity.class, apply).setup().get();
        activation.onSubmit(null);
        AppHarness.waitFor(activation::isFinishing);
        JsonObject request = server.array("activationRequests").get(0).getAsJsonObject();
        assertEquals("zhangsan", request.get("userName").getAsString());
        // The request carries the app's device uuid as deviceCode.
        assertEquals(NxtApp.instance.getDeviceUuid(app), request.get("deviceCode").getAsString());
    }

    @Test
    public void offlineLoginChecksTheCachedUser() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored after the first offline attempt.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        LoginActivity login = openLogin();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        typeLogin(login, "NX001", "zhangsan", "123456", false);
        // Without a prior online login there is no cached user, so the offline attempt is refused
        // with a toast.
        assertEquals("此版本支持离线登录，需先联网登录一次，请检查网络", ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // An online login with a trusted device caches the user for later offline checks.
        trustDevice("zhangsan");
        login = openLogin();
        typeLogin(login, "NX001", "zhangsan", "123456", false);
        waitForLogin(login);

        shadowOf(connectivity).setActiveNetworkInfo(null);
        login = openLogin();
        // Offline, the password is compared with the cached one: a wrong one is refused and the
        // right one opens the main screen.
        typeLogin(login, "NX001", "zhangsan", "000000", false);
        assertEquals("离线库中用户名或密码错误", ShadowToast.getTextOfLatestToast());
        typeLogin(login, "NX001", "zhangsan", "123456", false);
        waitForLogin(login);
        assertEquals(CollectMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableServerShowsTheConnectionError() throws Exception {
        LoginActivity login = openLogin();
        // With the server stopped, the login ends in the 404 connection dialog.
        server.stop();
        typeLogin(login, "NX001", "zhangsan", "123456", false);
        waitForLogin(login);
        assertEquals("  信息代码(404)：服务器连接异常,请检查您的网络!", dialogText(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void replyWithAWrongChecksumIsNotTaken() throws Exception {
        LoginActivity login = openLogin();
        // Encodes a valid ok reply, then changes its last character to a different digit so the
        // checksum no longer matches.
        String reply = server.encode(EcjServer.ok(null));
        final byte[] tampered = (reply.substring(0, reply.length() - 1) + (reply.endsWith("0") ? "1" : "0")).getBytes();
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer tampering = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tampering.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, tampered.length);
            exchange.getResponseBody().write(tampered);
            exchange.close();
        });
        tampering.start();
        // Points the app at this server for the next login.
        NxtApp.instance.saveIp(app, "127.0.0.1:" + tampering.getAddress().getPort() + "/ecj");
        typeLogin(login, "NX001", "zhangsan", "123456", false);
        waitForLogin(login);
        tampering.stop(0);
        // The bad reply is refused and shown as a 404 connection error.
        assertEquals("  信息代码(404)：连接服务器异常,请连接网络!", dialogText(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void backKeyLeavesTheApp() throws Exception {
        LoginActivity login = openLogin();
        SecurityManager before = System.getSecurityManager();
        final int[] status = {-1};
        // The manager records the System.exit code and throws to stop the exit. checkPermission is
        // overridden empty so that no other action is blocked while it is installed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }
        });
        try {
            login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException expected) {
        } finally {
            // The previous manager is restored even if the call throws.
            System.setSecurityManager(before);
        }
        // The back key ends the process with code 0 after setting the exiting flag.
        assertEquals(0, status[0]);
        assertTrue(NxtApp.instance.exiting);
    }
}
