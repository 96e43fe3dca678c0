/*
 * Application object that carries app-wide state and helpers: onCreate stores the instance for the
 * static getInstance, initializes the utility library, hands the application context to
 * CrashHandler and creates the AppStorage returned by getAppConfig. Most fields are public and
 * open to direct reads and writes as session, filter, paging and mode values; markerSize is set by
 * setDensityLevel and lastClickTime by isRapidRepeat. The helpers keep the server host and client
 * id in preferences through ObjectPrefs, build device ids, delete trees, format degrees and render
 * text to drawables. They also shift points, polygons and polylines between coordinate systems
 * through CoordinateTransform, one vertex at a time.
 */
package com.garnofen.ecj.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.garnofen.ecj.db.entity.User;
import com.garnofen.ecj.util.AppStorage;
import com.garnofen.ecj.util.ObjectPrefs;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.frame.gis.CoordinateTransform;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Random;
import java.util.UUID;

public class NxtApp extends Application implements Thread.UncaughtExceptionHandler {

    /**
     * Assigned in onCreate, so it and getInstance return null before the platform creates the
     * application.
     */
    public static NxtApp instance;
    public int businessRight;

    public static boolean isReady = true;
    public User currentUser;
    public int markerSize;
    public String clientId;
    private AppStorage config;
    public String companyNo = "";
    public String sessionKey;
    public String filterStartDate;
    public String userName = "";
    /** Folder under CJB_DATA that holds the watermark logo. */
    public String subDirName = "User";

    /**
     * Static paging values shared by every caller: 15 rows per page, first page numbered 0, and
     * 100 per page for syncing.
     */
    public static int pageSize = 15;
    public static int firstPage = 0;
    public static int syncPageSize = 100;
    public int checkOpinionRight = 0;
    public int rightB30 = 0;
    public boolean returnToInventoryList;
    /**
     * Milliseconds at the construction of this object.
     */
    public long timestamp = System.currentTimeMillis();

    public final String mapServiceUrl = "http://203.0.113.10:6080/arcgis/rest/services/linlixianImage_wp/MapServer";

    public int batteryLevel = 100;

    public String listStatus = null;
    public String productName = "Insure";


    public String regionCode;
    public String filterCategories;
    public String filterAddress;
    public String filterEndDate;

    public boolean recordEditable = true;
    public boolean offlineMode = false;

    public boolean exiting = false;

    public String photoItemName = "";
    public String photoTab = "";
    public String protocol = "http";

    public boolean encrypting = true;
    public boolean plainReply = false;
    public boolean gzipParams = false;
    public boolean autoRefresh = true;

    /**
     * Last click accepted by isRapidRepeat; it starts at construction time, so a call within 500
     * ms of that is also rejected.
     */
    public long lastClickTime = System.currentTimeMillis();

    public boolean filtering = false;

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super, so getInstance already works for the rest of setup.
        instance = this;
        Utils.init(this);
        CrashHandler.getInstance().trackActivity(getApplicationContext());
        // config stays null until this line, so getAppConfig returns null before onCreate.
        config = AppStorage.newInstance();
    }

    public static NxtApp getInstance() {
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Forwards every uncaught throwable to the shared CrashHandler.
        CrashHandler.getInstance().uncaughtException(thread, ex);
    }


    /**
     * 保存该手机的ip
     */
    public void saveIp(Context context, String ip) {
        // Stored under the same "IP" key that getServerHost reads.
        ObjectPrefs.putPreference(context, "IP", ip);
    }

    public void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        } else {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // listFiles returns null on an I/O error; that case, like an empty directory, is
                // deleted directly.
                File[] files = file.listFiles();
                if (null == files || files.length == 0) {
                    file.delete();
                } else {
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursively(files[i]);
                    }
                    // The directory goes last because File.delete fails on a directory that still
                    // has entries, so the children are emptied depth first.
                    file.delete();
                }
            }
        }
    }

    public String getDeviceUuid(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice = "null", tmSerial = "null";
        final String androidId;
        try { // SDK 29 and above refuse these ids to the app: they stay "null" as older SDKs give
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
        } catch (SecurityException e) {
        }
        androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The high 64 bits are the hash of the Android id; the low 64 are the device id hash
        // shifted left 32 bits and ORed with the serial hash, so the same three strings always
        // give the same UUID.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }

    public String getImei() {
        TelephonyManager mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String imeiString = null;
        try {
            imeiString = mTm.getDeviceId();
        } catch (SecurityException e) { // refused to the app from SDK 29
        }
        // String concatenation turns a null id into the text "null", so the result is never null.
        return "" + imeiString;
    }

    public String getServerHost(Context context) {

        String inServerIp = "203.0.113.20/ecj";

        // Returns the value saveIp stored under "IP", or the built-in host and path when none was
        // saved.
        return (String) ObjectPrefs.getPreference(context, "IP", inServerIp);
    }

    /**
     * 生成随机数
     */
    public int generateCode() {
        Random random = new Random();
        int randInt = random.nextInt(1000000);
        // nextInt gives 0 to 999999; the modulo folds it to 0 to 900000 and the offset moves it to
        // 100000 to 1000000. For example, 950000 % 900001 = 49999, plus 100000 = 149999.
        randInt = randInt % 900001 + 100000;
        System.out.println(randInt);
        return randInt;
    }

    public boolean isRapidRepeat() {
        long now = System.currentTimeMillis();
        long diff = now - lastClickTime;
        // Only a gap of 1 to 499 ms counts as a repeat; a gap of 0, or a clock that moved
        // backwards, is accepted.
        if (0 < diff && diff < 500) {
            // 在这个时间内是无效的
            return true;
        }
        // Updated only on accepted clicks, so a burst of rapid taps is measured from the first
        // one.
        lastClickTime = now;
        return false;
    }

    /**
     * 度转化为度分秒
     */
    public String toDms(double value) {
        String total;
        // Worked example: 30.75 gives degree 30, tmp 45.0, min 45 and sec 0, so "30°45'0''"; the
        // int casts cut toward zero.
        int degree = (int) value;
        String degUnit = "\u00B0";

        double tmp = (value - degree) * 60;
        int min = (int) tmp;
        String minUnit = "'";

        double sec = (tmp - min) * 60;
        // Seconds keep at most five decimals, with trailing zeros dropped.
        DecimalFormat df = new DecimalFormat("#.#####");
        String secNum = df.format(sec);
        String secUnit = "''";

        total = degree + degUnit + min + minUnit + secNum + secUnit;
        return total;
    }

    // WGS-84 到 GCJ-02 , GCJ-02 到 WGS-84
    public Geometry projectGeometry(Geometry inputGeometry, String originSystem, boolean isInputGeographic) {
        // A null input or origin, an origin other than "WGS-84" or "GCJ-02", and any geometry type
        // other than point, polygon or polyline all end in null.
        if (inputGeometry == null || originSystem == null) {
            return null;
        }
        if (originSystem.equals("WGS-84")) {

            SpatialReference geographicRef = SpatialReference.create(4326); // wgs84
            SpatialReference mercatorRef = SpatialReference.create(3785);

            if (inputGeometry.getType() == Geometry.Type.Point) {
                Point inputPoint = (Point) inputGeometry;
                // The input point is always unprojected from mercatorRef into 4326 before the
                // shift; isInputGeographic only chooses the form of the result.
                Point lonLatPoint = (Point) GeometryEngine.project(inputPoint, mercatorRef, geographicRef);


                double[] loc = null;
                try {
                    // A throwing transform makes this point, and so any shape containing it, come
                    // back as null.
                    loc = CoordinateTransform.inverseTransform(lonLatPoint.getX(), lonLatPoint.getY());
                } catch (Exception ex) {
                    return null;
                }

                // Rounds both coordinates to nine decimals by formatting them and parsing them
                // back.
                DecimalFormat df = new DecimalFormat("#.#########");
                double resultX = Double.parseDouble(df.format(loc[0]));
                double resultY = Double.parseDouble(df.format(loc[1]));

                Point wP = new Point(resultX, resultY);

                if (isInputGeographic) {
                    return wP;
                } else {
                    // When the flag is false, the shifted point is projected back into
                    // mercatorRef.
                    Point merP = (Point) GeometryEngine.project(wP, geographicRef, mercatorRef);
                    return merP;
                }
            } else if (inputGeometry.getType() == Geometry.Type.Polygon) {
                MultiPath parcelPolygon = (MultiPath) inputGeometry;
                Polygon projectedPolygon = new Polygon();
                // Each ring or path starts a path of its own; a vertex that fails to transform
                // fails the whole shape, as it fails a point.
                for (int i = 0; i < parcelPolygon.getPointCount(); i++) {
                    Point vertex = (Point) projectGeometry(parcelPolygon.getPoint(i), "WGS-84", isInputGeographic);
                    if (vertex == null) {
                        return null;
                    }
                    // A vertex starts a new path when its index equals the start of the path it
                    // belongs to; for two rings of four points each, indices 0 and 4 call
                    // startPath and the others call lineTo.
                    if (i == parcelPolygon.getPathStart(parcelPolygon.getPathIndexFromPointIndex(i))) {
                        projectedPolygon.startPath(vertex);
                    } else {
                        projectedPolygon.lineTo(vertex);
                    }
                }
                return projectedPolygon;
            } else if (inputGeometry.getType() == Geometry.Type.Polyline) {
                // Same per-vertex walk as the polygon case, building a Polyline.
                MultiPath parcelPolygon = (MultiPath) inputGeometry;
                Polyline projectedPolygon = new Polyline();
                for (int i = 0; i < parcelPolygon.getPointCount(); i++) {
                    Point vertex = (Point) projectGeometry(parcelPolygon.getPoint(i), "WGS-84", isInputGeographic);
                    if (vertex == null) {
                        return null;
                    }
                    if (i == parcelPolygon.getPathStart(parcelPolygon.getPathIndexFromPointIndex(i))) {
                        projectedPolygon.startPath(vertex);
                    } else {
                        projectedPolygon.lineTo(vertex);
                    }
                }
                return projectedPolygon;
            }
        } else if (originSystem.equals("GCJ-02")) {
            // This branch uses 3857 where the WGS-84 branch uses 3785, calls transform instead of
            // inverseTransform, and skips the nine-decimal rounding.
            SpatialReference geographicRef = SpatialReference.create(4326);
            SpatialReference mercatorRef = SpatialReference.create(3857);

            if (inputGeometry.getType() == Geometry.Type.Point) {
                Point inputPoint = (Point) inputGeometry;
                Point loc = (Point) GeometryEngine.project(inputPoint, mercatorRef, geographicRef);

                double[] correction;
                try {
                    correction = CoordinateTransform.transform(loc.getX(), loc.getY());
                } catch (Exception ex) {
                    return null;
                }
                Point wP = new Point(correction[0], correction[1]);

                if (isInputGeographic) {
                    return wP;
                } else {
                    Point merP = (Point) GeometryEngine.project(wP, geographicRef, mercatorRef);
                    return merP;
                }
            } else if (inputGeometry.getType() == Geometry.Type.Polygon) {
                MultiPath parcelPolygon = (MultiPath) inputGeometry;
                Polygon projectedPolygon = new Polygon();
                for (int i = 0; i < parcelPolygon.getPointCount(); i++) {
                    Point vertex = (Point) projectGeometry(parcelPolygon.getPoint(i), "GCJ-02", isInputGeographic);
                    if (vertex == null) {
                        return null;
                    }
                    if (i == parcelPolygon.getPathStart(parcelPolygon.getPathIndexFromPointIndex(i))) {
                        projectedPolygon.startPath(vertex);
                    } else {
                        projectedPolygon.lineTo(vertex);
                    }
                }
                return projectedPolygon;
            } else if (inputGeometry.getType() == Geometry.Type.Polyline) {
                // Here projectedPolygon names the input and parcelPolygon the output, the reverse
                // of the branches above.
                MultiPath projectedPolygon = (MultiPath) inputGeometry;
                Polyline parcelPolygon = new Polyline();
                for (int i = 0; i < projectedPolygon.getPointCount(); i++) {
                    Point vertex = (Point) projectGeometry(projectedPolygon.getPoint(i), "GCJ-02", isInputGeographic);
                    if (vertex == null) {
                        return null;
                    }
                    if (i == projectedPolygon.getPathStart(projectedPolygon.getPathIndexFromPointIndex(i))) {
                        parcelPolygon.startPath(vertex);
                    } else {
                        parcelPolygon.lineTo(vertex);
                    }
                }
                return parcelPolygon;
            }
        }
        return null;
    }

    /**
     * 根据文字创建drawable
     */
    public Drawable createTextDrawable(String name, Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        TextView textView = new TextView(context);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(16);
        textView.setTextColor(Color.RED);
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.setText(name);
        linearLayout.addView(textView);
        linearLayout.setDrawingCacheEnabled(true);
        // The layout is never attached to a window, so measuring with UNSPECIFIED lets it take the
        // text's natural size and layout applies that size. Without both steps the view has zero
        // size and the drawing cache has nothing to draw.
        linearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        linearLayout.layout(0, 0, linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight());
        linearLayout.buildDrawingCache();
        // The cached bitmap is wrapped as is, giving red, underlined 16sp text sized to fit the
        // name.
        Bitmap bitmapDrawable = linearLayout.getDrawingCache();
        Drawable drawable = new BitmapDrawable(bitmapDrawable);
        return drawable;
    }

    /**
     * 根据文字创建drawable
     */
    public Drawable createColoredTextDrawable(String name, int color, Context context) {
        // Same steps as createTextDrawable, with the text color taken from color and the views
        // built on this application.
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        TextView textView = new TextView(this);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(16);
        textView.setTextColor(color);
        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.setText(name);
        linearLayout.addView(textView);
        linearLayout.setDrawingCacheEnabled(true);
        linearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        linearLayout.layout(0, 0, linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight());
        linearLayout.buildDrawingCache();
        Bitmap bitmapDrawable = linearLayout.getDrawingCache();
        Drawable drawable = new BitmapDrawable(bitmapDrawable);
        return drawable;
    }

    /**
     * 设置密度
     */
    public void setDensityLevel(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        // Maps density to marker size by bands with inclusive upper edges: 160 dpi gives 5, 220
        // gives 10, 320 gives 40, 480 gives 75, and anything above 600 gives 150.
        if (densityDpi <= 180) {
            markerSize = 5;
        } else if (densityDpi > 180 && densityDpi <= 220) {
            markerSize = 10;
        } else if (densityDpi > 220 && densityDpi <= 300) {
            markerSize = 20;
        } else if (densityDpi > 300 && densityDpi <= 450) {
            markerSize = 40;
        } else if (densityDpi > 450 && densityDpi <= 600) {
            markerSize = 75;
        } else {
            markerSize = 150;
        }
    }

    public Point getScreenSize() {
        // Return the width and heights
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        // Returns the geometry library's Point carrying pixels, with width as X and height as Y.
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * The id of this install, sent as the "ClientId" header; made once and kept in the preferences.
     */
    public String loadClientId(Context context) {
        String clientId = (String) ObjectPrefs.getPreference(context, "ClientId", "");
        // An empty stored value, including the empty default on a first run, triggers a new random
        // UUID that is saved and reused from then on. The result is returned without touching the
        // clientId field.
        if (clientId.length() == 0) {
            clientId = UUID.randomUUID().toString();
            ObjectPrefs.putPreference(context, "ClientId", clientId);
        }
        return clientId;
    }

    public AppStorage getAppConfig() {
        return config;
    }

}
