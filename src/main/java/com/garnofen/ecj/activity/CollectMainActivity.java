/*
 * Is the main screen: it adds a policy list and a survey list to one container, and a radio group
 * shows one and hides the other. Each tab's button is visible only when the user's businessRight
 * allows that list. While the screen lives, it is registered on the EventBus, has location
 * tracking started and keeps UploadCenterService bound; onDestroy unbinds and unregisters. Its
 * buttons open the history search, the shape search and the inventory list, and a
 * ResposeErrorEvent shows a modal message dialog.
 */
package com.garnofen.ecj.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garnofen.ecj.R;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.collect.InsureListFragment;
import com.garnofen.ecj.collect.SurveyListFragment;
import com.garnofen.ecj.dialog.DialogHelper;
import com.garnofen.ecj.event.ResposeErrorEvent;
import com.garnofen.ecj.search.SearchPolicyActivity;
import com.garnofen.ecj.framework.base.BaseWorkerFragmentActivity;
import com.garnofen.ecj.service.UploadCenterService;
import com.garnofen.ecj.util.LocationHelper;

import de.greenrobot.event.EventBus;

/**
 * The main screen that login opens: the policy list (right B10) and the survey list (right B20).
 */
public class CollectMainActivity extends BaseWorkerFragmentActivity {

	private Fragment insureFragment;
	private Fragment surveyFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_collect_main);
		// businessRight: 1 = B10 and B20, 2 = B10 only, 3 = B20 only
		boolean insure = NxtApp.instance.businessRight != 3;
		boolean survey = NxtApp.instance.businessRight != 2;
		insureFragment = new InsureListFragment();
		surveyFragment = new SurveyListFragment();
		// Both lists are added up front, so the tab listener only needs show and hide; commitNow
		// makes them exist before the first check below.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fl_content_main, insureFragment)
				.add(R.id.fl_content_main, surveyFragment)
				.commitNow();
		findViewById(R.id.rb_insure_main).setVisibility(insure ? View.VISIBLE : View.GONE);
		findViewById(R.id.rb_survey_main).setVisibility(survey ? View.VISIBLE : View.GONE);
		RadioGroup modules = (RadioGroup) findViewById(R.id.rg_module_main);
		modules.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				boolean showInsure = checkedId == R.id.rb_insure_main;
				getSupportFragmentManager().beginTransaction()
						.show(showInsure ? insureFragment : surveyFragment)
						.hide(showInsure ? surveyFragment : insureFragment)
						.commitNow();
			}
		});
		// Checking a tab fires the listener, which shows that list. The policy list is chosen
		// unless the user holds only the survey right.
		modules.check(insure ? R.id.rb_insure_main : R.id.rb_survey_main);
		EventBus.getDefault().register(this);
		LocationHelper.startTracking(this);
		bindService(new Intent(this, UploadCenterService.class), uploadConnection, BIND_AUTO_CREATE);
	}

	/** The upload service lives while the main screen is bound to it; it is told its work by events. */
	private final ServiceConnection uploadConnection = new ServiceConnection() {
		// Both callbacks are empty, since no use is made of the binder.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onDestroy() {
		unbindService(uploadConnection);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void onHistoryInsure(View v) {
		SearchPolicyActivity.start(this, "Insure");
	}

	public void onHistorySurvey(View v) {
		SearchPolicyActivity.start(this, "Survey");
	}

	public void onShapeSearch(View v) {
		startActivity(new Intent(this, SearchShapeActivity.class));
	}

	public void onInventory(View v) {
		startActivity(new Intent(this, InventoryListActivity.class));
	}

	/**
	 * EventBus calls this on the main thread because of its onEventMainThread name. The dialog
	 * shows the code and message with a single OK button and cannot be cancelled from outside;
	 * code 300 also sends the user back to login and closes this screen.
	 */
	public void onEventMainThread(final ResposeErrorEvent event) {
		final DialogHelper helper = new DialogHelper(this);
		View layout = getLayoutInflater().inflate(R.layout.dialog_login_msg, null);
		((TextView) layout.findViewById(R.id.tv_content)).setText("  信息代码(" + event.getCode() + ")：" + event.getMsg());
		layout.findViewById(R.id.btn_left).setVisibility(View.GONE);
		TextView ok = (TextView) layout.findViewById(R.id.btn_right);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.dismissDialog();
				if (event.getCode() == 300) {
					startActivity(new Intent(CollectMainActivity.this, LoginActivity.class));
					finish();
				}
			}
		});
		helper.showDialog(layout, 0, 0.8);
		helper.disableOutsideCancel();
	}
}
