/*
 * Builds and shows a non-cancelable dialog from the constructor with two spinners. The category
 * spinner is filled from CategoryDao with top-level categories for the current business type, and
 * the insurance-type spinner reloads whenever the category changes. Save sends the caller's
 * handler a Message holding the caller's what code, the chosen type name in obj and the 1-based
 * category position in arg1, then dismisses. Back dismisses without sending anything.
 */
package com.garnofen.ecj.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garnofen.ecj.R;
import com.garnofen.ecj.common.CommonData;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.dao.CategoryDao;

import java.util.ArrayList;
import java.util.List;

public class InsuranceTypeDialog {
    private Context context;
    private MaterialDialog dialog;
    private String title;
    /**
     * The caller's message code, copied into the result message so the handler can tell which
     * dialog replied.
     */
    private int what;
    private Handler handler;
    private View view;
    private Button btnBack;
    private Button btnSave;
    private List<String> categories = new ArrayList<>();
    private List<String> insuranceTypes = new ArrayList<>();
    private TextView titleView;
    private Spinner spCategory;
    private Spinner spInsuranceType;

    public InsuranceTypeDialog(final Context context, String title, Handler handler, int what){
        this.context = context;
        this.title = title;
        this.handler = handler;
        this.what = what;
        initView();
    }

    private void initView(){
        // The dialog is shown before the custom view is set on it.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this.context);
        builder.title(this.title);
        builder.content("");
        builder.cancelable(false).autoDismiss(false);
        dialog = builder.build();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        view = LayoutInflater.from(this.context).inflate(R.layout.dialog_insurancetypeset,null);

        titleView =  view.findViewById(R.id.title_lostlevel);
        titleView.setText(this.title);
        spCategory =  view.findViewById(R.id.sp_category_insurancetypeset);
        spInsuranceType =  view.findViewById(R.id.sp_insurancetype_insurancetypeset);

        CategoryDao cDao = new CategoryDao(context);
        // Top-level categories are those with parent "0", of policies (1) or surveys (2).
        categories = cDao.findNamesByParent("0", bizType());
        // The adapter is backed by the list returned from the DAO, and the selected position
        // indexes that same list in the listener below.
        ArrayAdapter adapter = new ArrayAdapter(context,android.R.layout.simple_spinner_item, categories);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);
        spCategory.setAdapter(adapter);

        btnBack =  view.findViewById(R.id.btnBack_lostlevel);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });

        btnSave =  view.findViewById(R.id.btnsave_lostlevel);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A category without subtypes leaves no type to pick, and the dialog stays open.
                if (spInsuranceType.getSelectedItem() == null) {
                    Toast.makeText(context, "请选择险种", Toast.LENGTH_SHORT).show();
                    return;
                }
                Message msg = new Message();
                msg.what = InsuranceTypeDialog.this.what;
                msg.obj = spInsuranceType.getSelectedItem().toString();
                // arg1 is the 1-based category position, so picking the second category (position
                // 1) sends 2.
                msg.arg1 = spCategory.getSelectedItemPosition() + 1;
                handler.sendMessage(msg);
                dialog.dismiss();
            }
        });

        // Setting an adapter makes the spinner report its first selection, so the types for the
        // first category load without an explicit call.
        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String category = categories.get(position);
                CategoryDao cDao = new CategoryDao(context);
                insuranceTypes = cDao.findSubNamesByName(category, bizType());
                updateInsuranceTypes(insuranceTypes);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });



        // Setting the window's content view replaces the builder's title and content, so the title
        // is shown through titleView instead.
        dialog.getWindow().setContentView(view);
        // Clearing these flags lets the window take focus and input-method interaction, and the
        // next line asks for the keyboard to be shown.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Returns 1 (policy) when productName is "Insure" and 2 (survey) otherwise, which includes a
     * null productName.
     */
    private static int bizType() {
        return "Insure".equals(NxtApp.instance.productName) ? CommonData.bizTypePolicy : CommonData.bizTypeSurvey;
    }

    /**
     * Builds a new adapter on each call. An empty list leaves nothing selected, which the Save
     * check then catches.
     */
    public void updateInsuranceTypes(List<String> insuranceTypes){
        ArrayAdapter adapter = new ArrayAdapter(this.context, android.R.layout.simple_spinner_item, insuranceTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_activated_1);
        spInsuranceType.setAdapter(adapter);
    }

}
