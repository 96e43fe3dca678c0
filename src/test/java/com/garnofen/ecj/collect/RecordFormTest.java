/*
 * Robolectric tests that drive the record detail form, the first fragment of
 * CollectDetailActivity, through its views against the test server provided by ServerTest. Each
 * test puts the record to show into static state on NxtApp.instance and CommonEntity before the
 * activity is built, because the form reads it from there while starting. The helpers find views
 * by id inside the fragment's view. pickRegion plays the region search screen and hands its result
 * back to the detail activity. Results are checked through toasts, dialogs and DAO reads of the
 * stored record.
 */
package com.garnofen.ecj.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garnofen.ecj.AppHarness;
import com.garnofen.ecj.R;
import com.garnofen.ecj.ServerTest;
import com.garnofen.ecj.activity.CaptureActivity;
import com.garnofen.ecj.activity.CollectCopyActivity;
import com.garnofen.ecj.activity.CollectDetailActivity;
import com.garnofen.ecj.activity.SearchGeoActivity;
import com.garnofen.ecj.activity.SearchInsureActivity;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.dao.InsurantDao;
import com.garnofen.ecj.db.dao.ShapeDao;
import com.garnofen.ecj.db.dao.SynPlyDao;
import com.garnofen.ecj.db.dao.SynSrvyDao;
import com.garnofen.ecj.db.entity.Shape;
import com.garnofen.ecj.db.entity.SynSrvy;
import com.garnofen.ecj.dialog.InsurantDialog;
import com.garnofen.ecj.model.CommonEntity;
import com.google.android.cameraview.CameraView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import server.EcjServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RecordFormTest extends ServerTest {
    /**
     * Activity built by the most recent open call; pickRegion and several tests read the
     * activities it started, so open must run first.
     */
    private CollectDetailActivity detail;

    /** Logs in and opens a pending record of the list as the list does. */
    private Fragment open(String productName, String id) throws Exception {
        // Logs in only when no user is set, so tests that call loginAs themselves are not logged
        // in twice.
        if (NxtApp.instance.currentUser == null) {
            loginAs("zhangsan");
        }
        // Product name and editability are set before the activity is built, since its setup reads
        // them.
        NxtApp.instance.productName = productName;
        NxtApp.instance.recordEditable = true;
        // Only "Insure" loads a policy; any other product name loads a survey into
        // CommonEntity.srvyEntity.
        if (productName.equals("Insure")) {
            CommonEntity.plyEntity = new SynPlyDao(app).findById(id);
        } else {
            CommonEntity.srvyEntity = new SynSrvyDao(app).findById(id);
        }
        // setup() drives the activity through create, start and resume, so the form's view exists
        // when it returns.
        detail = Robolectric.buildActivity(CollectDetailActivity.class).setup().get();
        // The form is taken as the first fragment the activity added.
        return detail.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Buttons and EditTexts extend TextView, so this cast reads the label or entry of any of them.
     */
    private static String text(Fragment form, int id) {
        return ((TextView) form.getView().findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events, as if the user had finished typing.
     */
    private static void type(Fragment form, int id, String text) {
        ((TextView) form.getView().findViewById(id)).setText(text);
    }

    /**
     * performClick runs the view's click listener at once, on the calling thread.
     */
    private static void click(Fragment form, int id) {
        form.getView().findViewById(id).performClick();
    }

    /** Picks the row of the region list whose name is given, as the result of the form's request. */
    private void pickRegion(Fragment form, int button, String name) throws Exception {
        click(form, button);
        // The intent the form started for a result is kept so that the same request can be
        // answered at the end.
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        SearchGeoActivity geo = Robolectric.buildActivity(SearchGeoActivity.class, pick).setup().get();
        ListView list = (ListView) geo.findViewById(R.id.lv_geo_search);
        // The region list fills asynchronously; rows are read only once it has any.
        AppHarness.waitFor(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is read as a TextView and compared by its exact text; every row that
            // matches is clicked.
            if (((TextView) list.getAdapter().getView(i, null, list)).getText().toString().equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
        // The region screen's result intent is fed back to the detail activity as RESULT_OK, the
        // way the platform would return it.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(geo).getResultIntent());
    }

    @Test
    public void savingAPolicyStoresTheFormAndRefusesBadInput() throws Exception {
        Fragment form = open("Insure", "ply-1001");
        click(form, R.id.edt_start_time);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picker must not offer days earlier than 24 hours (86400000 ms) before now.
        assertTrue(picker.getDatePicker().getMinDate() > System.currentTimeMillis() - 86400000L);
        picker.dismiss();
        type(form, R.id.et_info_collectdetail, "已核实");
        type(form, R.id.et_insurer_name, "王太村合作社");
        // A start date later than the end date must be refused with a toast, before anything is
        // stored.
        type(form, R.id.edt_start_time, "2026-03-01");
        type(form, R.id.edt_end_time, "2026-02-01");
        click(form, R.id.btn_save_collectdetail);
        assertEquals("保险起期不能超过保险止期", ShadowToast.getTextOfLatestToast());

        type(form, R.id.edt_end_time, "2027-02-28");
        // on a phone whose language writes a decimal comma
        java.util.Locale language = java.util.Locale.getDefault();
        // The German locale writes decimals with a comma, and saving must still succeed under it.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        click(form, R.id.btn_save_collectdetail);
        // The default locale is restored right after the click, so later formatting and the other
        // tests use the original one.
        java.util.Locale.setDefault(language);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        SynPlyDao dao = new SynPlyDao(app);
        assertEquals("已核实", dao.findById("ply-1001").getRemark());
        assertEquals("王太村合作社", dao.findById("ply-1001").getInsurerName());
        // The address is built from the record's existing region, since no region has been picked
        // yet.
        assertEquals("永宁县杨和镇王太村", dao.findById("ply-1001").getAddress());
        assertEquals(1, dao.findById("ply-1001").getShapeNum());

        pickRegion(form, R.id.btn_city_collect, "贺兰县");
        // Picking a county must reset the town and village buttons to their hint texts.
        assertEquals("贺兰县", text(form, R.id.btn_city_collect));
        assertEquals(app.getString(R.string.sp_town_hint), text(form, R.id.btn_town_collect));
        assertEquals(app.getString(R.string.sp_village_hint), text(form, R.id.btn_village_collect));
        click(form, R.id.btn_save_collectdetail);
        // Saving without a town is refused, and the toast shows the town hint text.
        assertEquals(app.getString(R.string.sp_town_hint), ShadowToast.getTextOfLatestToast());

        pickRegion(form, R.id.btn_town_collect, "习岗镇");
        pickRegion(form, R.id.btn_village_collect, "桃林村");
        click(form, R.id.btn_save_collectdetail);
        // The stored address is county, town and village joined with no separator.
        assertEquals("贺兰县习岗镇桃林村", dao.findById("ply-1001").getAddress());

        // the form stops listening to the bus when its screen closes
        org.robolectric.android.controller.ActivityController<CollectDetailActivity> closed = Robolectric.buildActivity(CollectDetailActivity.class).setup();
        Fragment closedForm = closed.get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(de.greenrobot.event.EventBus.getDefault().isRegistered(closedForm));
        closed.pause().stop().destroy();
        assertTrue(!de.greenrobot.event.EventBus.getDefault().isRegistered(closedForm));
        // The county code stored with the record is checked after the later region change has been
        // saved.
        assertEquals("640122", dao.findById("ply-1001").getCountyCode());
    }

    @Test
    public void linkingASurveyToAPolicyStoresThePolicysShapes() throws Exception {
        Fragment form = open("Survey", "srvy-1001");
        // An empty report number must block the save and show its own toast.
        type(form, R.id.et_surveyno_plyno, "");
        click(form, R.id.btn_save_collectdetail);
        assertEquals("报案号不能为空!", ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_surveyno_plyno, "CNX2026000101");

        // This button opens the policy search for a result; the intent it started builds the
        // search screen.
        click(form, R.id.ibtn_gjtb);
        SearchInsureActivity search = Robolectric.buildActivity(SearchInsureActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        // a search left running when its screen closes takes its dialog with it
        org.robolectric.android.controller.ActivityController<SearchInsureActivity> left = Robolectric.buildActivity(SearchInsureActivity.class, search.getIntent()).setup();
        ((EditText) left.get().findViewById(R.id.edt_search)).setText("PNX2026000102");
        left.get().findViewById(R.id.btn_search).performClick();
        left.pause().stop().destroy();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // the keyboard's search key searches
        ((EditText) search.findViewById(R.id.edt_search)).setText("PNX2026000102");
        ((EditText) search.findViewById(R.id.edt_search)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        android.support.v7.widget.RecyclerView results = (android.support.v7.widget.RecyclerView) search.findViewById(R.id.list_insure_search);
        AppHarness.waitFor(() -> results.getAdapter().getItemCount() == 1);
        // Under Robolectric a RecyclerView has no child views until it is measured and laid out;
        // 480 by 800 is just enough room for the single result row.
        results.measure(0, 0);
        results.layout(0, 0, 480, 800);
        results.getChildAt(0).findViewById(R.id.btn_ok_search).performClick();
        AppHarness.waitFor(() -> true);
        Dialog linked = ShadowDialog.getLatestDialog();
        // Confirming the found policy must report exactly one linked shape.
        assertEquals("已成功挂接1个图斑信息!", ((TextView) linked.findViewById(R.id.tv_content)).getText().toString());
        // Pressing the dialog's right button must copy the policy number into the form's survey
        // field.
        linked.findViewById(R.id.btn_right).performClick();
        assertEquals("PNX2026000102", text(form, R.id.et_surveyno_collectdetail));

        java.util.Locale language = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        click(form, R.id.btn_save_collectdetail);
        java.util.Locale.setDefault(language);
        assertEquals("PNX2026000102", new SynSrvyDao(app).findById("srvy-1001").getPlyNo());
        // The linked policy's shape must be stored once under the survey's id with type "3".
        assertEquals(1, new ShapeDao(app).findByBizIdAndType("srvy-1001", "3").size());
    }

    @Test
    public void insuranceTypeDialogOpensFromTheFormAndSetsTheType() throws Exception {
        // A third category is added to the server's data before the form opens, so the dialog
        // lists it.
        server.array("srvyCategory").add(com.google.gson.JsonParser.parseString("{\"categoryCode\":\"S03\",\"categoryName\":\"林木查勘\"}"));
        Fragment form = open("Survey", "srvy-1001");
        View typeView = form.getView().findViewById(R.id.tv_insurancetype_collectdetail);
        long now = SystemClock.uptimeMillis();
        // The type field reacts to a touch-down rather than a click; the event has the same down
        // and event time and sits at (1, 1).
        typeView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        AppHarness.waitFor(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner category = dialog.getWindow().findViewById(R.id.sp_category_insurancetypeset);
        // The category spinner starts on the first category.
        assertEquals("种植险查勘", category.getSelectedItem());
        // a category without types is not taken
        category.setSelection(2);
        AppHarness.waitFor(() -> true);
        dialog.getWindow().findViewById(R.id.btnsave_lostlevel).performClick();
        assertEquals("请选择险种", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Choosing the category at index 1 and saving must close the dialog and write its type
        // into the form.
        category.setSelection(1);
        AppHarness.waitFor(() -> true);
        dialog.getWindow().findViewById(R.id.btnsave_lostlevel).performClick();
        AppHarness.waitFor(() -> true);
        assertEquals("能繁母猪", text(form, R.id.tv_insurancetype_collectdetail));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void earTagsAreAddedByHandAndByQrCodeThenChecked() throws Exception {
        loginAs("zhangsan");
        hostScannerService();
        Fragment form = open("Survey", "srvy-1002");
        TableLayout tags = form.getView().findViewById(R.id.tl_label);
        // Before any tag is added, the tag table has exactly one row.
        assertEquals(1, tags.getChildCount());
        // The same tag is entered twice and then an unknown one: the duplicate must be refused
        // with a toast, so the table grows from 1 row to 3.
        for (String tag : new String[]{"640121000003", "640121000003", "640129999999"}) {
            click(form, R.id.btn_add);
            Dialog add = ShadowDialog.getLatestDialog();
            ((EditText) add.findViewById(R.id.et_num)).setText(tag);
            add.findViewById(R.id.btn_right).performClick();
            AppHarness.waitFor(() -> true);
        }
        assertEquals("已经读过次标签,请勿重复添加!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, tags.getChildCount());

        // The QR scan row must be visible for this record.
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.ll_qrcode).getVisibility());
        click(form, R.id.btn_qrcode);
        Intent scan = shadowOf(detail).getNextStartedActivity();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The tag is encoded as a 300 by 300 QR code and drawn pixel by pixel, black for set
        // modules and white otherwise, so the bitmap can be scanned.
        BitMatrix matrix = new QRCodeWriter().encode("640121000002", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap code = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The code is handed to the camera view as JPEG at quality 95, and scanning it must add a
        // fourth row.
        code.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        CameraView.nextPicture(jpeg.toByteArray());
        capture.onScan(null);
        AppHarness.waitFor(capture::isFinishing);
        assertEquals(4, tags.getChildCount());

        // a refused check only says so, and the next check is answered
        EcjServer.Endpoint verify = server.add("verCode", request -> EcjServer.fail(500, "服务器内部错误"));
        click(form, R.id.btn_check);
        AppHarness.waitFor(() -> ShadowToast.showedToast("服务器内部错误"));
        server.add("verCode", verify);
        click(form, R.id.btn_check);
        // After a check that succeeds, the first added tag's text turns red.
        AppHarness.waitFor(() -> ((TextView) ((TableRow) tags.getChildAt(1)).getChildAt(0)).getCurrentTextColor() == Color.RED);
        TableRow unknown = (TableRow) tags.getChildAt(2);
        assertEquals("640129999999", ((TextView) unknown.getChildAt(0)).getText().toString());
        // The tag the server does not know is shown in #309bdc.
        assertEquals(Color.parseColor("#309bdc"), ((TextView) unknown.getChildAt(0)).getCurrentTextColor());

        type(form, R.id.et_surveyno_plyno, "CNX2026000102");
        click(form, R.id.btn_save_collectdetail);
        SynSrvy saved = new SynSrvyDao(app).findById("srvy-1002");
        // Saving must store the scanned tag among the survey's tags.
        assertTrue(saved.getTags().contains("640121000002"));
    }

    @Test
    public void insurantsOfAShapeAreAddedAndRemoved() throws Exception {
        // open is called only to set up detail and CommonEntity.plyEntity for the dialog.
        open("Insure", "ply-1001");
        Shape shape = new ShapeDao(app).findByBizIdAndTypes("ply-1001").get(0);
        // The constructor shows the dialog itself, so it is fetched as the latest dialog.
        new InsurantDialog(detail, "农户", new Handler(Looper.getMainLooper()), 1, shape, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TableLayout rows = dialog.getWindow().findViewById(R.id.tl_label);
        assertEquals(2, rows.getChildCount());
        ((EditText) dialog.getWindow().findViewById(R.id.et_lostlevel_dialog)).setText("钱九");
        dialog.getWindow().findViewById(R.id.btn_add).performClick();
        ((TableRow) rows.getChildAt(0)).getChildAt(1).performClick();
        // lastClickTime is cleared before each save click, since the save is checked against it.
        NxtApp.instance.lastClickTime = 0;
        dialog.getWindow().findViewById(R.id.btnsave_lostlevel).performClick();
        InsurantDao dao = new InsurantDao(app);
        // Two existing rows, minus one removed, plus "钱九" leaves two insurants stored under the
        // shape.
        assertEquals(2, dao.findByPid(shape.getId()).size());
        assertEquals(1, dao.findByPidAndName(shape.getId(), "钱九").size());
        assertEquals(0, dao.findByPidAndName(shape.getId(), "王大").size());

        // the policy's farmers are picked by name, one without a name neither listed nor picked
        CommonEntity.plyEntity.setRecognizees("[{\"insurantName\":\"王大\"},{\"insurantName\":\"\"},{},{\"insurantName\":\"李二\"}]");
        new InsurantDialog(detail, "农户", new Handler(Looper.getMainLooper()), 1, null, 1);
        Dialog unsaved = ShadowDialog.getLatestDialog();
        unsaved.getWindow().findViewById(R.id.tv_lostlevel_dialog).performClick();
        ListView names = ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.lv_listview);
        assertEquals(2, names.getAdapter().getCount());
        // Index 1 of the two listed names is "李二", and it becomes the first row.
        names.performItemClick(null, 1, 1);
        TableLayout picked = unsaved.getWindow().findViewById(R.id.tl_label);
        assertEquals("李二", ((TextView) ((TableRow) picked.getChildAt(0)).getChildAt(0)).getText().toString());
        unsaved.getWindow().findViewById(R.id.tv_lostlevel_dialog).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.getWindow().findViewById(R.id.edt_search)).setText("王");
        assertEquals(1, ((ListView) search.getWindow().findViewById(R.id.lv_listview)).getAdapter().getCount());
        // saving the farmers without a shape only closes the dialog
        NxtApp.instance.lastClickTime = 0;
        unsaved.getWindow().findViewById(R.id.btnsave_lostlevel).performClick();
        assertTrue(!unsaved.isShowing());
    }

    @Test
    public void copyingAPolicyMakesASurveyWithItsShapes() throws Exception {
        loginAs("zhangsan");
        // The copy screen gets the policy as its "T_PLY" extra, and building it is enough to
        // create the survey.
        Intent copy = new Intent(app, CollectCopyActivity.class).putExtra("T_PLY", new SynPlyDao(app).findById("ply-1002"));
        Robolectric.buildActivity(CollectCopyActivity.class, copy).setup();
        SynSrvy made = null;
        // The new survey is found among records with status "2" by the policy number it took over.
        for (SynSrvy srvy : new SynSrvyDao(app).findByStatus("2")) {
            if ("PNX2026000102".equals(srvy.getPlyNo())) {
                made = srvy;
            }
        }
        assertEquals("永宁县杨和镇王太村", made.getAddress());
        // The policy's shape must be copied once under the new survey's id with type "3".
        assertEquals(1, new ShapeDao(app).findByBizIdAndType(made.getId(), "3").size());
    }
}
