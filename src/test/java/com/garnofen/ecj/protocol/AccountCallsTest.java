/*
 * Runs account calls and the crash path against the test server that ServerTest provides, after
 * each test starts with loginAs. The first test reads the user's score and the score-exchange page
 * address. The second sends a wrong and then a right old password to ModifyPasswdTask, then types
 * both passwords into LoginActivity. The third throws from a thread under CrashHandler and checks
 * the crash- file, the killed process and the stored MobileErrEntity row, then sends that row with
 * UploadErrorLogTask.
 */
package com.garnofen.ecj.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garnofen.ecj.AppHarness;
import com.garnofen.ecj.ServerTest;
import com.garnofen.ecj.activity.LoginActivity;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.dao.MobileErrDao;
import com.garnofen.ecj.db.entity.MobileErrEntity;
import com.garnofen.ecj.framework.toast.PasswordEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountCallsTest extends ServerTest {

    @Test
    public void scoreAndItsExchangePageComeFromTheServer() throws Exception {
        loginAs("zhangsan");
        // The task takes an empty parameter table, and the score comes back as a string, so it is
        // compared with "860" and not with a number.
        GetUserScoreTask.CommonResponse score = new GetUserScoreTask().execute(new Hashtable<String, Object>(), app);
        assertEquals("860", score.userScore);
        ScoreExchangeTask.CommonResponse page = new ScoreExchangeTask().execute(new Hashtable<String, Object>(), app);
        assertTrue(page.isOk());
        // The expected address is built from server.address(), so it follows whatever host and
        // port the test server runs on, and it carries the user name as a query parameter.
        assertEquals("http://" + server.address() + "/score.html?userName=zhangsan", page.urlScore);
    }

    @Test
    public void afterAPasswordChangeOnlyTheNewPasswordLogsIn() throws Exception {
        loginAs("zhangsan");
        Hashtable<String, Object> wrong = new Hashtable<>();
        // The wrong old password is encoded the same way as the right one below, password followed
        // by user name ("000000" + "zhangsan"), so only the value differs between the refused and
        // the accepted call.
        wrong.put("userPwd", PasswordEncoder.encode("000000zhangsan"));
        wrong.put("newPwd", "654321");
        ModifyPasswdTask.CommonResponse refused = new ModifyPasswdTask().execute(wrong, app);
        assertFalse(refused.isOk());
        assertEquals("原密码错误", refused.getMsg());
        Hashtable<String, Object> change = new Hashtable<>();
        change.put("userPwd", PasswordEncoder.encode("123456zhangsan"));
        change.put("newPwd", "654321");
        assertTrue(new ModifyPasswdTask().execute(change, app).isOk());

        // The old password is typed first and must be refused on screen; the new one is typed
        // second and must start the next activity.
        LoginActivity login = openLogin();
        typeLogin(login, "NX001", "zhangsan", "123456", false);
        waitForLogin(login);
        assertTrue(AppHarness.screen(login).contains("企业号、用户名或密码错误"));
        // The error dialog from the refused login is closed before the same screen is used again.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        typeLogin(login, "NX001", "zhangsan", "654321", false);
        waitForLogin(login);
        // A pending started activity is taken as the sign that the second login went through.
        assertTrue(shadowOf(login).peekNextStartedActivity() != null);
    }

    @Test
    public void aCrashIsLoggedToFileAndTableEndsTheProcessAndItsRowIsUploaded() throws Exception {
        loginAs("zhangsan");
        // the JVM's default handler is shared by all Robolectric sandboxes: set the one of this app
        Thread.setDefaultUncaughtExceptionHandler(com.garnofen.ecj.application.CrashHandler.getInstance());
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("测试崩溃");
        });
        crashing.start();
        // join returns only after the thread has ended, which happens after the uncaught-exception
        // handler has returned on that thread, so the file, the kill and the table row all exist
        // by the next line.
        crashing.join();
        File[] logs = new File(NxtApp.getInstance().getAppConfig().getLogDir()).listFiles();
        // Exactly one file is expected, so the log directory must hold no other file when the test
        // starts.
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().startsWith("crash-"));
        // ShadowProcess records the kill instead of ending the JVM, so the test can go on after
        // the crash.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        MobileErrEntity row = new MobileErrDao(app).findAll().get(0);
        assertTrue(row.getContent().contains("测试崩溃"));

        // The upload parameters are copied field by field from the stored row, and the server must
        // then hold the same content.
        Hashtable<String, Object> params = new Hashtable<>();
        params.put("content", row.getContent());
        params.put("created_tm", row.getCreated_tm());
        params.put("versioncode", row.getVersioncode());
        assertTrue(new UploadErrorLogTask().execute(params, app).isOk());
        assertEquals(row.getContent(), server.array("errorLogs").get(0).getAsJsonObject().get("content").getAsString());
    }
}
