/*
 * Shows where a photo was taken: reads the longitude and latitude extras, looks up the area
 * holding that point, and shows both coordinates in degrees, minutes and seconds with the place
 * name below them.
 */
package com.garnofen.ecj.tool;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.garnofen.ecj.R;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.dao.GeoSearchDao;
import com.garnofen.ecj.db.entity.GeoSearch;
import com.garnofen.ecj.framework.base.BaseWorkerFragmentActivity;

import java.util.List;

/**
 * Where a photo was taken (extras mPhotoLocationX / mPhotoLocationY, WGS84 degrees): the
 * position and the village that holds it.
 */
public class ShowPhotoLocationActivity extends BaseWorkerFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects a window feature requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_photo_location);
		double x = getIntent().getDoubleExtra("mPhotoLocationX", 0);
		double y = getIntent().getDoubleExtra("mPhotoLocationY", 0);
		String place = "";
		List<GeoSearch> found = new GeoSearchDao().findByPoint(x, y);
		// With no match, place stays empty and only the coordinates line shows; only the first
		// match is used.
		if (found != null && found.size() > 0) {
			place = found.get(0).getCOUNTYMC() + found.get(0).getTOWNMC() + found.get(0).getXZQMC();
		}
		((TextView) findViewById(R.id.tv_location_photo)).setText(
				"E:" + NxtApp.instance.toDms(x) + " N:" + NxtApp.instance.toDms(y) + "\n" + place);
	}
}
