/*
 * Tests the policy and survey lists of the main collection screen against the test server: status
 * tab counts, merging on pull-down, paging on pull-up, and opening, deleting, redoing and
 * re-uploading records. openMain logs in and returns the list fragment at an index, 0 for policies
 * and 1 for surveys. In the pending ListView from pending, the first adapter item is a header, so
 * record counts subtract one and the first record is item 1. drag fakes a vertical swipe, and
 * confirm taps a row's button and then the dialog's positive button.
 */
package com.garnofen.ecj.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garnofen.ecj.AppHarness;
import com.garnofen.ecj.R;
import com.garnofen.ecj.ServerTest;
import com.garnofen.ecj.activity.CollectDetailActivity;
import com.garnofen.ecj.activity.CollectMainActivity;
import com.garnofen.ecj.db.dao.CategoryDao;
import com.garnofen.ecj.db.dao.DellogDao;
import com.garnofen.ecj.db.dao.PhotoFileDao;
import com.garnofen.ecj.db.dao.ShapeDao;
import com.garnofen.ecj.db.dao.SynPlyDao;
import com.garnofen.ecj.db.dao.SynSrvyDao;
import com.garnofen.ecj.db.entity.PhotoFile;
import com.garnofen.ecj.db.entity.SynPly;
import com.garnofen.ecj.db.entity.SynSrvy;
import com.garnofen.ecj.model.CommonEntity;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Set;

import com.garnofen.ecj.event.CollectMark;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ListsTest extends ServerTest {
    /**
     * Set by openMain; tests use it for screen-level clicks and started intents.
     */
    private CollectMainActivity main;

    private Fragment openMain(int list) throws Exception {
        loginAs("zhangsan");
        main = Robolectric.buildActivity(CollectMainActivity.class).setup().get();
        AppHarness.waitFor(() -> true);
        return main.getSupportFragmentManager().getFragments().get(list);
    }

    private static String tab(Fragment list, int id) {
        return ((RadioButton) list.getView().findViewById(id)).getText().toString();
    }

    private static ListView pending(Fragment list) {
        return (ListView) list.getView().findViewById(R.id.lv_list_new);
    }

    /** Taps a button of a row of the list, then the dialog's positive button. */
    private static void confirm(ListView list, int position, int button) throws Exception {
        // position counts records only; the header count is added to get the adapter position, and
        // lastClickTime is zeroed so the app-wide click guard lets this tap through.
        View row = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
        com.garnofen.ecj.application.NxtApp.instance.lastClickTime = 0;
        row.findViewById(button).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Sends down, move and up at x 50 within 200 ms; a drag from a small y to a larger one pulls
     * down to refresh, and the reverse pulls up to load more.
     */
    private static void drag(View list, float fromY, float toY) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void tabsCountTheLocalRecordsByStatus() throws Exception {
        Fragment policies = openMain(0);
        // The seeded records give three pending policies and none completed or uploading.
        assertEquals("处理中(3)", tab(policies, R.id.rb_deal_insure));
        assertEquals("已完成(0)", tab(policies, R.id.rb_complete_insure));
        assertEquals("上传中(0)", tab(policies, R.id.rb_uploading_insure));
        SynSrvy survey = new SynSrvyDao(app).findById("srvy-1001");
        // Status 3 makes the survey count as completed; a new screen is built so the tabs are
        // counted again.
        survey.setStatus("3");
        new SynSrvyDao(app).update(survey);
        org.robolectric.android.controller.ActivityController<CollectMainActivity> screen = Robolectric.buildActivity(CollectMainActivity.class).setup();
        Fragment surveys = screen.get().getSupportFragmentManager().getFragments().get(1);
        AppHarness.waitFor(() -> tab(surveys, R.id.rb_complete_insure).equals("已完成(1)"));
        assertEquals("处理中(1)", tab(surveys, R.id.rb_deal_insure));
        // the upload lists' adapters listen to the service only while their screen lives
        Object[] uploads = new Object[2];
        // Each of the two list fragments' upload adapters is registered on EventBus while the
        // screen lives, and neither is once it is destroyed.
        for (int i = 0; i < 2; i++) {
            uploads[i] = ((android.support.v7.widget.RecyclerView) screen.get().getSupportFragmentManager().getFragments().get(i)
                    .getView().findViewById(R.id.lv_list_upload)).getAdapter();
            assertTrue(EventBus.getDefault().isRegistered(uploads[i]));
        }
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(uploads[0]) || EventBus.getDefault().isRegistered(uploads[1]));
    }

    @Test
    public void pullDownMergesTheServersRecordsKeepingLocalEdits() throws Exception {
        Fragment policies = openMain(0);
        SynPlyDao dao = new SynPlyDao(app);
        SynPly edited = dao.findById("ply-1001");
        edited.setRemark("本地修改");
        dao.saveWithStatistics(edited);
        SynPly uploading = dao.findById("ply-1002");
        uploading.setStatus("4");
        dao.saveWithStatistics(uploading);
        // The server now holds other remarks for ply-1001 and ply-1002, plus a new policy copied
        // from ply-1003 without its shapes.
        server.find("policies", "id", "ply-1001").addProperty("remark", "服务器");
        server.find("policies", "id", "ply-1002").addProperty("remark", "服务器");
        JsonObject added = server.find("policies", "id", "ply-1003").deepCopy();
        added.addProperty("id", "ply-new");
        added.remove("shapeList");
        server.array("policies").add(added);

        // init data without a survey tree still stores the policy categories that came with it
        server.state.remove("srvyCategory");
        server.array("plyCategory").add(com.google.gson.JsonParser.parseString("{\"categoryCode\":\"P03\",\"categoryName\":\"林木险\"}"));
        drag(pending(policies), 10, 400);
        // Four adapter items are the header plus three pending policies: ply-1002 moved to
        // uploading with status 4, and the new policy comes last.
        AppHarness.waitFor(() -> pending(policies).getAdapter().getCount() == 4
                && ((SynPly) pending(policies).getAdapter().getItem(3)).getId().equals("ply-new"));
        assertTrue(new CategoryDao(app).findNamesByParent("0", 1).contains("林木险"));
        // A pending record keeps its local remark, a record being uploaded takes the server's
        // remark but keeps status 4, and a new record arrives with status 2.
        assertEquals("本地修改", dao.findById("ply-1001").getRemark());
        assertEquals("服务器", dao.findById("ply-1002").getRemark());
        assertEquals("4", dao.findById("ply-1002").getStatus());
        assertEquals("2", dao.findById("ply-new").getStatus());
        // 3 and 2 are the pending record counts shown for policies and for surveys at this point.
        pullUpAfterASyncAddsNoShownRow(policies, "policies", "ply-1003", 3);
        main.findViewById(R.id.rb_survey_main).performClick();
        server.array("plyCategory").add(com.google.gson.JsonParser.parseString("{\"categoryCode\":\"P04\",\"categoryName\":\"设施险\"}"));
        pullUpAfterASyncAddsNoShownRow(main.getSupportFragmentManager().getFragments().get(1), "surveys", "srvy-1001", 2);
        assertTrue(new CategoryDao(app).findNamesByParent("0", 1).contains("设施险"));
    }

    /** 15 more records come in with a pull-down, so the full reload shows more than a page; a pull-up then adds nothing. */
    private void pullUpAfterASyncAddsNoShownRow(Fragment list, String kind, String template, int shown) throws Exception {
        // Fifteen copies of the template, with ids ending -more-0 to -more-14, push the reloaded
        // list past one page.
        for (int i = 0; i < 15; i++) {
            JsonObject copy = server.find(kind, "id", template).deepCopy();
            copy.addProperty("id", template + "-more-" + i);
            server.array(kind).add(copy);
        }
        drag(pending(list), 10, 400);
        // The pull-down is done once the record count, header excluded, reaches shown + 15.
        AppHarness.waitFor(() -> pending(list).getAdapter().getCount() - 1 == shown + 15);
        ShadowToast.reset();
        pending(list).setSelection(pending(list).getCount() - 1);
        AppHarness.waitFor(() -> true);
        // After a scroll to the end, the pull-up wait ends on the no-more toast or on any change
        // in count; every shown id must then be unique and there must still be shown + 15, so the
        // pull-up added no row.
        drag(pending(list), 300, 10);
        AppHarness.waitFor(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()) || pending(list).getAdapter().getCount() - 1 != shown + 15);
        Set<String> ids = new HashSet<>();
        for (int i = 1; i < pending(list).getAdapter().getCount(); i++) {
            Object row = pending(list).getAdapter().getItem(i);
            assertTrue(ids.add(row instanceof SynPly ? ((SynPly) row).getId() : ((SynSrvy) row).getId()));
        }
        assertEquals(shown + 15, ids.size());
    }

    @Test
    public void pullUpShowsTheNextPage() throws Exception {
        // Twenty extra policies make 23 pending records; the first page shows 15, and a pull-up
        // brings the count to 23.
        for (int i = 0; i < 20; i++) {
            JsonObject copy = server.find("policies", "id", "ply-1003").deepCopy();
            copy.addProperty("id", "ply-new-" + i);
            server.array("policies").add(copy);
        }
        Fragment policies = openMain(0);
        ListView list = pending(policies);
        assertEquals(15, list.getAdapter().getCount() - 1);
        list.setSelection(list.getCount() - 1);
        AppHarness.waitFor(() -> true);
        drag(list, 300, 10);
        AppHarness.waitFor(() -> pending(policies).getAdapter().getCount() - 1 == 23);
    }

    @Test
    public void tappingAPendingRecordOpensItsRecordScreen() throws Exception {
        Fragment policies = openMain(0);
        ListView list = pending(policies);
        // Position 1 is the first record because of the header; the tap sets the product, the
        // editable flag and the current policy, the values openCamera in PhotoCameraTest sets by
        // hand.
        list.performItemClick(null, 1, 0);
        assertEquals(CollectDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Insure", com.garnofen.ecj.application.NxtApp.instance.productName);
        assertTrue(com.garnofen.ecj.application.NxtApp.instance.recordEditable);
        assertEquals(((SynPly) list.getAdapter().getItem(1)).getId(), CommonEntity.plyEntity.getId());
    }

    @Test
    public void deletingARecordRemovesItsShapesPhotosAndLogsIt() throws Exception {
        Fragment policies = openMain(0);
        SynPly first = (SynPly) pending(policies).getAdapter().getItem(1);
        PhotoFile photo = new PhotoFile();
        photo.setId("photo-1");
        photo.setBizId(first.getId());
        photo.setBizType(1);
        new PhotoFileDao(app).save(photo);

        // a second row's button tapped too soon after is ignored, and the dialog deletes the first
        ListView list = pending(policies);
        // The second row's view is built before the first delete; its delete is tapped while the
        // first dialog is open, with no reset of lastClickTime, and only the first record is then
        // deleted.
        View second = list.getAdapter().getView(1 + list.getHeaderViewsCount(), null, list);
        com.garnofen.ecj.application.NxtApp.instance.lastClickTime = 0;
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.btnDel).performClick();
        MaterialDialog delete = (MaterialDialog) ShadowDialog.getLatestDialog();
        second.findViewById(R.id.btnDel).performClick();
        delete.getActionButton(DialogAction.POSITIVE).performClick();
        // The server gets one deletion log with the first record's id; locally the policy, its
        // shapes and its photos are removed, and the pending count drops to 2.
        AppHarness.waitFor(() -> server.array("deletionLogs").size() == 1);
        assertNull(new SynPlyDao(app).findById(first.getId()));
        assertEquals(0, new ShapeDao(app).findByBizIdAndTypes(first.getId()).size());
        assertEquals(0, new PhotoFileDao(app).findByBizId(first.getId()).size());
        assertEquals(first.getId(), server.array("deletionLogs").get(0).getAsJsonObject().get("bizId").getAsString());
        AppHarness.waitFor(() -> tab(policies, R.id.rb_deal_insure).equals("处理中(2)"));

        // With the server stopped, the deletion log is kept locally in DellogDao.
        server.stop();
        confirm(pending(policies), 0, R.id.btnDel);
        AppHarness.waitFor(() -> new DellogDao(app).findAll().size() == 1);
    }

    @Test
    public void redoFetchesACompletedRecordBackToPending() throws Exception {
        Fragment policies = openMain(0);
        SynPlyDao dao = new SynPlyDao(app);
        SynPly done = dao.findById("ply-1003");
        // ply-1003 is marked completed and a CollectMark for the product is posted, so the
        // completed tab lists it.
        done.setStatus("3");
        dao.saveWithStatistics(done);
        server.find("policies", "id", "ply-1003").addProperty("remark", "补录后");
        EventBus.getDefault().post(new CollectMark("Insure"));
        policies.getView().findViewById(R.id.rb_complete_insure).performClick();
        ListView complete = (ListView) policies.getView().findViewById(R.id.lv_list_complete);
        AppHarness.waitFor(() -> complete.getAdapter().getCount() == 1);

        // Redo fetches the record again: its status goes back to 2, it takes the server's remark,
        // and the pending count returns to 3.
        confirm(complete, 0, R.id.btnredo);
        AppHarness.waitFor(() -> "2".equals(dao.findById("ply-1003").getStatus()));
        assertEquals("补录后", dao.findById("ply-1003").getRemark());
        AppHarness.waitFor(() -> tab(policies, R.id.rb_deal_insure).equals("处理中(3)"));
    }

    @Test
    public void resetUploadMarksThePhotosForUploadAgain() throws Exception {
        Fragment surveys = openMain(1);
        PhotoFile photo = new PhotoFile();
        photo.setId("photo-2");
        photo.setBizId("srvy-1001");
        photo.setBizType(2);
        photo.setStatus("2");
        new PhotoFileDao(app).save(photo);
        ListView list = pending(surveys);
        // The row of srvy-1001 is found from item 1, the first record, because the list order is
        // not fixed by the test.
        int row = ((SynSrvy) list.getAdapter().getItem(1)).getId().equals("srvy-1001") ? 0 : 1;
        confirm(list, row, R.id.resetUpload);
        // Reset upload turns the photo's status from 2 back to 1.
        assertEquals("1", new PhotoFileDao(app).findByBizId("srvy-1001").get(0).getStatus());
    }
}
