/*
 * Hosts three pages of one record (the text details, the photos and the shape map) behind a radio
 * group of tabs. The title reads 承保 when the product is "Insure" and 查勘 otherwise. The pages and
 * tab ids are parallel arrays, so the i-th tab shows the i-th page.
 */
package com.garnofen.ecj.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garnofen.ecj.R;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.collect.CollectDetailFragment;
import com.garnofen.ecj.collect.PhotoPagerFragment;
import com.garnofen.ecj.collect.ShapeMapFragment;
import com.garnofen.ecj.framework.base.BaseWorkerFragmentActivity;

/**
 * The record screen: CommonEntity's record of NxtApp.productName, editable when
 * NxtApp.recordEditable, one tab a page.
 */
public class CollectDetailActivity extends BaseWorkerFragmentActivity {

	private final Fragment[] pages = {new CollectDetailFragment(), new PhotoPagerFragment(), new ShapeMapFragment()};
	private final int[] tabs = {R.id.rb_text_detail, R.id.rb_photo_detail, R.id.rb_map_detail};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_collect_detail);
		((TextView) findViewById(R.id.tv_title_detail)).setText("Insure".equals(NxtApp.instance.productName) ? "承保" : "查勘");
		RadioGroup group = (RadioGroup) findViewById(R.id.rg_tab_detail);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showPage(checkedId);
			}
		});
		// Checking the first tab fires the listener, which adds and shows the details page; the
		// other pages are added only when their tab is first chosen.
		group.check(R.id.rb_text_detail);
	}

	/** Adds a page the first time its tab is chosen, then shows it and hides the others. */
	private void showPage(int tabId) {
		android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == tabId) {
				if (!pages[i].isAdded()) {
					transaction.add(R.id.fl_content_detail, pages[i]);
				}
				transaction.show(pages[i]);
			} else if (pages[i].isAdded()) {
				transaction.hide(pages[i]);
			}
		}
		// commitNow applies the change at once, so isAdded is already up to date for the next tab
		// switch.
		transaction.commitNow();
	}
}
