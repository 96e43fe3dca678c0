/*
 * A non-focusable, semi-transparent dialog anchored at the top that follows a duplicate-insurance
 * check for land plots. showPlotCount shows the checking panel, showRepeatResult shows the
 * repeated area and the overlapping policies, and showFailure shows the failure panel; each one
 * shows one panel and hides the other two. Tapping one policy, or "show all", turns each policy's
 * MULTIPOLYGON text into geometries through parseGeometry and passes them to the Callback, then
 * collapses the list. show() also starts the spinning loading icon.
 */
package com.garnofen.ecj.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnofen.ecj.R;
import com.garnofen.ecj.adapter.RepeatInsureAdapter;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.framework.toast.JsonHelper;
import com.garnofen.ecj.model.CheckRepeatResultBean;
import com.garnofen.ecj.model.ShapeModel;
import com.garnofen.ecj.model.SingleCrossShape;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.MapGeometry;
import com.esri.core.geometry.SpatialReference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;

/**
 * 地块重复投保校验对话框
 */

public class LandVerifyDialog extends Dialog{

    private Context context;
    /**
     * Screen width divided by 1080. For example, a 720 px wide screen gives 0.667, so the 200-unit
     * top offset becomes 133 px.
     */
    private final float scale;
    private LinearLayout llVerify;
    private LinearLayout llSuccess;
    private LinearLayout llFail;
    private LinearLayout llRepeatInsure;
    private TextView tvMessage;
    private ImageView ivLoading;
    private TextView tvResultSuccess;
    private TextView tvMassifTip;
    private TextView tvView;
    private TextView tvShowAll;
    private TextView tvNon;
    private RecyclerView recyclerView;

    /**
     * Replaced by showRepeatResult and handed to the adapter. The show-all handler iterates over
     * whatever list is current.
     */
    private List<CheckRepeatResultBean.BdListBean> repeatResults = new ArrayList<>();
    private RepeatInsureAdapter adapter;
    /**
     * True while the policy list is visible. Item clicks, show-all and the tvView toggle all flip
     * it together with the list's visibility.
     */
    private boolean expanded = true;
    private Callback callback;


    public LandVerifyDialog(@NonNull Context context, Callback callback) {
        super(context);
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float width = dm.widthPixels;
        scale =(float) (width /1080d);// 以1080宽度为基准换算比例

        // requestWindowFeature must come before setContentView, so it is called first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        params.y = (int) (200*scale);
        params.alpha = 0.9f;

        // 弹出框窗口不获取焦点
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        getWindow().setAttributes(params);
        // A dim amount of 0 together with alpha 0.9 leaves the screen behind undimmed and the
        // dialog slightly see-through.
        getWindow().setDimAmount(0);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.land_verify_dialog);
        this.callback = callback;

        llVerify = (LinearLayout) findViewById(R.id.v_verify);
        llSuccess = (LinearLayout) findViewById(R.id.v_success);
        llFail = (LinearLayout) findViewById(R.id.v_fail);
        llRepeatInsure = (LinearLayout) findViewById(R.id.ll_repeat_insure);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        tvResultSuccess =(TextView) findViewById(R.id.tv_result_success);
        tvMassifTip =(TextView) findViewById(R.id.tv_massif_tip);
        tvView = (TextView) findViewById(R.id.tv_view);
        tvShowAll = (TextView) findViewById(R.id.tv_show_all);
        tvNon = (TextView) findViewById(R.id.tv_non);

        recyclerView = (RecyclerView) findViewById(R.id.list_repeat_insure);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new RepeatInsureAdapter(repeatResults);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new RepeatInsureAdapter.RepeatInsureClickListener() {
            @Override
            public void onItemClick(CheckRepeatResultBean.BdListBean bean) {
                if(LandVerifyDialog.this.callback != null){
                    List<Geometry> gList = new ArrayList<>();
                    String str = bean.getResult();
                    // The conversion below works like this: "MULTIPOLYGON (((1 2, 3 4)), ((5 6, 7
                    // 8)))" is cut at the first "(", brackets are swapped, ", " becomes "],[",
                    // "]]],[[[" collapses to "]],[[", and spaces become commas. The result is
                    // "[[[1,2],[3,4]],[[5,6],[7,8]]]", a list of rings where each ring is a list
                    // of points.
                    Gson gs = new Gson();
                    //把MULTIPOLYGON文本转换成坐标数组的JSON格式
                    str = str.substring(str.indexOf("("), str.length()).replaceAll("MULTIPOLYGON", " ")
                            .replaceAll("\\(", "[")
                            .replaceAll("\\)", "]")
                            .replaceAll(", ", "],[")
                            .replaceAll("]]],\\[\\[\\[", "]],[[")
                            .replaceAll(" ", ",");
                    Log.e("ResultRL", str);
                    List<List<List<Double>>> wkJsonList = gs.fromJson(str, new TypeToken<List<List<List<Double>>>>() {
                    }.getType());
                    ShapeModel model = new ShapeModel();
                    model.setRings(wkJsonList);

                    ShapeModel.SpatialReferenceBean spatialReferenceBean = new ShapeModel.SpatialReferenceBean();
                    // 4326 is the WGS84 longitude/latitude reference, which parseGeometry projects
                    // from.
                    spatialReferenceBean.setWkid(4326);
                    spatialReferenceBean.setLatestWkid(4326);
                    model.setSpatialReference(spatialReferenceBean);

                    //按环拆分成单个图形
                    List<SingleCrossShape> pList = new ArrayList<>();
                    // Each ring is wrapped as its own single-ring shape sharing the same
                    // reference, so a policy with two rings yields two geometries.
                    for (List<List<Double>> tg : wkJsonList) {
                        SingleCrossShape singleCrossShape = new SingleCrossShape();
                        List<List<List<Double>> > tgList = new ArrayList<>();
                        tgList.add(tg);
                        singleCrossShape.setRings(tgList);
                        singleCrossShape.setSpatialReference(model.getSpatialReference());
                        pList.add(singleCrossShape);
                    }
                    for(SingleCrossShape base :pList){
                        Geometry geo = parseGeometry(base);
                        gList.add(geo);
                    }
                    // The list then collapses whether or not a callback was set.
                    LandVerifyDialog.this.callback.onResult(gList);
                }
                tvView.setText("展开");
                llRepeatInsure.setVisibility(View.GONE);
                expanded = false;
            }
        });
        setCanceledOnTouchOutside(false);
        tvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(expanded){
                    tvView.setText("展开");
                    llRepeatInsure.setVisibility(View.GONE);
                    expanded = false;
                }else{
                    tvView.setText("收起");
                    llRepeatInsure.setVisibility(View.VISIBLE);
                    expanded = true;
                }
            }
        });

        tvShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects geometries from every policy into one list. With no results, an empty
                // list is still delivered.
                List<Geometry> gList = new ArrayList<>();
                for (CheckRepeatResultBean.BdListBean bean :repeatResults) {
                    String str = bean.getResult();

                    Gson gs = new Gson();
                    str = str.substring(str.indexOf("("), str.length()).replaceAll("MULTIPOLYGON", " ")
                            .replaceAll("\\(", "[")
                            .replaceAll("\\)", "]")
                            .replaceAll(", ", "],[")
                            .replaceAll("]]],\\[\\[\\[", "]],[[")
                            .replaceAll(" ", ",");
                    Log.e("ResultRL", str);

                    List<List<List<Double>>> wkJsonList = gs.fromJson(str, new TypeToken<List<List<List<Double>>>>() {
                    }.getType());
                    ShapeModel model = new ShapeModel();
                    model.setRings(wkJsonList);

                    ShapeModel.SpatialReferenceBean spatialReferenceBean = new ShapeModel.SpatialReferenceBean();
                    spatialReferenceBean.setWkid(4326);
                    spatialReferenceBean.setLatestWkid(4326);
                    model.setSpatialReference(spatialReferenceBean);

                    //按环拆分成单个图形
                    List<SingleCrossShape> pList = new ArrayList<>();
                    for (List<List<Double>> tg : wkJsonList) {
                        SingleCrossShape singleCrossShape = new SingleCrossShape();
                        List<List<List<Double>> > tgList = new ArrayList<>();
                        tgList.add(tg);
                        singleCrossShape.setRings(tgList);
                        singleCrossShape.setSpatialReference(model.getSpatialReference());
                        pList.add(singleCrossShape);
                    }
                    for(SingleCrossShape base : pList){
                        Geometry geo = parseGeometry(base);
                        gList.add(geo);
                    }
                }

                if(LandVerifyDialog.this.callback != null){
                    LandVerifyDialog.this.callback.onResult(gList);
                }
                tvView.setText("展开");
                llRepeatInsure.setVisibility(View.GONE);
                expanded = false;
            }
        });

        tvNon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void showPlotCount(int count){
        llVerify.setVisibility(View.VISIBLE);
        llSuccess.setVisibility(View.GONE);
        llFail.setVisibility(View.GONE);
        ForegroundColorSpan spanBlue = new ForegroundColorSpan(Color.parseColor("#129049"));
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append("本次校验地块数量");
        spannableString.append(" ");
        spannableString.append(String.valueOf(count));
        spannableString.append(" ");
        spannableString.append("个。");
        // "本次校验地块数量" is 8 characters, so the span runs from the space at index 8 to just before
        // the final " 个。". For example, a count of 12 colours " 12".
        spannableString.setSpan(spanBlue, 8, spannableString.length()-3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tvMessage.setText(spannableString);
    }

    public void showRepeatResult(String s, CheckRepeatResultBean result){
        if(result != null){
            repeatResults = result.getBdList();
        }else{
            repeatResults = new ArrayList<>();
        }
        llVerify.setVisibility(View.GONE);
        llSuccess.setVisibility(View.VISIBLE);
        llFail.setVisibility(View.GONE);

        // s is shown as the repeated area, as in "重复" + s + "亩".
        tvResultSuccess.setText("重复" + s + "亩");
        tvMassifTip.setText("与" + repeatResults.size() + "个保单存在重复投保");
        adapter.setItems(repeatResults);
    }

    public void showFailure(){
        llVerify.setVisibility(View.GONE);
        llSuccess.setVisibility(View.GONE);
        llFail.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        super.show();
        // The animation starts only after the dialog is showing.
        startLoadingAnimation(ivLoading);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void startLoadingAnimation(ImageView ivLoading) {
        // Turns the icon from 0 to -360 degrees around its centre, once per second at constant
        // speed. A repeat count of -1 means it repeats forever.
        RotateAnimation animation = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(-1);
        ivLoading.startAnimation(animation);
    }

    /**
     * Serialises the shape to JSON, parses it with Jackson into an ArcGIS geometry, projects it
     * from 4326 to 3857 and then passes it through NxtApp.projectGeometry with "GCJ-02".
     */
    public Geometry parseGeometry(Object npd) {
        JsonParser parser = null;
        try {
            String npdJson = JsonHelper.getInstance().toJson(npd);
            parser = new JsonFactory().createJsonParser(npdJson);
        } catch (JsonParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        MapGeometry mGeometry = GeometryEngine.jsonToGeometry(parser);
        Geometry geom3857 = GeometryEngine.project(mGeometry.getGeometry(), SpatialReference.create(4326), SpatialReference.create(3857));

        geom3857 = NxtApp.instance.projectGeometry(geom3857, "GCJ-02", false);
        return geom3857;
    }

    /**
     * Receives the geometries built from the repeated-policy results after a list item or "show
     * all" is tapped.
     */
    public interface Callback{
        public void onResult(List<Geometry> result);
    }
}
