/*
 * Collects search criteria for policies and sends them as a Hashtable to SearchPlyTask on a
 * background task. The criteria are a district, town and village picked through SearchGeoActivity,
 * an insurance type picked from two nested lists read through CategoryDao, a year, and free-text
 * fields. When bills come back, the result screen opens with request code 1001, and a result code
 * 100 from it closes this screen with the same code. The geoType field carries the level being
 * picked from onClick to onActivityResult, and countyCode and townCode carry the picked places
 * into onSearch. The launching intent can supply a type code and name, a policy mode and an
 * earlier place selection.
 */
package com.garnofen.ecj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.garnofen.ecj.R;
import com.garnofen.ecj.adapter.GeoType;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.dao.CategoryDao;
import com.garnofen.ecj.db.entity.GeoSearch;
import com.garnofen.ecj.dialog.DialogHelper;
import com.garnofen.ecj.event.SearchPlyBean;
import com.garnofen.ecj.event.SearchShapeEvent;
import com.garnofen.ecj.framework.base.RxAppException;
import com.garnofen.ecj.protocol.SearchPlyTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

/*
查询按照图形数据查询
 */
public class SearchShapeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set just before each place pick, so onActivityResult knows whether the returned place is a
     * district, a town or a village.
     */
    private GeoType geoType;
    /**
     * Dialog levels. Picking a level-one type reopens the dialog at level two with that type's
     * subtypes.
     */
    private final int typeLevelOne = 1;
    private final int typeLevelTwo = 2;

    private Button cityButton;
    private Button townButton;
    private Button villageButton;
    private Button insuranceTypeButton;
    private Button yearButton;
    private EditText insBillNoEdit;
    private EditText organizationEdit;
    private EditText nameEdit;
    /**
     * Filled once by initYearOptions and offered by the year dialog.
     */
    List<Integer> years;
    private List<String> insuranceTypes = new ArrayList<>();
    private List<String> subTypes = new ArrayList<>();
    //上级保险类型code
    private String insuranceTypeParentCode;
    //子级保险类型code
    private String insuranceTypeCode;
    /**
     * District and town codes sent with the search. The village is sent by its displayed name, so
     * no village code is kept.
     */
    private String countyCode;
    private String townCode;

    /**
     * Read from the intent and only forwarded to the result screen.
     */
    private String policyMode;
    private String categoryName;

    private PlySearchTask searchTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shape_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (NxtApp.instance.productName.equals("Insure")) {
            toolbar.setTitle(getString(R.string.toolbar_shape_search));
        } else {
            toolbar.setTitle("\u627f\u4fdd\u5730\u5757\u6d4f\u89c8");
        }
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Read before bindViews, which labels the type button from categoryName. A code given here
        // lets a search run without opening the type dialog.
        policyMode = getIntent().getStringExtra("policyMode");
        categoryName = getIntent().getStringExtra("CategoryItemName");
        insuranceTypeCode = getIntent().getStringExtra("CategoryItemCode");

        bindViews();
        // Both calls run after bindViews because they write to button texts.
        restoreFromEvent();
        initYearOptions();
    }

    private void restoreFromEvent() {
        CategoryDao categoryDao = new CategoryDao(this);
        // Top-level type names are the ones stored under parent "0".
        insuranceTypes = categoryDao.findNamesByParent("0", typeLevelOne);

        // A place selection passed in the intent refills the three place buttons and the district
        // and town codes. The village stays as button text only.
        SearchShapeEvent recoveryEvent = getIntent().getParcelableExtra("event");
        if (recoveryEvent != null) {
            cityButton.setText(recoveryEvent.getCountyName());
            townButton.setText(recoveryEvent.getTownName());
            villageButton.setText(recoveryEvent.getVillageName());

            countyCode = recoveryEvent.getCountyCode();
            townCode = recoveryEvent.getTownCode();
        }
    }

    private void bindViews() {
        cityButton = (Button) findViewById(R.id.btn_city_land);
        cityButton.setOnClickListener(this);
        townButton = (Button) findViewById(R.id.btn_town_land);
        townButton.setOnClickListener(this);
        villageButton = (Button) findViewById(R.id.btn_village_land);
        villageButton.setOnClickListener(this);

        insuranceTypeButton = (Button) findViewById(R.id.sp_insurance_type_collect);
        insuranceTypeButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(categoryName)) {
            insuranceTypeButton.setText(categoryName);
        }

        insBillNoEdit = (EditText) findViewById(R.id.et_InsBillNo_search);

        yearButton = (Button) findViewById(R.id.btn_year_search);
        yearButton.setOnClickListener(this);
        organizationEdit = (EditText) findViewById(R.id.et_organization_search);
        nameEdit = (EditText) findViewById(R.id.et_name_search);
    }

    private void initYearOptions() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Offers every year from 2015 through the current one and preselects the year before the
        // current one. For example, three years after 2015, counts is 3 and becomes 4, so the list
        // holds four years. In 2015 or earlier counts is at most 0, so the list holds only 2015,
        // which is also shown.
        int counts = currentYear - 2015;
        if (counts > 0) {
            counts++;
            years = new ArrayList<>();
            for (int i = 0; i < counts; i++) {
                years.add(2015 + i);
            }
            int lastYear = currentYear - 1;
            yearButton.setText(String.valueOf(lastYear));
        } else {
            years = new ArrayList<>();
            years.add(2015);
            yearButton.setText(String.valueOf(2015));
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

    public void onSearch(View view) {
        // Checks run in order. A typed bill number is always added. An insurance type is then
        // required, and then a year. Only when both are present are the other fields added and a
        // task started. Empty fields are left out of the table rather than sent empty.
        Hashtable<String, Object> queryParams = new Hashtable<String, Object>();
        String insBillNo = insBillNoEdit.getText().toString();
        if (!TextUtils.isEmpty(insBillNo))
            queryParams.put("InsBillNo", insBillNo);
        if (!TextUtils.isEmpty(insuranceTypeCode)) {
            queryParams.put("InsTypeCode", insuranceTypeCode);

            String applyUserName = nameEdit.getText().toString();
            if (!TextUtils.isEmpty(applyUserName))
                queryParams.put("ApplyUserName", applyUserName);

            String organization = organizationEdit.getText().toString();
            if (!TextUtils.isEmpty(organization))
                queryParams.put("PeasantName", organization);

            String year = yearButton.getText().toString();
            if (!TextUtils.isEmpty(year)) {
                // The year text comes only from initYearOptions or the years list, so it parses as
                // an integer.
                queryParams.put("Year", Integer.parseInt(year));
                if (!TextUtils.isEmpty(countyCode))
                    queryParams.put("CityCode", countyCode);
                if (!TextUtils.isEmpty(townCode))
                    queryParams.put("TowCode", townCode);

                String villageCode = villageButton.getText().toString();
                // While the village button still shows its hint, no village was picked and nothing
                // is sent.
                if (!TextUtils.isEmpty(villageCode) && !villageCode.equals(getString(R.string.sp_village_hint)))
                    queryParams.put("VillageName", villageCode);
                // Requires NxtApp.instance.currentUser to be set, since it is read directly.
                String orgId = NxtApp.instance.currentUser.getOrgId();
                if (!TextUtils.isEmpty(orgId))
                    queryParams.put("OrgId", orgId);

                // A search already running makes this call do nothing. THREAD_POOL_EXECUTOR runs
                // the task in parallel with other AsyncTasks instead of on the serial default
                // executor.
                if (searchTask == null) {
                    searchTask = new PlySearchTask(this, queryParams);
                    searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else {
                Toast.makeText(this, "\u8bf7\u9009\u62e9\u5e74\u4efd", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "\u8bf7\u9009\u62e9\u9669\u79cd", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_city_land:
                geoType = GeoType.CITY;
                openGeoSearch(geoType, "");
                break;
            case R.id.btn_town_land:
                // The town picker needs a district first. While the district button shows its
                // hint, only a toast appears. The district's displayed name is passed as the code
                // extra.
                if (getString(R.string.sp_city_hint).equals(cityButton.getText())) {
                    Toast.makeText(SearchShapeActivity.this, "\u8bf7\u5148\u9009\u62e9\u533a\u53bf", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    geoType = GeoType.TOWN;
                    openGeoSearch(geoType, cityButton.getText().toString());
                }
                break;
            case R.id.btn_village_land:
                // Same rule one level down: a town must be picked, and its displayed name is
                // passed on.
                if (getString(R.string.sp_town_hint).equals(townButton.getText())) {
                    Toast.makeText(SearchShapeActivity.this, "\u8bf7\u5148\u9009\u62e9\u4e61\u9547", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    geoType = GeoType.VILLAGE;
                    openGeoSearch(geoType, townButton.getText().toString());
                }
                break;
            case R.id.btn_year_search:
                showYearDialog(years);
                break;
            case R.id.sp_insurance_type_collect:
                showCategoryDialog(typeLevelOne, insuranceTypes);
                break;
        }
    }

    /**
     * Request code 1000 marks place picks for onActivityResult.
     */
    private void openGeoSearch(GeoType geoType, String code) {
        Intent intent = new Intent(this, SearchGeoActivity.class);
        intent.putExtra("enum", geoType);
        intent.putExtra("code", code);
        startActivityForResult(intent, 1000);
    }

    /**
     * Shows the items in a list dialog. Picking a level-one type saves its parent code and reopens
     * the dialog with its subtypes. Picking a subtype sets insuranceTypeCode and the button label.
     * The dialog's first size argument is 0.6 when there are more than eight items, and 0
     * otherwise.
     */
    public void showCategoryDialog(final int categoryType, final List<String> items) {

        final CategoryDao dao = new CategoryDao(SearchShapeActivity.this);
        DialogHelper helper = new DialogHelper(SearchShapeActivity.this);
        @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.dialog_list_item, null);
        ListView listView = (ListView) dialogView.findViewById(R.id.lv_listview);

        listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_category_type, items));
        final Dialog dialog = helper.showDialog(dialogView, items.size() > 8 ? 0.6 : 0, 0.8);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {
                dialog.dismiss();
                switch (categoryType) {
                    case typeLevelOne:
                        // Level one indexes insuranceTypes and level two indexes subTypes, and
                        // each is the list the dialog was opened with, so position lines up. A
                        // null subtype list opens an empty dialog, where nothing can be picked.
                        insuranceTypeParentCode = dao.findCodeByName("0", insuranceTypes.get(position), typeLevelOne);
                        subTypes = dao.findSubNamesByName(insuranceTypes.get(position), typeLevelOne);
                        showCategoryDialog(typeLevelTwo, subTypes == null ? new ArrayList<String>() : subTypes);
                        break;
                    case typeLevelTwo:
                        // The subtype's code is looked up under the parent code saved at level
                        // one.
                        insuranceTypeCode = dao.findCodeByName(insuranceTypeParentCode, subTypes.get(position), typeLevelOne);
                        insuranceTypeButton.setText(items.get(position));
                        break;
                }
            }
        });
    }

    public void showYearDialog(final List<Integer> yearList) {
        DialogHelper helper = new DialogHelper(SearchShapeActivity.this);
        @SuppressLint("InflateParams") View dialogView = getLayoutInflater().inflate(R.layout.dialog_list_item, null);
        ListView listView = (ListView) dialogView.findViewById(R.id.lv_listview);

        listView.setAdapter(new ArrayAdapter<Integer>(this, R.layout.item_category_type, yearList));
        final Dialog dialog = helper.showDialog(dialogView, yearList.size() > 8 ? 0.6 : 0, 0.8);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {
                dialog.dismiss();
                // Any year picked comes from yearList, which keeps onSearch's parseInt valid.
                yearButton.setText(String.valueOf(yearList.get(position)));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 brings back a place pick. Request code 1001 is the result screen,
        // whose result code 100 is passed on and closes this screen too.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            GeoSearch geo = data.getParcelableExtra("geo");
            if (geo != null) {
                switch (geoType) {
                    case CITY:// 如果选了不同的区县,重置乡镇和村号
                        // Picking the same district again changes nothing. A new one also clears
                        // townCode, so onSearch cannot send a town from the old district.
                        if (!cityButton.getText().equals(geo.getCOUNTYMC())) {
                            cityButton.setText(geo.getCOUNTYMC());
                            townButton.setText(getString(R.string.sp_town_hint));
                            villageButton.setText(getString(R.string.sp_village_hint));

                            countyCode = geo.getCOUNTYDM();
                            townCode = null;
                        }
                        break;
                    case TOWN:// 如果选了不同的乡镇,重置村号
                        if (!townButton.getText().equals(geo.getTOWNMC())) {
                            townButton.setText(geo.getTOWNMC());
                            villageButton.setText(getString(R.string.sp_village_hint));

                            // The village needs no stored code, because onSearch reads it from the
                            // button text.
                            townCode = geo.getTOWNDM();
                        }
                        break;
                    case VILLAGE:
                        // Only the name is kept, and onSearch sends it as VillageName.
                        villageButton.setText(geo.getXZQMC());
                        break;
                }
            }
        } else if (requestCode == 1001 && resultCode == 100) {
            setResult(100);
            finish();
        }
    }

    /**
     * Inner task. On the main thread it resets the activity's searchTask and opens the result
     * screen.
     */
    class PlySearchTask extends AsyncTask<Void, Void, SearchPlyTask.CommonResponse> {

        private Context context;
        private Hashtable<String, Object> queryParams;
        private ProgressDialog progressDialog;

        public PlySearchTask(Context context, Hashtable<String, Object> queryParams) {
            this.context = context;
            this.queryParams = queryParams;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so it stays up until showResult or onCancelled
            // dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("\u8bf7\u7a0d\u540e...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected SearchPlyTask.CommonResponse doInBackground(Void... voids) {
            return queryPlies(voids);
        }

        @Override
        protected void onPostExecute(SearchPlyTask.CommonResponse response) {
            showResult(response);
        }

        protected SearchPlyTask.CommonResponse queryPlies(Void... voids) {
            SearchPlyTask.CommonResponse response = null;

            try {
                // An RxAppException is dropped silently and any other exception is printed. In
                // both cases response stays null and showResult shows the fixed failure toast.
                response = new SearchPlyTask()
                        .execute(queryParams, context);
            } catch (RxAppException rae) {
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        protected void showResult(SearchPlyTask.CommonResponse response) {
            super.onPostExecute(response);
            // Cleared first, so another search can start after this one.
            searchTask = null;
            progressDialog.dismiss();

            SearchPlyBean bean = response != null ? response.bean : null;
            if (response != null) {
                // Only an OK response with at least one bill opens the result screen. Any other
                // non-null response shows its own message.
                if (response.isOk() && bean != null && bean.getBills() != null &&
                        bean.getBills().size() > 0) {

                    Intent intent = new Intent(SearchShapeActivity.this, SearchShapeResultActivity.class);
                    // The whole bean goes to the result screen along with this screen's policy
                    // mode. Request code 1001 lets a result code 100 from there close this screen.
                    intent.putExtra("list", bean);
                    intent.putExtra("policyMode", policyMode);
                    startActivityForResult(intent, 1001);
                } else {
                    Toast.makeText(context, response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "\u6570\u636e\u83b7\u53d6\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }

            // Drops the activity reference now that the task is done.
            context = null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            searchTask = null;
            progressDialog.dismiss();
            context = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling makes onCancelled run instead of onPostExecute, and onCancelled dismisses the
        // dialog and clears searchTask.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
    }
}
