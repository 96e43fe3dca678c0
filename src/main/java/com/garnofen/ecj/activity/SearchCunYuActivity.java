/*
 * Lets the user pick a village, either by typing a name or by the current location, and returns
 * the choice as the "geo" extra with RESULT_OK. Each search runs as a VillageSearchTask on the
 * thread pool and queries GeoSearchDao. The searchTask field allows only one task at a time. When
 * a task ends, it copies its rows into the list that backs the adapter.
 */
package com.garnofen.ecj.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garnofen.ecj.R;
import com.garnofen.ecj.adapter.GeoSearchAdapter;
import com.garnofen.ecj.db.dao.GeoSearchDao;
import com.garnofen.ecj.db.entity.GeoSearch;
import com.garnofen.ecj.model.CommonEntity;

import java.util.ArrayList;
import java.util.List;

public class SearchCunYuActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener, GeoSearchAdapter.GeoSelectListener {

    private RecyclerView recyclerView;
    private GeoSearchAdapter adapter;
    /**
     * This list is shared with the adapter. It is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<GeoSearch> results = new ArrayList<>();
    private EditText searchEdit;
    private ImageButton clearButton;

    /**
     * The field is non-null while a task runs, which blocks a second start. showResults and
     * onCancelled set it back to null.
     */
    private VillageSearchTask searchTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cunyu_search);

        recyclerView = (RecyclerView) findViewById(R.id.list_insure_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new GeoSearchAdapter(results);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);

        searchEdit = (EditText) findViewById(R.id.edt_search);
        searchEdit.addTextChangedListener(this);
        clearButton = (ImageButton) findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(this);

        setupViews();
    }

    private void setupViews() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (clearButton == view) {
            searchEdit.setText("");
        }
    }

    public void onLocation(View view) {
        // Longitude and latitude both 0 are taken to mean there is no location fix yet.
        if (CommonEntity.mLocationEntity.getLongitude() == 0 && CommonEntity.mLocationEntity.getLatitude() == 0) {
            Toast.makeText(this, "定位失败，请稍后重试！", Toast.LENGTH_SHORT).show();
            return;
        }
        // A location tap made while any search is running is ignored.
        if (searchTask == null) {
            searchTask = new VillageSearchTask(true);
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // A search needs at least two characters; keystrokes made while a search runs are searched
        // when it finishes.
        if (charSequence.length() > 1 && searchTask == null) {
            searchTask = new VillageSearchTask(charSequence.toString());
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            clearButton.setVisibility(View.VISIBLE);
        } else if (charSequence.length() == 0) {
            results.clear();
            adapter.notifyDataSetChanged();
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGeoSelected(GeoSearch geo) {
        setResult(RESULT_OK, new Intent().putExtra("geo", geo));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchTask != null) {
            // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so no results
            // are written after destroy.
            searchTask.cancel(true);
        }
    }


    /**
     * Holds either location mode or a keyword. The location-only constructor leaves the keyword
     * null.
     */
    class VillageSearchTask extends AsyncTask<String, Void, List<GeoSearch>> {
        private boolean useLocation = false;
        private String keyword;

        public VillageSearchTask(boolean useLocation, String keyword) {
            this.useLocation = useLocation;
            this.keyword = keyword;
        }
        public VillageSearchTask(String keyword) {
            this(false, keyword);
        }
        public VillageSearchTask(boolean useLocation) {
            this(useLocation, null);
        }

        /**
         * Location mode queries by the current point. Otherwise a blank or null keyword lists all
         * districts, and any other keyword is trimmed first, so " ab " searches "ab".
         */
        protected List<GeoSearch> searchVillages(String... strings) {
            List<GeoSearch> objs;
            GeoSearchDao dao = new GeoSearchDao();
            if (useLocation) {
                objs = dao.findByPoint(CommonEntity.mLocationEntity.getLongitude(), CommonEntity.mLocationEntity.getLatitude());
            } else {
                if (keyword == null || keyword.trim().length() == 0) {
                    objs = dao.listDistricts();
                } else {
                    objs = dao.searchDistricts(keyword.trim());
                }
            }
            return objs;
        }

        protected void showResults(List<GeoSearch> geoSearches) {
            super.onPostExecute(geoSearches);
            // The field is cleared before the text check, so the onTextChanged call below is
            // allowed to start a new task.
            searchTask = null;
            String text = searchEdit.getText().toString();
            // Suppose a task for "ab" finishes while the field holds "abc". Its rows are dropped
            // and a search for "abc" starts. Location results skip this check.
            if (!useLocation && text.length() > 1 && !text.equals(keyword)) {
                onTextChanged(text, 0, 0, text.length());
                return;
            }

            if (geoSearches != null && geoSearches.size() > 0) {
                results.clear();
                results.addAll(geoSearches);
                adapter.notifyDataSetChanged();
            } else {
                // A null or empty result keeps the previous rows on screen and only shows a toast.
                Toast.makeText(SearchCunYuActivity.this, "无数据", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            searchTask = null;
        }

        @Override
        protected List<GeoSearch> doInBackground(String... strings) {
            return searchVillages(strings);
        }

        @Override
        protected void onPostExecute(List<GeoSearch> geoSearches) {
            showResults(geoSearches);
        }
    }
}
