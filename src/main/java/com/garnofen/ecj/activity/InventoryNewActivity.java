/*
 * Collects a new inventory record. onVillage opens the village search for request 100, whose "geo"
 * result gives the town, village and region code. onSave checks that a village is picked and that
 * the crop, the unit sum and both rate fields are filled before storing the record. The record
 * gets a random id, the company and user of the session, the current time, and status and summary
 * status 1; the screen closes only when the save succeeds.
 */
package com.garnofen.ecj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.garnofen.ecj.R;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.dao.InventoryDao;
import com.garnofen.ecj.db.entity.GeoSearch;
import com.garnofen.ecj.db.entity.Inventory;
import com.garnofen.ecj.framework.base.BaseWorkerFragmentActivity;

import java.util.UUID;

/**
 * A new farmer inventory: its village (picked by name or by the current position), crop, sum
 * insured per mu and rates; stored in progress (status 1).
 */
public class InventoryNewActivity extends BaseWorkerFragmentActivity {

	private GeoSearch village;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_inventory_new);
	}

	public void onVillage(View v) {
		startActivityForResult(new Intent(this, SearchCunYuActivity.class), 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled search leaves any village picked earlier in place.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			village = data.getParcelableExtra("geo");
			((TextView) findViewById(R.id.tv_village_new)).setText(village.getTOWNMC() + village.getXZQMC());
		}
	}

	/**
	 * The text is trimmed, so a field holding only spaces counts as empty.
	 */
	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	public void onSave(View v) {
		if (village == null) {
			showToast("请选择村");
			return;
		}
		String crop = text(R.id.et_plant_new);
		String unit = text(R.id.et_unit_new);
		String rate = text(R.id.et_rate_new);
		String farmerRate = text(R.id.et_farmer_rate_new);
		if (TextUtils.isEmpty(crop) || TextUtils.isEmpty(unit) || TextUtils.isEmpty(rate) || TextUtils.isEmpty(farmerRate)) {
			showToast("请填写标的、单位保额和费率");
			return;
		}
		Inventory inventory = new Inventory();
		inventory.setId(UUID.randomUUID().toString());
		inventory.setCompanyNo(NxtApp.instance.companyNo);
		inventory.setTown(village.getTOWNMC());
		inventory.setVillage(village.getXZQMC());
		inventory.setRegioncode(village.getXZQDM());
		inventory.setPlantname(crop);
		// The three numbers are parsed with Double.parseDouble, so "12.5" becomes 12.5, and text
		// that is not a number throws NumberFormatException.
		inventory.setAmount_of_insurance_unit(Double.parseDouble(unit));
		inventory.setRate(Double.parseDouble(rate));
		inventory.setFarmer_rate(Double.parseDouble(farmerRate));
		// The remark is not checked and may be empty.
		inventory.setRemark(text(R.id.et_remark_new));
		inventory.setCreator(NxtApp.instance.userName);
		inventory.setCreateTime(System.currentTimeMillis());
		inventory.setStatus(1);
		inventory.setSummarystatus(1);
		if (new InventoryDao(this).save(inventory)) {
			finish();
		} else {
			showToast("保存失败");
		}
	}
}
