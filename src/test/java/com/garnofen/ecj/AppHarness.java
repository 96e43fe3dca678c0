package com.garnofen.ecj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garnofen.ecj.application.NxtApp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Installs the app in the Robolectric device as an install does, and reads what a screen shows. */
public final class AppHarness {

    /** Mounted storage, the manifest's permissions granted, the server address set through the app's setting. */
    public static Application install(String server) throws Exception {
        // Mounted external storage, so the app can create its data directories.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // Exactly the permissions the manifest requests are granted, so the app's permission
        // checks pass as they would after an install.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        // Set through the app's own setting, the same path the user takes.
        NxtApp.instance.saveIp(app, server);
        return app;
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A 20 s wall-clock cap.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor advances the looper clock and runs delayed tasks that fall due. The sleep
            // gives background threads real time to post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Runs whatever the last check left in the queue.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the next activity started of the given class; the others started before it are passed over. */
    public static android.content.Intent started(Class<?> activity) {
        android.content.Intent intent;
        // Every intent read here is consumed, matching or not. The result is null when none
        // matches.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && !activity.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** The activity's title and the visible texts of its window and of the dialog on top. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("[" + activity.getTitle() + "]\n");
        texts(activity.getWindow().getDecorView(), out);
        // The latest dialog is kept even after it is dismissed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("-- dialog --\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        if (ShadowToast.getLatestToast() != null) {
            out.append("-- toast --\n").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText shows its hint in parentheses. Buttons are TextViews, so their
            // labels are listed too.
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString()
                    : "(" + text.getHint() + ")";
            // Other empty texts are left out.
            if (shown.length() > 0) {
                out.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
