/*
 * Shared static state and constants for the app. It holds two mutable activity lists, the app type
 * code, the business type codes (policy 1, survey 2), the category and photo-item type codes, two
 * fixed labels and one shared date-time formatter.
 */
package com.garnofen.ecj.common;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CommonData {
    public static List<Activity> activeActivities = new ArrayList<>();
    public static List<Activity> closedActivities = new ArrayList<>();

    public static String appType ="1";
    public static int bizTypePolicy = 1;
    public static int bizTypeSurvey = 2;
    public static String industryLivestock = "养殖业";
    public static String typeCategory = "1";
    public static String typePhotoItem = "2";
    public static String boundaryMap = "四至图";


    public static SimpleDateFormat DATE_FORMAT =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
