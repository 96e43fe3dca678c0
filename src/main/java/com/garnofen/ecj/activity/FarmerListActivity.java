/*
 * Shows the farmers that belong to one inventory and lets the user filter them, open one or start
 * a new entry. The inventory's id arrives as the "inventory" intent extra. The farmers field and
 * the adapter are always given the same list, so a clicked position indexes the rows on screen.
 * onCreate, the search watcher and onResume each reload both together.
 */
package com.garnofen.ecj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnofen.ecj.R;
import com.garnofen.ecj.adapter.FarmerAdapter;
import com.garnofen.ecj.db.dao.FarmerDao;
import com.garnofen.ecj.db.entity.Farmer;
import com.garnofen.ecj.framework.base.BaseWorkerFragmentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 农户列表
 */
public class FarmerListActivity extends BaseWorkerFragmentActivity {
    private ImageView ivLeft;
    private TextView tvCentre;
    private ImageView ivRight;
    private ListView lvFarmerList;
    private FarmerAdapter farmerAdapter;
    /**
     * Id of the parent inventory. It is the pid filter for every query here and is passed on to
     * FarmerInfoActivity.
     */
    private String inventory;
    private List<Farmer> farmers = new ArrayList<>();
    private FarmerDao farmerDao;
    private EditText etSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_farmer_list);
        initTitleBar();
        initSearch();
        // This must be read before the DAO query below. If the extra is absent it stays null and
        // is passed as is to findByPid and searchByKeyword.
        inventory = getIntent().getStringExtra("inventory");
        farmerAdapter = new FarmerAdapter(this);
        farmerDao = new FarmerDao(this);
        farmers = farmerDao.findByPid(inventory);
        farmerAdapter.setFarmers(farmers);
        lvFarmerList.setAdapter(farmerAdapter);
        lvFarmerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FarmerListActivity.this, FarmerInfoActivity.class);
                // Type 1 marks an open from this list. The add button in the title bar starts the
                // same screen without a type extra.
                intent.putExtra("type", 1);
                intent.putExtra("inventory", inventory);
                // The cast relies on Farmer being Serializable. The position is valid because
                // farmers always holds the list last handed to the adapter.
                intent.putExtra("farmer", (Serializable) farmers.get(position));
                FarmerListActivity.this.startActivity(intent);
            }
        });
    }

    private void initSearch() {
        etSearch = (EditText) findViewById(R.id.et_search);
        lvFarmerList = (ListView) findViewById(R.id.lv_farmer_list);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box restores the full list of this inventory. Any text runs a fuzzy
                // keyword search limited to the same inventory.
                if (TextUtils.isEmpty(etSearch.getText().toString())) {
                    farmers = farmerDao.findByPid(inventory);
                    farmerAdapter.setFarmers(farmers);
                } else {
                    farmers = farmerDao.searchByKeyword(etSearch.getText().toString(), inventory); // 模糊查询
                    farmerAdapter.setFarmers(farmers);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the box fires the watcher from initSearch, which reloads the full list. The
        // lines below then load it again, so rows edited in FarmerInfoActivity show when this
        // screen returns.
        etSearch.setText("");
        farmers = farmerDao.findByPid(inventory);
        farmerAdapter.setFarmers(farmers);
    }

    private void initTitleBar() {
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvCentre = (TextView) findViewById(R.id.tv_centre);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        tvCentre.setText("农户列表");
        ivRight.setImageResource(R.drawable.add_collect);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FarmerListActivity.this, FarmerInfoActivity.class);
                intent.putExtra("inventory", inventory);
                FarmerListActivity.this.startActivity(intent);
                // Since this list is finished here, going back from the new-farmer screen does not
                // return to it.
                FarmerListActivity.this.finish();
            }
        });
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FarmerListActivity.this.finish();
            }
        });
    }

}
