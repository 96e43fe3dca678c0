/*
 * Converts longitude/latitude pairs between coordinate systems. transform adds an offset built
 * from transformLatitude and transformLongitude, inverseTransform undoes it by repeated forward
 * calls, and bdDecrypt removes a separate offset of its own. isOutOfChina gates transform, which
 * returns null outside a fixed box, so callers of transform and inverseTransform must handle that.
 * Returned arrays hold longitude at index 0 and latitude at index 1.
 */
package com.frame.gis;

/*
 *
 * 坐标转换
 *
 */

public class CoordinateTransform {
    public static double PI = 3.1415926535897932384626;
    public static double semiMajorAxis = 6378245.0f;
    public static double eccentricitySquared = 0.00669342162296594323;

    /**
     * 二转角坐标转成地球坐标（迭代求 transform 的逆）
     */
    public static double[] inverseTransform(double wgsLng, double wgsLat) {

        // Fixed-point search: start from the target point, apply transform, and shift the guess by
        // the difference. It stops once the error is within 1e-14 in longitude and 1e-15 in
        // latitude, or after 51 passes; the last guess is returned even without convergence. A
        // guess outside the isOutOfChina box makes transform return null, so temp[1] throws
        // NullPointerException.
        double mgsLat = wgsLat;
        double mgsLng = wgsLng;
        int iteration = 0;
        while (iteration <= 50) {
            double[] temp = transform(mgsLng, mgsLat);
            double wgsLatTemp = temp[1];
            double wgsLngTemp = temp[0];
            double offsetLat = wgsLatTemp - wgsLat;
            double offsetLng = wgsLngTemp - wgsLng;
            if (Math.abs(offsetLng) < 1.0E-014 && Math.abs(offsetLat) < 1.0E-015)
                break;
            mgsLng -= offsetLng;
            mgsLat -= offsetLat;
            iteration++;
        }
        double[] result = new double[2];
        result[0] = mgsLng;
        result[1] = mgsLat;
        return result;
    }

    /**
     * 地球坐标转二转角坐标，国外坐标返回 null
     */
    public static double[] transform(double lng, double lat) {
        if (isOutOfChina(lat, lng)) {
            return null;
        }

        // Both polynomials take coordinates relative to longitude 105 and latitude 35, e.g. (116,
        // 40) feeds in (11, 5).
        double lngOffset = transformLongitude(lng - 105.0f, lat - 35.0f);
        double latOffset = transformLatitude(lng - 105.0f, lat - 35.0f);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // magic is 1 - e² sin²(lat). Latitude is divided by the meridian radius a(1-e²)/magic^1.5
        // and longitude by the parallel radius a·cos(lat)/sqrt(magic), turning polynomial values
        // into degree offsets.
        latOffset = (latOffset * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * PI);
        lngOffset = (lngOffset * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * PI);
        double mgsLat = lat + latOffset;
        double mgsLng = lng + lngOffset;
        double[] location = new double[2];
        location[0] = mgsLng;
        location[1] = mgsLat;
        return location;
    }

    /**
     * 纬度转换
     */
    public static double transformLatitude(double lng, double lat) {
        double var = 2.0f * lng - 100.0f + 3.0f * lat + 0.2 * lat * lat + 0.1 * lng * lat + 0.2 * Math.sqrt(Math.abs(lng));
        var += (20.0f * Math.sin(6.0f * lng * PI) + 20.0f * Math.sin(2.0f * lng * PI)) * 2.0f / 3.0f;
        var += (20.0f * Math.sin(lat * PI) + 40.0f * Math.sin(lat / 3.0f * PI)) * 2.0f / 3.0f;
        var += (160.0f * Math.sin(lat / 12.0f * PI) + 320 * Math.sin(lat * PI / 30.0f)) * 2.0f / 3.0f;
        return var;
    }

    /**
     * 经度转换
     */
    public static double transformLongitude(double lng, double lat) {
        double var = 300.0f + lng + 2.0f * lat + 0.1 * lng * lng + 0.1 * lng * lat + 0.1 * Math.sqrt(Math.abs(lng));
        var += (20.0f * Math.sin(6.0f * lng * PI) + 20.0f * Math.sin(2.0f * lng * PI)) * 2.0f / 3.0f;
        var += (20.0f * Math.sin(lng * PI) + 40.0f * Math.sin(lng / 3.0f * PI)) * 2.0f / 3.0f;
        var += (150.0f * Math.sin(lng / 12.0f * PI) + 300.0f * Math.sin(lng / 30.0f * PI)) * 2.0f / 3.0f;
        return var;
    }

    /**
     * 百度坐标系 (BD-09) 坐标去偏移，返回 {经度, 纬度}
     */
    public static double[] bdDecrypt(double bd_lat, double bd_lon) {
        // Parameters come latitude first, yet the result is {longitude, latitude}. Fixed shifts
        // are subtracted from each axis, the point becomes a radius and angle each nudged by a
        // small sine or cosine term, then it is turned back into x/y.
        double X_PI = bd_lat * bd_lon / 180.0;
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double gg_lon = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        return new double[]{gg_lon, gg_lat};
    }

    /**
     * 判断坐标点是否在国外
     */
    public static boolean isOutOfChina(double lat, double lng) {
        // Bounds are inclusive, so a point exactly on an edge counts as inside.
        if (lng < 72.004 || lng > 137.8347) {
            return true;
        } else if (lat < 0.8293 || lat > 55.8271) {
            return true;
        }
        return false;
    }
}
