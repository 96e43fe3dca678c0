/*
 * Uncaught-exception handler that logs a crash report, passes it to a callback, optionally
 * relaunches an activity and then ends the process. reportCrash appends three device entries to
 * the throwable's stack trace and prints the whole trace to a string. It hands that string to
 * RestartCallback.onCrashReport together with the model and version entries. Its finally block
 * starts the callback's restart activity, if there is one, and kills the current process.
 */
package com.garnofen.ecj.framework.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	private RestartCallback callback;
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public CrashHandler(Context context, RestartCallback callback)
	{
		this.context = context;
		this.callback = callback;
	}


	@Override
	public void uncaughtException(Thread t, Throwable e)
	{
		reportCrash(e);
		defaultHandler.uncaughtException(t, e);
	}

	private void reportCrash(Throwable ex)
	{
		if(ex == null)
			return;
		try {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			StackTraceElement[] stackTrace = ex.getStackTrace();
			// The three extra slots hold pseudo frames for the device model, OS release and build
			// fingerprint. For example, a 10-frame trace becomes 13 frames, with the model at
			// index 10.
			StackTraceElement[] elements = new StackTraceElement[stackTrace.length+3];
			System.arraycopy(stackTrace, 0, elements, 0, stackTrace.length);
			elements[stackTrace.length+0] = new StackTraceElement("Android", "MODEL", Build.MODEL, -1);
			elements[stackTrace.length+1] = new StackTraceElement("Android", "VERSION", Build.VERSION.RELEASE, -1);
			elements[stackTrace.length+2] = new StackTraceElement("Android", "FINGERPRINT", Build.FINGERPRINT, -1);
			ex.setStackTrace(elements);
			ex.printStackTrace(printWriter);
			String result = stringWriter.toString();
			printWriter.close();
			Log.e("Log", "------->系统奔溃异常信息:\n" + result);

			if(callback != null) {
				// The device and version arguments are the toString forms of the pseudo frames,
				// not the raw Build values.
				callback.onCrashReport(result, elements[stackTrace.length+0].toString(), elements[stackTrace.length+1].toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			// Runs even when building the report threw, so every non-null throwable leads to the
			// restart check and the process kill.
			if(callback != null) {
				Class<?> cls = callback.getRestartActivity();
				if(cls != null) {
					Log.e("Log", "------->系统奔溃,重新启动\n");
					Intent intent = new Intent(context, cls);
					// NEW_TASK is needed because the context passed in need not be an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}

			// Ends the process here, so the default handler call in uncaughtException is reached
			// only when the throwable is null.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}


	public interface RestartCallback
	{
		void onCrashReport(String error, String device, String version);
		Class<?> getRestartActivity();
	}

}
