/*
 * Has no layout: onCreate turns the policy in the "T_PLY" extra into a new survey task with status
 * "2", copies the policy's shapes to it, saves it, reports the outcome by toast and closes at
 * once. The survey takes the policy number, address, category and region fields, the current user
 * as creator and the current time. A success also posts CollectMark("Survey") on the EventBus.
 */
package com.garnofen.ecj.activity;

import android.os.Bundle;

import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.dao.ShapeDao;
import com.garnofen.ecj.db.dao.SynSrvyDao;
import com.garnofen.ecj.db.entity.Shape;
import com.garnofen.ecj.db.entity.SynPly;
import com.garnofen.ecj.db.entity.SynSrvy;
import com.garnofen.ecj.event.CollectMark;
import com.garnofen.ecj.framework.base.BaseWorkerFragmentActivity;

import de.greenrobot.event.EventBus;

import java.util.UUID;

/**
 * Makes a pending survey from a policy (extra "T_PLY"), with copies of the policy's shapes as the
 * record form links a policy's shapes to a survey.
 */
public class CollectCopyActivity extends BaseWorkerFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SynPly ply = (SynPly) getIntent().getSerializableExtra("T_PLY");
		SynSrvy srvy = new SynSrvy();
		srvy.setId(UUID.randomUUID().toString());
		srvy.setPlyNo(ply.getPlyNo());
		srvy.setCreator(NxtApp.instance.currentUser.getRealName());
		srvy.setCreatorNo(NxtApp.instance.userName);
		srvy.setCreateDate(System.currentTimeMillis());
		srvy.setAddress(ply.getAddress());
		srvy.setCategoryCode(ply.getCategoryCode());
		srvy.setCategoryName(ply.getCategoryName());
		srvy.setCategoryItemCode(ply.getCategoryItemCode());
		srvy.setCategoryItemName(ply.getCategoryItemName());
		srvy.setCountyName(ply.getCountyName());
		srvy.setCountyCode(ply.getCountyCode());
		srvy.setTownName(ply.getTownName());
		srvy.setTownCode(ply.getTownCode());
		srvy.setVillageName(ply.getVillageName());
		srvy.setStatus("2");
		ShapeDao shapeDao = new ShapeDao(this);
		// Each shape gets a new random id and is linked to the survey with business type "2".
		// Shape type "0" becomes "3", "1" becomes "4", and any other type is kept. Shapes are
		// saved one by one before the survey itself.
		for (Shape shape : shapeDao.findByBizIdAndTypes(ply.getId())) {
			shape.setId(UUID.randomUUID().toString());
			shape.setBizId(srvy.getId());
			shape.setBizType("2");
			if (shape.getShpType().equals("0"))
				shape.setShpType("3");
			else if (shape.getShpType().equals("1"))
				shape.setShpType("4");
			shapeDao.save(shape);
		}
		if (new SynSrvyDao(this).saveWithStatistics(srvy)) {
			showToast("已复制为查勘任务");
			EventBus.getDefault().post(new CollectMark("Survey"));
		} else {
			showToast("复制失败");
		}
		finish();
	}
}
