/*
 * Fetches a place description for one coordinate pair off the main thread and appends it to a
 * TextView. doInBackground sends the pair to VillageLocationTask, and onPostExecute adds a labeled
 * line holding either the location or a failure message.
 */
package com.garnofen.ecj.collect;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.protocol.VillageLocationTask;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class LocationTextTask extends AsyncTask<Void, Void, VillageLocationTask.CommonResponse> {

    private double[] coordinates;

    /**
     * Weak so a pending lookup does not keep the view alive; if it has been collected, nothing is
     * appended.
     */
    private WeakReference<TextView> textViewRef;

    /**
     * The application context outlives the screen, so holding it does not pin the view's activity.
     */
    private Context appContext;

    public LocationTextTask(double[] coordinates, TextView textView) {
        this.coordinates = coordinates;
        this.textViewRef = new WeakReference<>(textView);
        this.appContext = textView.getContext().getApplicationContext();
    }

    @Override
    protected VillageLocationTask.CommonResponse doInBackground(Void... params) {
        if (isCancelled()) {
            return null;
        }

        Hashtable<String, Object> values = new Hashtable<>();
        // Needs at least two entries: index 0 is sent as x and index 1 as y.
        values.put("x", coordinates[0]);
        values.put("y", coordinates[1]);
        VillageLocationTask locationTask = new VillageLocationTask();
        try {
            return locationTask.execute(values, appContext);
        } catch (RxAppException e) {
            // A failed request falls through to null, which onPostExecute shows as the failure
            // line.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(VillageLocationTask.CommonResponse response) {
        super.onPostExecute(response);
        if (isCancelled()) {
            return;
        }

        TextView textView = textViewRef.get();
        if (response != null && response.isOk()) {
            String location = response.villageInfo.getLocation();
            // An OK response with a null or empty location appends nothing at all.
            if (textView != null && !TextUtils.isEmpty(location)) {
                textView.append("\n");
                textView.append("地点：");
                textView.append(location);
            }
        } else if (textView != null) {
            textView.append("\n");
            textView.append("地点：");
            textView.append("位置信息获取失败");
        }
    }
}
