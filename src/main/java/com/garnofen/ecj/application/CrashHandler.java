/*
 * Turns uncaught exceptions into saved crash reports and then ends the process. Creating the
 * single eager instance installs it as the default uncaught-exception handler and keeps the
 * handler that was there before. On a crash, handleException gathers the app version and selected
 * Build fields into deviceInfo. buildCrashReport then stores one MobileErrEntity row through
 * MobileErrDao and writes a crash-*.log file. The Context set by trackActivity is used for the
 * package lookup, the database, the server host and the version code, so trackActivity must run
 * before any crash. The weakly held activities are what exitApp finishes.
 */
package com.garnofen.ecj.application;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.garnofen.ecj.db.dao.MobileErrDao;
import com.garnofen.ecj.db.entity.MobileErrEntity;
import com.frame.io.FileUtil;
import com.garnofen.ecj.util.AppUpdater;
import com.frame.util.DateFormatUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,有该类来接管程序,并记录错误报告.
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Because the instance is created when the class loads, the first getInstance call is enough
     * to install the handler.
     */
    private static CrashHandler instance = new CrashHandler();
    /**
     * The map lives for the whole process and its keys are the labels printed in the report, so a
     * later collection overwrites the same keys. HashMap order is not insertion order, so report
     * lines come out in no fixed order.
     */
    private Map<String, String> deviceInfo = new HashMap<String, String>();//用来存储设备信息和异常信息

    /**
     * Weak references leave tracked activities free to be garbage collected, and exitApp skips any
     * that were cleared.
     */
    private ArrayList<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    	 //获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Holds only the last context passed to trackActivity, and each later call replaces it.
     */
    private Context context;
    /**
     * Created once and reused for every report. Each setter below overwrites its field, except
     * org, which keeps any earlier value when the current user has no org name.
     */
    private MobileErrEntity errorEntity;

    /**
     * Every call sets the context, but only Activity instances are added to the list, and passing
     * the same activity twice adds it twice.
     */
    public void trackActivity(Context context) {
        this.context = context;
        if (context instanceof Activity) {
            activities.add(new WeakReference<Activity>((Activity) context));
        }
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
    	// handleException returns false only for a null throwable, so the saved default handler
    	// runs only in that case; after a saved report the process ends.
    	if (!handleException(ex,thread)) {
    		//如果我们没有处理则让系统默认的异常处理器来处理
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
    	} else {
            // The process is killed straight after the report is saved, and the saved default
            // handler is not called.
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

    /**
     * 自定义错误处理,收集错误信息并保存错误报告.
     *
     * @param ex
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex, Thread thread) {
        if (ex == null) {
            return false;
        }
        // 启动一个带消息循环的线程
    	  new Thread() {
              @Override
              public void run() {
                  // The thread prepares a Looper and then loops forever, which gives it its own
                  // message queue.
                  Looper.prepare();
                  Looper.loop();
              }
          }.start();

        // Once the log directory holds 100 or more entries, all of them are deleted before the new
        // report is written.
        File logDir = new File(NxtApp.getInstance().getAppConfig().getLogDir());
        // 日志文件达到100个时清空目录
        if (logDir.isDirectory() && logDir.exists()
                && logDir.list().length >= 100) {
            // A failed clear is ignored, and the report is still collected and saved.
            try {
                FileUtil.clearDirectory(logDir);
            } catch (IOException e) {
            }
        }
        // 收集设备参数信息
        collectDeviceInfo(context);

        // 保存日志文件
        buildCrashReport(ex, thread);
        return true;
    }

    /**
     * 收集设备参数信息
     *
     * @param ctx
     */
    public void collectDeviceInfo(Context ctx) {
    	deviceInfo.put("Android 版本", Build.VERSION.RELEASE);
    	
        try {
            PackageManager pm = ctx.getPackageManager();
            // versionName may be null and becomes the text "null". versionCode is an int and is
            // turned into a string.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("版本名称", versionName);
                deviceInfo.put("版本编号", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CrashHandler", "an error occured when collect package info", e);
        }
        // Reads Build's static fields by reflection using get(null). Only ten field names are
        // matched and the rest are ignored. A field that fails to read is logged, and the loop
        // moves on.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                if(field.getName().equals("DISPLAY")){
                	deviceInfo.put("OS-版本",field.get(null).toString());
                }else if(field.getName().equals("MODEL")){
                	deviceInfo.put("设备型号",field.get(null).toString());
                }else if(field.getName().equals("PRODUCT")){
                	deviceInfo.put("产品名称",field.get(null).toString());
                }else if(field.getName().equals("CPU_ABI")){
                	deviceInfo.put("CPU指令集",field.get(null).toString());
                }else if(field.getName().equals("CPU_ABI2")){
                	deviceInfo.put("CPU指令集2",field.get(null).toString());
                }else if(field.getName().equals("MANUFACTURER")){
                	deviceInfo.put("制造商",field.get(null).toString());
                }else if(field.getName().equals("HARDWARE")){
                	deviceInfo.put("硬件名称",field.get(null).toString());
                }else if(field.getName().equals("SERIAL")){
                	deviceInfo.put("序号",field.get(null).toString());
                }else if(field.getName().equals("BRAND")){
                	deviceInfo.put("Android 系统定制商",field.get(null).toString());
                }else if(field.getName().equals("BOARD")){
                	deviceInfo.put("主板",field.get(null).toString());
                }
            } catch (Exception e) {
                Log.e("CrashHandler", "an error occured when collect crash info", e);
            }
        }
    }

    /**
     * 保存错误信息到数据库和文件中
     *
     * @param ex
     * @return 返回文件名称
     */
    private String buildCrashReport(Throwable ex, Thread thread) {		
        if (errorEntity == null) {
            errorEntity = new MobileErrEntity();
        }
        // The app id is always stored empty, and the creator and user name are both set from the
        // current user name.
        errorEntity.setApp_id("");
        errorEntity.setMoudle("app日志");
        errorEntity.setLogtpe("错误日志");
        errorEntity.setCreate_by(NxtApp.instance.userName);
        errorEntity.setUsername(NxtApp.instance.userName);
        errorEntity.setCreated_tm(DateFormatUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss"));

        // The device and crash details are stored apart in the database and joined for the file.
        StringBuffer deviceDetails = new StringBuffer();
        StringBuffer crashDetails = new StringBuffer();
        deviceDetails.append("\n");
        
        // Each entry becomes a line of the form " - key：value".
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
        	deviceDetails.append(" - " + entry.getKey() + "：" + entry.getValue() + "\n");
        }
        // Repeating "- " 50 times gives a 100-character rule that marks where the crash section
        // starts.
        String separator = "";
        for(int i=0;i<50;i++){
        	separator+="- ";
        }
        crashDetails.append("\n" + separator +"\n"+ "\n");
        crashDetails.append(" - App崩溃时间：" + DateFormatUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss") + "\n"+ "\n");
    
	    	String stackTrace = Log.getStackTraceString(ex);
	    	// The pattern captures the rest of the line after the first "Caused by:" in the trace.
	    	// The first such line belongs to ex.getCause(), so the file, class and line come from
	    	// that cause's top frame.
	    	Pattern causePattern = Pattern.compile("Caused by:(.*)");
	    	Matcher causeMatcher = causePattern.matcher(stackTrace);
	    	if(causeMatcher.find()){
	    		crashDetails.append(" - 异常文件名："+ex.getCause().getStackTrace()[0].getFileName()+"\n");
	    		crashDetails.append(" - 异常包类名："+ex.getCause().getStackTrace()[0].getClassName()+"\n");
	    		crashDetails.append(" - 异常所在行："+ex.getCause().getStackTrace()[0].getLineNumber()+"\n");
	    		crashDetails.append(" - 异常关键点："+causeMatcher.group(1).trim()+"\n"+ "\n");
	    	}
        
        // The full stack trace of the outer exception is always appended, whether or not a cause
        // was found.
        crashDetails.append("Exception堆栈信息：\n" + Log.getStackTraceString(ex));
       
        // The database row keeps device details and crash details in separate columns.
        errorEntity.setMobile_code(deviceDetails.toString());
        errorEntity.setContent(crashDetails.toString());
        errorEntity.setIp(NxtApp.instance.getServerHost(context));
        errorEntity.setVersioncode(""+AppUpdater.getPackageInfo(context).versionCode);
        // Each new row starts with its upload flag at 0.
        errorEntity.setIsuploadok(0);
        errorEntity.setImei(NxtApp.instance.getImei());
        if(NxtApp.instance.currentUser!=null){
      	  if(NxtApp.instance.currentUser.getOrgName()!=null){
           	   errorEntity.setOrg(NxtApp.instance.currentUser.getOrgName());
      	  }
        }
       // The row is inserted before the file is written, so it is saved even if writing the file
       // fails.
       new MobileErrDao(context).insert(errorEntity);

        // This appends to the buffer only after its text was copied into the entity, so the file
        // holds both sections while the database columns stay separate.
        deviceDetails.append("\n"+crashDetails.toString());
        
        try {
            // The file name looks like crash-<time>.log with underscores in the time, so names
            // sort by time.
            String time = DateFormatUtils.formatCurrentDate("yyyy_MM_dd_HH_mm_ss");
            String fileName = "crash-" + time + ".log";
            // When external storage is not mounted, no file is written but the name is still
            // returned.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            	 String path = NxtApp.getInstance().getAppConfig().getLogDir();
                 File dir = new File(path);
                 if (!dir.exists()) {
                     dir.mkdirs();
                 }
                 FileOutputStream fos = new FileOutputStream(path + File.separator + fileName);
                 fos.write(deviceDetails.toString().getBytes());
                 fos.close();
            }

            return fileName;
        } catch (Exception e) {
            Log.e("CrashHandler", "an error occured while writing file...", e);
        }
        // Null is returned only when building the name or writing the file threw.
        return null;
    }


	/**
	 * Finishes the tracked activities from newest to oldest, clears the list, sets the app's
	 * exiting flag and then terminates the VM.
	 */
	public void exitApp() {
		for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).get() != null) {
                activities.get(i).get().finish();
            }
        }
        activities.clear();
        NxtApp.instance.exiting = true;
        System.gc();
        System.exit(0);
	}

}
