/*
 * Lists the bills of a shape search, passed as a SearchPlyBean in the "list" extra, and handles a
 * tapped bill through the adapter's click listener. A bill without graph data only gets a toast.
 * Otherwise its shapes are fetched by InsBillId on a background thread, and an OK reply with a
 * bean has the bean posted on the EventBus and closes the screen with result code 100. The back
 * arrow closes the screen with no result set.
 */
package com.garnofen.ecj.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garnofen.ecj.R;
import com.garnofen.ecj.adapter.ShapeSearchAdapter;
import com.garnofen.ecj.event.BillsEvent;
import com.garnofen.ecj.event.SearchPlyBean;
import com.garnofen.ecj.framework.base.BaseWorkerFragmentActivity;
import com.garnofen.ecj.protocol.SearchHistoryShapeTask;

import java.util.Hashtable;

import de.greenrobot.event.EventBus;

/**
 * The bills a shape search found. Confirming one with shapes loads them (getHistoryShapeVer02),
 * posts them (HisShapeResponse) for the map and ends with result 100.
 */
public class SearchShapeResultActivity extends BaseWorkerFragmentActivity implements ShapeSearchAdapter.ShapeSearchClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shape_search_result);
		((TextView) findViewById(R.id.tv_centre)).setText(R.string.toolbar_shape_search);
		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		SearchPlyBean found = getIntent().getParcelableExtra("list");
		RecyclerView list = (RecyclerView) findViewById(R.id.rv_shape_result);
		list.setLayoutManager(new LinearLayoutManager(this));
		ShapeSearchAdapter adapter = new ShapeSearchAdapter(found.getBills());
		adapter.setListener(this);
		list.setAdapter(adapter);
	}

	@Override
	public void onItemClick(final BillsEvent bill) {
		if (!bill.isHasGraph()) {
			Toast.makeText(this, "该保单没有地块", Toast.LENGTH_SHORT).show();
			return;
		}
		// THREAD_POOL_EXECUTOR lets this request run beside other tasks instead of waiting in the
		// serial queue.
		new AsyncTask<Void, Void, SearchHistoryShapeTask.CommonResponse>() {
			@Override
			protected SearchHistoryShapeTask.CommonResponse doInBackground(Void... voids) {
				Hashtable<String, Object> params = new Hashtable<>();
				params.put("InsBillId", bill.getInsBillId());
				try {
					// Any exception becomes null, so onPostExecute can tell a failed request from
					// one the server refused.
					return new SearchHistoryShapeTask().execute(params, SearchShapeResultActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(SearchHistoryShapeTask.CommonResponse response) {
				if (response != null && response.isOk() && response.bean != null) {
					EventBus.getDefault().post(response.bean);
					setResult(100);
					finish();
				} else {
					// A null response means the request threw. Otherwise the server's message is
					// shown, also when the reply is OK but carries no bean.
					Toast.makeText(SearchShapeResultActivity.this, response == null ? "数据获取失败" : response.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
