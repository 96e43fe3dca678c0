/*
 * Robolectric tests of the inventory workflow against the test server. They cover listing and
 * searching inventories by status tab, creating one from a village found by name or by position,
 * adding and editing farmers with card photos and field checks, and submitting an inventory with
 * its farmers and card images. The fixture helpers save rows straight through InventoryDao and
 * FarmerDao, so the screens read them from the local database. PictureCamera shadows the camera,
 * and native graphics mode lets real JPEG files be written. The file ends with direct
 * IdCardValidator checks.
 */
package com.garnofen.ecj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnofen.bxltcamera.camera.CameraActivity;
import com.garnofen.ecj.AppHarness;
import com.garnofen.ecj.PictureCamera;
import com.garnofen.ecj.R;
import com.garnofen.ecj.ServerTest;
import com.garnofen.ecj.db.dao.FarmerDao;
import com.garnofen.ecj.db.dao.InventoryDao;
import com.garnofen.ecj.db.entity.Farmer;
import com.garnofen.ecj.db.entity.Inventory;
import com.garnofen.ecj.model.CommonEntity;
import com.garnofen.ecj.util.IdCardValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PictureCamera.class)
public class InventoryTest extends ServerTest {

    /**
     * Builds and saves an inventory with a fixed town, region code, plant and rates. Status 1
     * lands in the in-progress tab and 2 in the done tab: in the list test, two status-1 rows and
     * one status-2 row give counts (2) and (1).
     */
    private Inventory inventory(String id, String village, int status) {
        Inventory inventory = new Inventory();
        inventory.setId(id);
        inventory.setTown("杨和镇");
        inventory.setVillage(village);
        inventory.setRegioncode("640121100001");
        inventory.setPlantname("玉米");
        inventory.setAmount_of_insurance_unit(500);
        // These rates drive the farmer sums: premium is insured amount × 0.06, and the farmer's
        // share is premium × 0.2.
        inventory.setRate(0.06);
        inventory.setFarmer_rate(0.2);
        inventory.setRemark("备注" + id);
        inventory.setCreateTime(System.currentTimeMillis());
        inventory.setStatus(status);
        new InventoryDao(app).save(inventory);
        return inventory;
    }

    /**
     * Writes a real 64x40 JPEG under the app's external files directory and returns its path. Code
     * that reads or uploads the card images then finds non-empty files.
     */
    private String picture(String name) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /**
     * Saves a farmer under the given inventory with money fields derived from area at the
     * inventory's fixed figures. For area 8: insured 8 × 500 = 4000, premium 8 × 30 = 240 (30
     * being 500 × 0.06), farmer share 8 × 6 = 48 (30 × 0.2). These match what the form computes in
     * the add test.
     */
    private Farmer farmer(Inventory inventory, String name, String idCard, String bankCardNo, double area) throws Exception {
        Farmer farmer = new Farmer();
        // Ids are built from the ID card number, so two farmers need different numbers to get
        // distinct rows and card file names.
        farmer.setId("farmer-" + idCard);
        farmer.setPid(inventory.getId());
        farmer.setInsrantName(name);
        farmer.setIdCard(idCard);
        farmer.setBankCardNo(bankCardNo);
        farmer.setBankName("杨和支行");
        farmer.setBank("农业银行");
        farmer.setPhone("13800000000");
        farmer.setPlantArea(area);
        farmer.setInsuredArea(area);
        farmer.setAmount_of_insurance(area * 500);
        farmer.setPremium(area * 30);
        farmer.setFarmer_premium(area * 6);
        farmer.setLandName("东地");
        farmer.setInsuredaddress("王太村三队");
        farmer.setIdCardId("id-" + idCard);
        farmer.setBandCardId("bank-" + idCard);
        // Each card gets its own file, named by its card id, so the ID and bank image paths
        // differ.
        farmer.setIdCardImg_path(picture("id-" + idCard));
        farmer.setBandCardImg_path(picture("bank-" + idCard));
        // Status "1" stands for not yet uploaded here; the submit test expects "2" once the cards
        // are sent.
        farmer.setIdCardUploadStatus("1");
        farmer.setBandCardUploadStatus("1");
        farmer.setStatus(1);
        farmer.setCreateTime(System.currentTimeMillis());
        new FarmerDao(app).save(farmer);
        // Keeps the parent's count and total area in step with its farmers. Farmers of 8 and 5
        // give itemcnt 2 and totalarea 13, which the submit test reads back from the server.
        inventory.setItemcnt(inventory.getItemcnt() + 1);
        inventory.setTotalarea(inventory.getTotalarea() + area);
        new InventoryDao(app).save(inventory);
        return farmer;
    }

    /**
     * Builds a fresh row view from the adapter instead of reading the ListView's children, so it
     * works without a layout pass. Clicks on the row's buttons still reach the adapter's
     * listeners.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Sets the text directly. Screens that watch their fields, such as searches and derived sums,
     * react as they would to typing.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsBothTabsWithCountsSearchesAndReopensADoneOne() throws Exception {
        loginAs("zhangsan");
        inventory("inv-1", "王太村", 1);
        inventory("inv-2", "纳家户村", 1);
        inventory("inv-3", "望远村", 2);
        CollectMainActivity main = Robolectric.buildActivity(CollectMainActivity.class).setup().get();
        // Opens the list through the main screen's button. The intent it starts is reused to build
        // the list activity just as it was launched.
        main.findViewById(R.id.btn_inventory_main).performClick();
        Intent opened = AppHarness.started(InventoryListActivity.class);
        InventoryListActivity list = Robolectric.buildActivity(InventoryListActivity.class, opened).setup().get();
        ListView rows = list.findViewById(R.id.lv_inventory_list);
        assertEquals("采集中（2）", text(list, R.id.tv_onSubmit));
        assertEquals("已完成（1）", text(list, R.id.tv_offSubmit));
        assertEquals(2, rows.getAdapter().getCount());

        // The search matches part of the village name, so "纳家" leaves only the inv-2 row.
        type(list, R.id.et_search, "纳家");
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("投保地址：纳家户村", ((TextView) row(rows, 0).findViewById(R.id.tv_inventory_num)).getText().toString());

        // Switches to the done tab, which holds only inv-3.
        list.findViewById(R.id.tv_offSubmit).performClick();
        assertEquals(1, rows.getAdapter().getCount());
        // Reopening a done inventory sets its status back to 1. It moves to the in-progress tab,
        // whose count rises to 3, and the done list empties.
        row(rows, 0).findViewById(R.id.tv_edit).performClick();
        assertEquals(1, new InventoryDao(app).findById("inv-3").get(0).getStatus());
        assertEquals("采集中（3）", text(list, R.id.tv_onSubmit));
        assertEquals(0, rows.getAdapter().getCount());

        // The right-hand header button starts InventoryNewActivity.
        list.findViewById(R.id.iv_right).performClick();
        assertEquals(InventoryNewActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newInventoryTakesTheVillageFoundByNameOrPositionAndIsInProgress() throws Exception {
        loginAs("zhangsan");
        InventoryNewActivity screen = Robolectric.buildActivity(InventoryNewActivity.class).setup().get();
        // With nothing filled in, the village is the first field checked.
        screen.onSave(null);
        assertEquals("请选择村", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.tv_village_new).performClick();
        // The pick intent is kept because the village result must later be delivered against this
        // same request.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        SearchCunYuActivity villages = Robolectric.buildActivity(SearchCunYuActivity.class, pick).setup().get();
        android.support.v7.widget.RecyclerView found = (android.support.v7.widget.RecyclerView) villages.findViewById(R.id.list_insure_search);
        // typed on while the first search runs: the list ends with the latest text's village
        type(villages, R.id.edt_search, "望远");
        type(villages, R.id.edt_search, "王太");
        AppHarness.waitFor(() -> found.getAdapter().getItemCount() == 1);
        // The RecyclerView is measured and laid out at a fixed 480x800 so its rows become child
        // views. Only then can the screen text and getChildAt(0) reach them.
        found.measure(0, 0);
        found.layout(0, 0, 480, 800);
        assertTrue(AppHarness.screen(villages).contains("王太村"));
        // Clearing empties the results but must not close the picker.
        villages.findViewById(R.id.btn_clear).performClick();
        assertEquals(0, found.getAdapter().getItemCount());
        assertFalse(villages.isFinishing());

        // The static location entry is set before onLocation, which searches by position; these
        // coordinates lead to 王太村.
        CommonEntity.mLocationEntity.setLongitude(106.1203);
        CommonEntity.mLocationEntity.setLatitude(38.2201);
        villages.onLocation(null);
        AppHarness.waitFor(() -> found.getAdapter().getItemCount() == 1);
        found.measure(0, 0);
        found.layout(0, 0, 480, 800);
        // Tapping the row finishes the picker with its result. Robolectric does not pass results
        // between separately built activities, so the result is handed to the new-inventory screen
        // by hand.
        found.getChildAt(0).performClick();
        assertTrue(villages.isFinishing());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(villages).getResultIntent());
        // The picked village is shown with its town in front.
        assertEquals("杨和镇王太村", text(screen, R.id.tv_village_new));

        type(screen, R.id.et_plant_new, "玉米");
        type(screen, R.id.et_unit_new, "500");
        type(screen, R.id.et_rate_new, "0.06");
        type(screen, R.id.et_farmer_rate_new, "0.2");
        screen.onSave(null);
        assertTrue(screen.isFinishing());
        // get(0) works because this test creates the only inventory.
        Inventory saved = new InventoryDao(app).findAll().get(0);
        assertEquals("王太村", saved.getVillage());
        assertEquals("640121100001", saved.getRegioncode());
        assertEquals(1, saved.getStatus());
        // The rate typed as "0.06" is stored as the double 0.06.
        assertEquals(0.06, saved.getRate(), 0);
    }

    /** Taps a card, takes its photo with the card camera and hands the picture back to the farmer screen. */
    private void shootCard(FarmerInfoActivity screen, int card) throws Exception {
        screen.findViewById(card).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, request.intent).setup();
        camera.get().findViewById(R.id.take_picture).performClick();
        // The confirm button appears only after the shot is taken, so the test waits for it.
        AppHarness.waitFor(() -> camera.get().findViewById(R.id.iv_confirm) != null);
        camera.get().findViewById(R.id.iv_confirm).performClick();
        Intent result = shadowOf(camera.get()).getResultIntent();
        // Waits until the picture file has content, so the farmer screen gets a complete file with
        // the result.
        AppHarness.waitFor(() -> new File(result.getStringExtra("path")).length() > 0);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    /**
     * Toasts are reset first so an earlier toast with the same text cannot satisfy the check. The
     * refusal must also leave the screen open.
     */
    private void submitRefused(FarmerInfoActivity screen, String message) throws Exception {
        ShadowToast.reset();
        screen.findViewById(R.id.tv_next).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void farmerIsAddedFromCardPhotosByHandWithChecksSumsAndNext() throws Exception {
        loginAs("zhangsan");
        Inventory inventory = inventory("inv-1", "王太村", 1);
        Intent open = new Intent(app, FarmerInfoActivity.class).putExtra("inventory", "inv-1");
        FarmerInfoActivity screen = Robolectric.buildActivity(FarmerInfoActivity.class, open).setup().get();
        // With no photos at all, submission first asks for the ID card photo.
        submitRefused(screen, "请拍摄身份证");

        shootCard(screen, R.id.iv_idft);
        // Recognition of the plain test picture fails. The test waits for the failure toast and
        // for the latest dialog to close before taking the next photo.
        AppHarness.waitFor(() -> "识别失败".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        shootCard(screen, R.id.iv_bank);
        // After the bank card, a dialog offering manual entry appears, and its ok button accepts
        // it.
        AppHarness.waitFor(() -> AppHarness.screen(screen).contains("手动"));
        ShadowDialog.getLatestDialog().findViewById(R.id.umeng_update_id_ok).performClick();

        // These two numbers differ only in the check digit: ...1230 is refused and ...1231 passes.
        type(screen, R.id.et_credentials, "640121198001011230");
        submitRefused(screen, "请正确填写身份证号");
        type(screen, R.id.et_credentials, "640121198001011231");
        type(screen, R.id.et_name, "王大山");
        type(screen, R.id.et_bank, "农业银行");
        type(screen, R.id.et_bankAccount, "杨和支行");
        // A bank number failing its check opens a dialog rather than a toast; btn_right dismisses
        // it.
        type(screen, R.id.et_bank_num, "62220210");
        screen.findViewById(R.id.tv_next).performClick();
        assertTrue(AppHarness.screen(screen).contains("银行账号不符合校验规则"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        type(screen, R.id.et_bank_num, "6222021001001234563");
        // The insured area follows the planted area until it is typed separately.
        type(screen, R.id.et_plant_num, "10");
        assertEquals("10", text(screen, R.id.et_insurance_num));
        type(screen, R.id.et_phone, "12345");
        submitRefused(screen, "请正确填写您的手机号码");
        type(screen, R.id.et_phone, "13800000000");
        type(screen, R.id.et_block_name, "东地");
        // 12 insured over 10 planted is refused.
        type(screen, R.id.et_insurance_num, "12");
        submitRefused(screen, "承保亩数不能大于种植亩数");
        type(screen, R.id.et_insurance_num, "8");
        // With 8 units: 8 × 500 = 4000 insured, 4000 × 0.06 = 240 premium, 240 × 0.2 = 48 paid by
        // the farmer, using the inventory's unit and rates.
        assertEquals(4000, Double.parseDouble(text(screen, R.id.et_insureSumTotal)), 0.001);
        assertEquals(240, Double.parseDouble(text(screen, R.id.et_premium)), 0.001);
        assertEquals(48, Double.parseDouble(text(screen, R.id.et_farmerpay)), 0.001);
        // The insured address defaults to the inventory's village.
        assertEquals("王太村", text(screen, R.id.et_insureAddress));

        screen.findViewById(R.id.tv_next).performClick();
        assertTrue(screen.isFinishing());
        Farmer saved = new FarmerDao(app).findByPid("inv-1").get(0);
        assertEquals("王大山", saved.getInsrantName());
        assertEquals(1, saved.getStatus());
        assertEquals(240, saved.getPremium(), 0.001);
        assertTrue(new File(saved.getIdCardImg_path()).length() > 0);
        // Each card was saved to its own file.
        assertFalse(saved.getIdCardImg_path().equals(saved.getBandCardImg_path()));
        Inventory updated = new InventoryDao(app).findById("inv-1").get(0);
        assertEquals(1, updated.getItemcnt());
        // The inventory's count and area now reflect the one farmer added with 8 units.
        assertEquals(8, updated.getTotalarea(), 0);

        // Next opens a fresh farmer screen that carries over the bank, branch and address but
        // leaves the name empty.
        Intent next = AppHarness.started(FarmerInfoActivity.class);
        FarmerInfoActivity nextScreen = Robolectric.buildActivity(FarmerInfoActivity.class, next).setup().get();
        assertEquals("农业银行", text(nextScreen, R.id.et_bank));
        assertEquals("杨和支行", text(nextScreen, R.id.et_bankAccount));
        assertEquals("王太村", text(nextScreen, R.id.et_insureAddress));
        assertEquals("", text(nextScreen, R.id.et_name));
    }

    @Test
    public void anExpiredSessionDuringRecognitionTakesTheMainScreenBackToLogin() throws Exception {
        loginAs("zhangsan");
        // The main screen is built first so it is alive when the expiry arrives. The expiry dialog
        // shows on it, and its button sends it back to login.
        CollectMainActivity main = Robolectric.buildActivity(CollectMainActivity.class).setup().get();
        inventory("inv-1", "王太村", 1);
        Intent open = new Intent(app, FarmerInfoActivity.class).putExtra("inventory", "inv-1");
        FarmerInfoActivity screen = Robolectric.buildActivity(FarmerInfoActivity.class, open).setup().get();
        // Clearing the server's tokens makes the recognition request fail as an expired session,
        // code 300.
        server.tokens.clear();
        shootCard(screen, R.id.iv_idft);
        AppHarness.waitFor(() -> AppHarness.screen(main).contains("信息代码(300)：登录已过期，请重新登录"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertEquals(LoginActivity.class.getName(), AppHarness.started(LoginActivity.class).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void farmersAreSearchedAndEditedKeepingIdsUnique() throws Exception {
        loginAs("zhangsan");
        Inventory inventory = inventory("inv-1", "王太村", 1);
        farmer(inventory, "王大山", "640121198001011231", "6222021001001234563", 8);
        farmer(inventory, "李小河", "640121198506120011", "6228480402564890018", 5);
        Intent open = new Intent(app, FarmerListActivity.class).putExtra("inventory", "inv-1");
        FarmerListActivity list = Robolectric.buildActivity(FarmerListActivity.class, open).setup().get();
        ListView rows = list.findViewById(R.id.lv_farmer_list);
        assertEquals(2, rows.getAdapter().getCount());
        // The search matches the name, the ID number, the bank number or the bank branch. Both
        // farmers share the branch "杨和支行", so "杨和" keeps both rows.
        for (String keyword : new String[]{"李小", "198506", "62284804", "杨和"}) {
            type(list, R.id.et_search, keyword);
            assertEquals(keyword, keyword.equals("杨和") ? 2 : 1, rows.getAdapter().getCount());
        }
        type(list, R.id.et_search, "李小");
        rows.performItemClick(row(rows, 0), 0, 0);
        Intent edit = AppHarness.started(FarmerInfoActivity.class);
        // Tapping a row opens the farmer screen with type 1, the edit mode, in which Next is
        // hidden and Commit saves.
        assertEquals(1, edit.getIntExtra("type", 0));
        FarmerInfoActivity screen = Robolectric.buildActivity(FarmerInfoActivity.class, edit).setup().get();
        assertEquals("王太村三队", text(screen, R.id.et_insureAddress));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_next).getVisibility());

        // Giving this farmer the other farmer's ID number is refused as a duplicate within the
        // same inventory.
        type(screen, R.id.et_credentials, "640121198001011231");
        screen.findViewById(R.id.tv_commit).performClick();
        assertEquals("该清单下身份证号：640121198001011231已存在", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_credentials, "640121198506120011");
        type(screen, R.id.et_plant_num, "3");
        // The reset means exactly one toast, the success message, comes from this commit.
        ShadowToast.reset();
        screen.findViewById(R.id.tv_commit).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        List<Farmer> farmers = new FarmerDao(app).searchByKeyword("李小", "inv-1");
        assertEquals(3, farmers.get(0).getInsuredArea(), 0);
        assertEquals("王太村三队", farmers.get(0).getInsuredaddress());
        // The edit lowers this farmer from 5 to 3 units, so the inventory total becomes 8 + 3 =
        // 11.
        assertEquals(11, new InventoryDao(app).findById("inv-1").get(0).getTotalarea(), 0);
    }

    /**
     * Built without an intent. It taps submit on the first row, which in these tests is the only
     * inventory.
     */
    private InventoryListActivity submitFirst() throws Exception {
        InventoryListActivity list = Robolectric.buildActivity(InventoryListActivity.class).setup().get();
        row(list.findViewById(R.id.lv_inventory_list), 0).findViewById(R.id.tv_submit).performClick();
        return list;
    }

    @Test
    public void submittingSendsTheSummaryEachFarmerAndTheirCardsThenMarksItDone() throws Exception {
        loginAs("zhangsan");
        Inventory inventory = inventory("inv-1", "王太村", 1);
        Farmer first = farmer(inventory, "王大山", "640121198001011231", "6222021001001234563", 8);
        farmer(inventory, "李小河", "640121198506120011", "6228480402564890018", 5);
        InventoryListActivity list = submitFirst();
        // Status 2 marks the inventory done once the whole upload has gone through.
        AppHarness.waitFor(() -> new InventoryDao(app).findById("inv-1").get(0).getStatus() == 2);
        AppHarness.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("已完成（1）", text(list, R.id.tv_offSubmit));
        // 13 = 8 + 5, the summary's total area of both farmers.
        assertEquals(13, server.array("inventories").get(0).getAsJsonObject().get("totalarea").getAsDouble(), 0);
        assertEquals(2, server.array("farmers").size());
        // The farmer's insured address is sent as the village field.
        assertEquals("王太村三队", server.find("farmers", "id", first.getId()).get("village").getAsString());
        // Four files, one ID card and one bank card for each of the two farmers, keyed by card id.
        assertEquals(4, server.fileData.size());
        assertTrue(server.fileData.containsKey("bank-640121198001011231"));
        for (Farmer farmer : new FarmerDao(app).findByPid("inv-1")) {
            assertEquals(2, farmer.getStatus());
            assertEquals("2", farmer.getBandCardUploadStatus());
        }
    }

    @Test
    public void aRefusedSubmissionShowsItsMessageAndCode300GoesBackToLogin() throws Exception {
        loginAs("zhangsan");
        farmer(inventory("inv-1", "王太村", 1), "王大山", "640121198001011231", "6222021001001234563", 8);
        // Without tokens, the submission is answered with code 300.
        server.tokens.clear();
        InventoryListActivity list = submitFirst();
        AppHarness.waitFor(() -> AppHarness.screen(list).contains("信息代码(300)：登录已过期，请重新登录"));
        // The refusal leaves status 1, and the server keeps no inventory, so nothing is marked
        // done.
        assertEquals(1, new InventoryDao(app).findById("inv-1").get(0).getStatus());
        assertEquals(0, server.array("inventories").size());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // The dialog button starts the login screen and finishes the list.
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void idCardNumbersNeedABirthDateAndTheCheckDigit() {
        // 18-digit numbers need a real birth date and a matching check digit, with a lower-case x
        // accepted. 19900230 fails on the date. 15-digit numbers need a valid YYMMDD, so 901315
        // fails on month 13. The 17-digit number is refused.
        IdCardValidator validator = new IdCardValidator();
        assertTrue(validator.isValid("640122199003150025"));
        assertTrue(validator.isValid("64012219900315005x"));
        assertFalse(validator.isValid("640122199003150026"));
        assertFalse(validator.isValid("640122199002300025"));
        assertTrue(validator.isValid("640122900315002"));
        assertFalse(validator.isValid("640122901315002"));
        assertFalse(validator.isValid("64012219900315002"));
    }
}
