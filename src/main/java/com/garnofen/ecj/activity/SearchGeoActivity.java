/*
 * Lets the user pick a county, town or village, as set by the GeoType in the "enum" extra, under
 * the parent region in the "code" extra. A full list for that level loads at start. Typing two or
 * more characters runs a keyword search, and clearing the text reloads the full list. Each query
 * runs as a GeoSearchTask. A tapped row, or a new GeoSearch holding only the typed name, is
 * returned as "geo" with RESULT_OK.
 */
package com.garnofen.ecj.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.garnofen.ecj.R;
import com.garnofen.ecj.adapter.GeoResultAdapter;
import com.garnofen.ecj.adapter.GeoType;
import com.garnofen.ecj.db.dao.GeoSearchDao;
import com.garnofen.ecj.db.entity.GeoSearch;

import java.util.ArrayList;
import java.util.List;

public class SearchGeoActivity extends AppCompatActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The level picks the toolbar title, the DAO query and the name field the OK button fills.
     */
    private GeoType level;
    /**
     * This is the parent region's code. TOWN and VILLAGE queries run only when it is present;
     * otherwise they return null and the list stays as it was.
     */
    private String code;

    private List<GeoSearch> results;
    private EditText searchEdit;
    private GeoResultAdapter adapter;
    private ListView listView;
    private Button okButton;

    private GeoSearchTask searchTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_geo);

        level = (GeoType) getIntent().getSerializableExtra("enum");
        code = getIntent().getStringExtra("code");

        setupToolbar();
        bindViews();
        loadInitial();
    }

    private void bindViews() {
        listView = (ListView) findViewById(R.id.lv_geo_search);
        listView.setOnItemClickListener(this);
        searchEdit = (EditText) findViewById(R.id.edt_search);
        searchEdit.addTextChangedListener(this);
        okButton = (Button) findViewById(R.id.btn_ok_search);
        okButton.setOnClickListener(this);
		if (GeoType.VILLAGE == level) {
			okButton.setVisibility(View.VISIBLE);
		}
        // The button is shown at every level, whatever the check above gives.
        okButton.setVisibility(View.VISIBLE);

    }

    private void loadInitial() {
        results = new ArrayList<>();
        adapter =new GeoResultAdapter(results, level);
        listView.setAdapter(adapter);

        // A null keyword lists every entry for the level under the given code.
        if (searchTask == null) {
            searchTask = new GeoSearchTask(null);
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void setupToolbar() {
        // Set up the toolbar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Only these three levels set a title.
        switch (level) {
            case CITY:
                toolbar.setTitle("区县选择");
                break;
            case TOWN:
                toolbar.setTitle("乡镇选择");
                break;
            case VILLAGE:
                toolbar.setTitle("村选择");
                break;
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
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
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Keystrokes made while a task runs start nothing, and the text is not rechecked when that
        // task ends.
        if (charSequence.length() > 1 && searchTask == null) {
            searchTask = new GeoSearchTask(charSequence.toString());
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (charSequence.length() == 0) {
            searchTask = new GeoSearchTask(null);
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list the adapter shows.
        GeoSearch geo = results.get(position);
        setResult(RESULT_OK, new Intent().putExtra("geo", geo));
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the name field for the current level is set. For example, at TOWN with "X" typed,
        // only TOWNMC is "X".
        if (okButton == view && !TextUtils.isEmpty(searchEdit.getText())) {
            GeoSearch geo = new GeoSearch();
            if (GeoType.CITY == level) {
                geo.setCOUNTYMC(searchEdit.getText().toString());
            } else if (GeoType.TOWN == level) {
                geo.setTOWNMC(searchEdit.getText().toString());
            } else if (GeoType.VILLAGE == level) {
                geo.setXZQMC(searchEdit.getText().toString());
            }
            setResult(RESULT_OK, new Intent().putExtra("geo", geo));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchTask != null) {
            // Cancelling routes the task to onCancelled, so the list is not updated after destroy.
            searchTask.cancel(true);
        }
    }


    class GeoSearchTask extends AsyncTask<Void, Void, List<GeoSearch>> {
        private String keyword;

        public GeoSearchTask(String keyword) {
            this.keyword = keyword;
        }

        /**
         * CITY needs no code. TOWN with keyword " ab " and code "c" calls searchTowns("ab", "c").
         * TOWN or VILLAGE with a null code falls through to return null.
         */
        protected List<GeoSearch> queryRegions(Void... voids) {
            GeoSearchDao dao = new GeoSearchDao();
            switch (level) {
                case CITY:
                    if (keyword != null && keyword.trim().length() != 0) {
                        return dao.searchCounties(this.keyword.trim());
                    } else {
                        return dao.listCounties();
                    }
                case TOWN:
                    if (keyword != null && keyword.trim().length() != 0) {
                        if (code != null) {
                            return dao.searchTowns(this.keyword.trim(), code);
                        }
                    } else {
                        if (code != null) {
                            return dao.listTownsByCounty(code);
                        }
                    }
                    break;
                case VILLAGE:
                    if (keyword != null && keyword.trim().length() != 0) {
                        if (code != null) {
                            return dao.searchDistrictsByTown(this.keyword.trim(), code);
                        }
                    } else {
                        if (code != null) {
                            return dao.listDistrictsByTown(code);
                        }
                    }
                    break;
            }
            return null;
        }

        protected void showResults(List<GeoSearch> objs) {
            super.onPostExecute(objs);
            searchTask = null;

            // A null or empty result leaves the previous rows shown, so a search with no match
            // keeps the old list.
            if (objs != null && objs.size() > 0) {
                results.clear();
                results.addAll(objs);
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Clearing the field lets the next text change start a task.
            searchTask = null;
        }


        @Override
        protected List<GeoSearch> doInBackground(Void... voids) {
            return queryRegions(voids);
        }

        @Override
        protected void onPostExecute(List<GeoSearch> geoSearches) {
            showResults(geoSearches);
        }
    }
}
