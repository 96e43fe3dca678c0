/*
 * Shows a MaterialDialog for choosing the farmers (Insurant records) linked to a Shape, listed as
 * table rows with delete buttons. Names are typed in or picked from a searchable list parsed from
 * the policy's recognizees JSON. Save replaces the shape's stored insurants with the selection,
 * sets the shape's status to "0", saves the shape and sends messageWhat to the handler. The
 * selection, the candidate list and the filtered search results are fields shared by the click
 * listeners.
 */
package com.garnofen.ecj.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garnofen.ecj.R;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.dao.InsurantDao;
import com.garnofen.ecj.db.dao.ShapeDao;
import com.garnofen.ecj.db.entity.Insurant;
import com.garnofen.ecj.db.entity.Shape;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.framework.toast.ToastUtils;
import com.garnofen.ecj.model.CommonEntity;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class InsurantDialog {
	private Context context;
	private Handler handler;
	private String title;
	private LinearLayout selectorLayout;
	private EditText nameInput;
	private TextView hintView;
	private Button saveButton, backButton, addButton;
	private TableLayout tagTable;
	private TextView titleView;
	private MaterialDialog dialog;
	private View dialogView;
	private int messageWhat;
	private Shape shape;
	/**
	 * Candidates parsed from the policy JSON, feeding the search list.
	 */
	private List<Insurant> allInsurants = new ArrayList<Insurant>();
	/**
	 * Matches the search adapter's rows one for one, so a clicked position maps to its Insurant.
	 */
	private List<Insurant> filteredList = new ArrayList<Insurant>();
	/**
	 * The current selection, which is what save writes out.
	 */
	private List<Insurant> selectedInsurants = new ArrayList<Insurant>();

	public InsurantDialog(Context context, String title, Handler handler, int messageWhat, Shape shape, int flag) {
		this.context = context;
		this.title = title;
		this.handler = handler;
		this.messageWhat = messageWhat;
		this.shape = shape;

		// Must run before the loading below, since addInsurant and the hint text need the views it
		// inflates.
		initView();

		// Candidates are loaded only when flag is 1 and a policy entity exists.
		if (CommonEntity.plyEntity != null && flag == 1) {
			String allInsurantName = CommonEntity.plyEntity.getRecognizees();
			if (!TextUtils.isEmpty(allInsurantName)) {
				Type type = new TypeToken<List<Insurant>>() {
				}.getType();
				List<Insurant> people = JsonHelper.getInstance().fromJson(type, allInsurantName);

				// If parsing yields null, the selector keeps the visibility set in the layout.
				if (null != people) {
					if (people.size() > 0) {
						allInsurants = people;
						hintView.setText("请选择农户信息");
						selectorLayout.setVisibility(View.VISIBLE);
					} else {
						selectorLayout.setVisibility(View.GONE);
					}
				}
			}
		}

		// Prefills the table with the insurants already stored for this shape.
		if (shape != null) {
			InsurantDao insurantDao = new InsurantDao(this.context);
			List<Insurant> insurants = insurantDao.findByPid(shape.getId());

			for (Insurant insurant : insurants) {
				addInsurant(insurant);
			}
		}
	}

	private void initView() {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this.context);
		builder.title(title);
		builder.content("");
		// With autoDismiss off, only the back and save buttons close the dialog.
		builder.cancelable(false).autoDismiss(false);
		dialog = builder.build();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_lostlevel_vertical, null);
		selectorLayout = (LinearLayout) dialogView.findViewById(R.id.ll_selecter);
		nameInput = (EditText) dialogView.findViewById(R.id.et_lostlevel_dialog);
		tagTable = (TableLayout) dialogView.findViewById(R.id.tl_label);
		titleView = (TextView) dialogView.findViewById(R.id.title_lostlevel);

		titleView.setText(title);
		hintView = (TextView) dialogView.findViewById(R.id.tv_lostlevel_dialog);
		// Builds the names in allInsurants order, skipping empty ones, which is the same order
		// showSearchDialog uses to fill filteredList.
		hintView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				List<String> list = new ArrayList<String>();
				Iterator<Insurant> its = allInsurants.iterator();
				while (its.hasNext()) {
					Insurant people = its.next();
					if (!TextUtils.isEmpty(people.getInsurantName())) {
						list.add(people.getInsurantName());
					}
				}
				showSearchDialog(list);
			}
		});
		addButton = (Button) dialogView.findViewById(R.id.btn_add);
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = nameInput.getText().toString();

				if (TextUtils.isEmpty(name)) {
					ToastUtils.showToast(context, "请先输入农户信息!");
					return;
				}

				// Names are compared exactly, so "Li" and "li" both count as new; the check runs
				// against the selection only.
				boolean notAdded = true;
				Iterator<Insurant> it = selectedInsurants.iterator();
				while (it.hasNext()) {
					Insurant tag = it.next();
					if (tag.getInsurantName().equals(name)) {
						notAdded = false;
					}
				}
				if (notAdded) {
					Insurant tag = new Insurant();
					// The random id is temporary; save assigns each insurant a fresh id.
					tag.setId(UUID.randomUUID().toString());
					tag.setInsurantName(name);
					addInsurant(tag);

					nameInput.setText("");
				} else {
					ToastUtils.showToast(context, "您已添加过该农户,请勿重复添加!");
				}
			}
		});
		backButton = (Button) dialogView.findViewById(R.id.btnBack_lostlevel);
		// Closing with back keeps nothing: the selection is never written out.
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != dialog) {
					if (dialog.isShowing())
						dialog.dismiss();
				}
			}
		});

		saveButton = (Button) dialogView.findViewById(R.id.btnsave_lostlevel);
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores a second tap in quick succession, so the save does not run twice.
				if (NxtApp.instance.isRapidRepeat()) {
					com.frame.util.ToastUtils.showToastWithGravity(context, "请不要频繁点击", Gravity.CENTER);
					return;
				}

				ShapeDao shapeDao = new ShapeDao(context);

				if (null != shape) {
					InsurantDao insurantDao = new InsurantDao(context);
					if (null != selectedInsurants) {
						// replace the stored insurants of this shape with the current selection
						insurantDao.deleteByPid(shape.getId());
						Iterator<Insurant> its = selectedInsurants.iterator();
						while (its.hasNext()) {
							Insurant insurant = its.next();
							// All rows for the shape were just deleted, so this only skips a name
							// already saved earlier in this same loop.
							List<Insurant> saved = insurantDao.findByPidAndName(shape.getId(), insurant.getInsurantName());
							if (saved.size() <= 0) {
								// These setters change the in-memory objects too, giving each a
								// new id, the shape as parent and type 2.
								insurant.setId(UUID.randomUUID().toString());
								insurant.setPid(shape.getId());
								insurant.setType(2);
								insurantDao.save(insurant);
							}
						}
					}
				}
				// without a shape there is nothing to mark or save
				if (null != shape) {
					shape.setStatus("0");
					shapeDao.save(shape);
				}

				// The handler is notified even when there is no shape.
				Message msg = new Message();
				msg.what = messageWhat;
				handler.sendMessage(msg);

				dialog.dismiss();
			}
		});

		// The custom view goes in only after show(), replacing the built layout.
		dialog.getWindow().setContentView(dialogView);
		// Clearing these flags lets the EditText take focus and the soft keyboard, which is then
		// shown at once.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * The list and the table rows are updated together so they stay in step.
	 */
	private void addInsurant(Insurant insurant) {
		selectedInsurants.add(insurant);
		tagTable.setStretchAllColumns(true);
		addTag(insurant);
	}

	private void addTag(final Insurant insurant) {
		final TableRow tableRow = (TableRow) ((Activity) context).getLayoutInflater().inflate(R.layout.view_tag_table, null);
		TextView tagTV = (TextView) tableRow.findViewById(R.id.tv_tagNo);
		tagTV.setText(insurant.getInsurantName());

		ImageButton ib = (ImageButton) tableRow.findViewById(R.id.ibtn_del);
		// Deleting removes both the row and its entry, so a later save leaves that farmer out.
		ib.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				tagTable.removeView(tableRow);
				selectedInsurants.remove(insurant);

			}
		});
		tagTable.addView(tableRow);
	}

	public void showSearchDialog(final List<String> list) {
		// the farmers of the names listed, in the same order
		filteredList.clear();
		for (Insurant insurant : allInsurants) {
			if (!TextUtils.isEmpty(insurant.getInsurantName())) {
				filteredList.add(insurant);
			}
		}

		final DialogHelper dh = new DialogHelper(context);
		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_list_item, null);
		ListView lv = (ListView) view.findViewById(R.id.lv_listview);
		TextView tv = (TextView) view.findViewById(R.id.tv_title);
		tv.setText("请选择农户信息");
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.context, R.layout.item_category_type, list);
		EditText searchET = (EditText) view.findViewById(R.id.edt_search);
		LinearLayout edtlay = (LinearLayout) view.findViewById(R.id.ll_edt_search);
		edtlay.setVisibility(View.VISIBLE);
		lv.setAdapter(adapter);
		searchET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable query) {
				// list is the adapter's backing list, so clearing and refilling it rebuilds the
				// adapter contents; the filter is a case-sensitive substring match, and an empty
				// query matches everyone with a name.
				list.clear();
				adapter.clear();
				filteredList.clear();
				Iterator<Insurant> it = allInsurants.iterator();
				while (it.hasNext()) {
					Insurant point = it.next();
					if (!TextUtils.isEmpty(point.getInsurantName()) && point.getInsurantName().contains(query)) {
						list.add(point.getInsurantName());
						filteredList.add(point);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		// More than 8 names caps the height at 60% of the screen; otherwise 0 lets showDialog keep
		// the default height.
		double height = 0.0;
		if (list.size() > 8) {
			height = 0.6;
		}

		final Dialog dialog = dh.showDialog(view, height, 0.95);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes filteredList directly; this holds because every refill adds to
				// list and filteredList in one loop.
				Insurant tag = filteredList.get(position);
				if (null != tag && !TextUtils.isEmpty(tag.getInsurantName())) {
					boolean notAdded = true;
					Iterator<Insurant> it = selectedInsurants.iterator();
					while (it.hasNext()) {
						Insurant added = it.next();
						if (added.getInsurantName().equals(tag.getInsurantName())) {
							notAdded = false;
						}
					}

					if (notAdded) {
						// A fresh object carries only the name and ID card number, so the
						// candidate list is not changed when save sets id, pid and type.
						Insurant copy = new Insurant();
						copy.setInsurantName(tag.getInsurantName());
						copy.setIdCardNo(tag.getIdCardNo());
						addInsurant(copy);
					} else {
						ToastUtils.showToast(context, "您已添加过该农户,请勿重复添加!");
					}

				}

				// The picker closes after any tap, including one rejected as a duplicate.
				dialog.dismiss();
			}
		});
	}
}
