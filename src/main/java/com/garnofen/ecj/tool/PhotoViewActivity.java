/*
 * Pages through a list of photo records and shows each as a zoomable image decoded from its
 * preview file. It opens on the page given by the position extra, which defaults to 0.
 */
package com.garnofen.ecj.tool;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.garnofen.ecj.R;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.entity.PhotoFile;
import com.garnofen.ecj.framework.base.BaseWorkerFragmentActivity;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * A record's photos one a page (extra "imagePath"), opened at "position".
 */
public class PhotoViewActivity extends BaseWorkerFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo_view);
		final List<PhotoFile> photos = (List<PhotoFile>) getIntent().getSerializableExtra("imagePath");
		ViewPager pager = (ViewPager) findViewById(R.id.vp_photo_view);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return photos.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so an identity comparison is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PhotoView view = new PhotoView(container.getContext());
				// Reads the file at the storage root plus the record's file_path with .preview
				// appended. If that file is missing or cannot be decoded, decodeFile returns null
				// and the page stays blank.
				File file = new File(NxtApp.getInstance().getAppConfig().getStorageRoot(), photos.get(position).getFile_path() + ".preview");
				// The bitmap is decoded again each time the pager creates this page; nothing is
				// cached.
				view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
