/*
 * Exercises the upload queue of CollectMainActivity against the test server, with the upload
 * service hosted through hostUploadService. openMain logs in, builds the main screen and returns
 * its fragment by index, 0 for policies and 1 for surveys in these tests; upload taps the upload
 * button of a pending record and confirms the dialog; photo writes a file under the data directory
 * and saves its PhotoFile row. The tests check the local status through SynPlyDao and SynSrvyDao,
 * the server's data and its calls, and the queues CommonEntity.plyList and srvyList. Several tests
 * swap a server endpoint for one that waits on a CountDownLatch, to hold an upload at a chosen
 * step or make it fail there.
 */
package com.garnofen.ecj.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garnofen.ecj.AppHarness;
import com.garnofen.ecj.R;
import com.garnofen.ecj.ServerTest;
import com.garnofen.ecj.activity.CollectMainActivity;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.dao.PhotoFileDao;
import com.garnofen.ecj.db.dao.SynPlyDao;
import com.garnofen.ecj.db.dao.SynSrvyDao;
import com.garnofen.ecj.db.entity.PhotoFile;
import com.garnofen.ecj.db.entity.SynPly;
import com.garnofen.ecj.model.CommonEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UploadCenterServiceTest extends ServerTest {
    /**
     * Set by openMain and read by tests that need the activity or the second fragment.
     */
    private CollectMainActivity main;

    private Fragment openMain(int list) throws Exception {
        loginAs("zhangsan");
        hostUploadService();
        main = Robolectric.buildActivity(CollectMainActivity.class).setup().get();
        AppHarness.waitFor(() -> true);
        return main.getSupportFragmentManager().getFragments().get(list);
    }

    /** Taps the upload button of the pending row of the record and confirms. */
    private static void upload(Fragment list, String id) throws Exception {
        ListView pending = (ListView) list.getView().findViewById(R.id.lv_list_new);
        // Position 0 is skipped, so records are searched from index 1.
        for (int i = 1; i < pending.getAdapter().getCount(); i++) {
            Object record = pending.getAdapter().getItem(i);
            // Any item that is not a SynPly is cast to SynSrvy, so the list may hold only these
            // two types.
            String recordId = record instanceof SynPly ? ((SynPly) record).getId() : ((com.garnofen.ecj.db.entity.SynSrvy) record).getId();
            if (recordId.equals(id)) {
                View row = pending.getAdapter().getView(i, null, pending);
                NxtApp.instance.lastClickTime = 0;
                row.findViewById(R.id.btnUpload).performClick();
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
                return;
            }
        }
        throw new AssertionError("no pending " + id);
    }

    private PhotoFile photo(String bizId, int bizType, String id) throws Exception {
        // bizType 1 goes under Insure/, any other type under Survey/: photo("ply-1001", 1,
        // "file-1") writes <dataDir>/Insure/ply-1001/现场/file-1.
        File dir = new File(NxtApp.instance.getAppConfig().getDataDir(), (bizType == 1 ? "Insure/" : "Survey/") + bizId + "/现场");
        dir.mkdirs();
        File file = new File(dir, id);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content "photo " + id is what the tests later read back from server.fileData.
            out.write(("photo " + id).getBytes());
        }
        PhotoFile photo = new PhotoFile();
        photo.setId(id);
        photo.setBizId(bizId);
        photo.setBizType(bizType);
        // Photos start with status "1"; after an upload the test expects "2".
        photo.setStatus("1");
        // The stored path starts at the CJB_DATA segment, so the data directory must contain it;
        // if it were absent, indexOf would give -1 and substring would throw.
        photo.setFile_path(file.getPath().substring(file.getPath().indexOf("CJB_DATA")));
        new PhotoFileDao(app).save(photo);
        return photo;
    }

    @Test
    public void policiesThenSurveysAreUploadedOneAtATimeWithTheirShapesAndPhotos() throws Exception {
        Fragment policies = openMain(0);
        Fragment surveys = main.getSupportFragmentManager().getFragments().get(1);
        photo("ply-1001", 1, "file-1");
        photo("srvy-1001", 2, "file-2");
        // Queued in the order ply-1002, srvy-1001, ply-1001; the expected call order below runs
        // both policies before the survey.
        upload(policies, "ply-1002");
        upload(surveys, "srvy-1001");
        upload(policies, "ply-1001");
        // Status "3" marks a finished record, both locally and on the server.
        AppHarness.waitFor(() -> "3".equals(new SynSrvyDao(app).findById("srvy-1001").getStatus()));
        AppHarness.waitFor(() -> "3".equals(new SynPlyDao(app).findById("ply-1002").getStatus()));
        assertEquals("3", new SynPlyDao(app).findById("ply-1001").getStatus());
        assertEquals("3", server.find("policies", "id", "ply-1001").get("status").getAsString());
        assertEquals("3", server.find("surveys", "id", "srvy-1001").get("status").getAsString());
        // The server must hold each photo's exact bytes, and the local photo row of ply-1001 must
        // turn to "2".
        assertEquals("photo file-1", new String(server.fileData.get("file-1")));
        assertEquals("photo file-2", new String(server.fileData.get("file-2")));
        assertEquals("2", new PhotoFileDao(app).findByBizId("ply-1001").get(0).getStatus());
        assertTrue(server.find("uploadedShapes", "id", "ply-1001-s1") != null);
        // Login and sync calls are removed with their trailing commas, leaving only upload calls:
        // ply-1002 without photo (savePly, uploadShape, finishsave), then ply-1001 and srvy-1001,
        // each with its file listing and upload.
        String order = String.join(",", server.calls).replaceAll("(getServerTime|getLogoImg|checkversion|login|initData|synPly|synSrvy),?", "");
        assertEquals("savePly,uploadShape,finishsave,savePly,uploadShape,getNotUploadFileIdList,uploadFile,finishsave,"
                + "saveSurvey,uploadShape,getNotUploadFileIdList,uploadFile,finishsave", order.replaceAll(",$", ""));
    }

    @Test
    public void aFailedUploadShowsItsErrorTheQueueGoesOnAndItCanBeCancelled() throws Exception {
        Fragment policies = openMain(0);
        // The app is pointed away from the test server, so the next upload fails.
        NxtApp.instance.saveIp(app, "127.0.0.1:9/ecj");
        upload(policies, "ply-1001");
        // A failed queue item has isuploading -1.
        AppHarness.waitFor(() -> CommonEntity.plyList.get(0).isuploading == -1);
        android.support.v7.widget.RecyclerView queue = (android.support.v7.widget.RecyclerView) policies.getView().findViewById(R.id.lv_list_upload);
        // The RecyclerView is never laid out here, so its first row is created and bound by hand
        // to read the status text.
        android.support.v7.widget.RecyclerView.ViewHolder row = queue.getAdapter().createViewHolder(queue, 0);
        queue.getAdapter().bindViewHolder(row, 0);
        assertTrue(((android.widget.TextView) row.itemView.findViewById(R.id.tv_status)).getText().toString().startsWith("上传失败"));

        // With the test server address back, the next record uploads while the failed one stays in
        // the queue.
        NxtApp.instance.saveIp(app, server.address());
        upload(policies, "ply-1002");
        AppHarness.waitFor(() -> "3".equals(new SynPlyDao(app).findById("ply-1002").getStatus()));
        // Cancelling the failed item empties the queue and puts ply-1001 back to pending status
        // "2".
        row.itemView.findViewById(R.id.btn_cancel).performClick();
        assertEquals(0, CommonEntity.plyList.size());
        assertEquals("2", new SynPlyDao(app).findById("ply-1001").getStatus());
    }

    @Test
    public void aRefusedFinishNoticeFailsItsRecordAndTheQueueGoesOn() throws Exception {
        Fragment policies = openMain(0);
        Fragment surveys = main.getSupportFragmentManager().getFragments().get(1);
        com.garnofen.ecj.db.entity.SynSrvy untagged = new SynSrvyDao(app).findById("srvy-1002");
        untagged.setTags("");
        new SynSrvyDao(app).saveWithStatistics(untagged);
        // Each pass pairs a record whose finish call is held and then refused with a second record
        // of the same kind that must still finish.
        for (String[] queued : new String[][]{{"ply-1001", "ply-1002"}, {"srvy-1001", "srvy-1002"}}) {
            java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
            server.EcjServer.Endpoint[] finish = new server.EcjServer.Endpoint[1];
            // server.add returns the endpoint it replaces; it is kept in finish[0] so calls for
            // other records go to it, and it is put back at the end of the pass.
            finish[0] = server.add("finishsave", r -> {
                if (!r.str("bizId").equals(queued[0])) {
                    return finish[0].handle(r);
                }
                try {
                    // The refusal is held for up to 20 seconds, until the second record is queued.
                    gate.await(20, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                // HTTP 500 with the server's error message makes the held record fail.
                return new server.EcjServer.Reply(500, "服务器内部错误", null);
            });
            Fragment list = queued[0].startsWith("ply") ? policies : surveys;
            // Calls from the previous pass are cleared, so the wait below sees only this pass's
            // finishsave.
            server.calls.clear();
            upload(list, queued[0]);
            AppHarness.waitFor(() -> server.calls.contains("finishsave"));
            upload(list, queued[1]);
            // Both records must be in the queue before the gate opens.
            AppHarness.waitFor(() -> (queued[0].startsWith("ply") ? CommonEntity.plyList : CommonEntity.srvyList).size() == 2);
            gate.countDown();
            AppHarness.waitFor(() -> "3".equals(server.find(queued[1].startsWith("ply") ? "policies" : "surveys", "id", queued[1]).get("status").getAsString()));
            // The handler kept in finish[0] is put back, so the next pass starts from the normal
            // endpoint.
            server.add("finishsave", finish[0]);
        }
    }

    @Test
    public void anUploadStoppedWhileItRunsIsUploadedAgain() throws Exception {
        Fragment policies = openMain(0);
        java.util.concurrent.CountDownLatch gate = new java.util.concurrent.CountDownLatch(1);
        java.util.concurrent.atomic.AtomicInteger saved = new java.util.concurrent.atomic.AtomicInteger();
        server.EcjServer.Endpoint[] savePly = new server.EcjServer.Endpoint[1];
        // savePly is held until the gate opens, counts its calls, then goes on to the replaced
        // endpoint.
        savePly[0] = server.add("savePly", r -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            saved.incrementAndGet();
            return savePly[0].handle(r);
        });
        upload(policies, "ply-1001");
        // isuploading 1 marks the item as running, and it stays there while savePly is held.
        AppHarness.waitFor(() -> CommonEntity.plyList.get(0).isuploading == 1);
        android.support.v7.widget.RecyclerView queue = (android.support.v7.widget.RecyclerView) policies.getView().findViewById(R.id.lv_list_upload);
        android.support.v7.widget.RecyclerView.ViewHolder row = queue.getAdapter().createViewHolder(queue, 0);
        queue.getAdapter().bindViewHolder(row, 0);
        // Stop is pressed while savePly is held, so the upload is stopped in the middle of its
        // first step.
        row.itemView.findViewById(R.id.btn_stop).performClick();
        gate.countDown();
        AppHarness.waitFor(() -> saved.get() == 1);
        // After savePly returns, the pause gives the upload time to reach the next step if it were
        // going on.
        Thread.sleep(300);
        AppHarness.waitFor(() -> true);
        // A stopped item has isuploading 3, and since uploadShape was never called the upload ends
        // after the step it was in.
        assertEquals(3, CommonEntity.plyList.get(0).isuploading);
        assertTrue(!server.calls.contains("uploadShape"));
        // The row is bound again to show the stopped state, where the re-upload button is visible.
        queue.getAdapter().bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.btn_reupload).getVisibility());
        row.itemView.findViewById(R.id.btn_reupload).performClick();
        AppHarness.waitFor(() -> "3".equals(new SynPlyDao(app).findById("ply-1001").getStatus()));
        assertEquals("3", server.find("policies", "id", "ply-1001").get("status").getAsString());
    }

    @Test
    public void withoutNetworkTheRecordGoesBackToPendingWithTheMessage() throws Exception {
        Fragment policies = openMain(0);
        // With no active network the upload is refused: the record stays at "2" and the main
        // screen shows the network message.
        org.robolectric.Shadows.shadowOf(app.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        upload(policies, "ply-1001");
        AppHarness.waitFor(() -> true);
        assertEquals("2", new SynPlyDao(app).findById("ply-1001").getStatus());
        assertTrue(AppHarness.screen(main).contains("网络连接错误,请检查您的网络后进行上报!"));
    }

    @Test
    public void aSurveyWithAUsedEarTagIsStoppedAndItsTagsMarked() throws Exception {
        Fragment surveys = openMain(1);
        // The tag 640121000001 is marked as used by another survey, so the upload of srvy-1002
        // must stop before saveSurvey and mark its tag with "status":2.
        server.find("earTags", "labelCode", "640121000001").addProperty("usedBy", "srvy-0999");
        upload(surveys, "srvy-1002");
        AppHarness.waitFor(() -> new SynSrvyDao(app).findById("srvy-1002").getTags().contains("\"status\":2"));
        assertEquals("2", new SynSrvyDao(app).findById("srvy-1002").getStatus());
        assertTrue(!server.calls.contains("saveSurvey"));

        // Once the tag is free again, a second upload of the same survey finishes.
        server.find("earTags", "labelCode", "640121000001").addProperty("usedBy", "");
        upload(surveys, "srvy-1002");
        AppHarness.waitFor(() -> "3".equals(new SynSrvyDao(app).findById("srvy-1002").getStatus()));
    }

    @Test
    public void aRecordIsUploadedThenDelegatedToAnotherUserButNotToOneself() throws Exception {
        Fragment policies = openMain(0);
        ListView pending = (ListView) policies.getView().findViewById(R.id.lv_list_new);
        // Position 1 is the first record row, whose delegate button must be visible.
        View row = pending.getAdapter().getView(1, null, pending);
        SynPly ply = (SynPly) pending.getAdapter().getItem(1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btnDelegate).getVisibility());
        NxtApp.instance.lastClickTime = 0;
        row.findViewById(R.id.btnDelegate).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        android.content.Intent pick = org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        com.garnofen.ecj.activity.SearchEntrustActivity search = Robolectric.buildActivity(com.garnofen.ecj.activity.SearchEntrustActivity.class, pick).setup().get();
        // A second search screen on the same intent is destroyed while its search runs, and its
        // dialog must close with it.
        org.robolectric.android.controller.ActivityController<com.garnofen.ecj.activity.SearchEntrustActivity> left = Robolectric.buildActivity(com.garnofen.ecj.activity.SearchEntrustActivity.class, pick).setup();
        ((android.widget.EditText) left.get().findViewById(R.id.edt_search)).setText("s");
        left.get().findViewById(R.id.btn_search).performClick();
        left.pause().stop().destroy();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        ((android.widget.EditText) search.findViewById(R.id.edt_search)).setText("s");
        ((android.widget.EditText) search.findViewById(R.id.edt_search)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        android.support.v7.widget.RecyclerView users = (android.support.v7.widget.RecyclerView) search.findViewById(R.id.list_insure_search);
        AppHarness.waitFor(() -> users.getAdapter().getItemCount() == 2);
        // The list is measured and laid out by hand so that its first two rows exist as child
        // views.
        users.measure(0, 0);
        users.layout(0, 0, 480, 800);
        // The first result is refused with the toast, and the screen stays open.
        users.getChildAt(0).findViewById(R.id.btn_ok_search).performClick();
        assertEquals("不可委托给自己", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        users.getChildAt(1).findViewById(R.id.btn_ok_search).performClick();
        // The picked user is handed back to the main screen by hand, as Robolectric does not
        // return results on its own.
        org.robolectric.Shadows.shadowOf(main).receiveResult(pick, android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(search).getResultIntent());
        AppHarness.waitFor(() -> server.find("policies", "id", ply.getId()).get("owner").getAsString().equals("lisi"));
        AppHarness.waitFor(() -> new SynPlyDao(app).findById(ply.getId()).getIsDelegate() == 1);
        assertEquals("3", new SynPlyDao(app).findById(ply.getId()).getStatus());
        // finishsave comes before delegate in the server's calls, so the record is uploaded before
        // it is handed to the other user.
        assertTrue(server.calls.indexOf("finishsave") < server.calls.indexOf("delegate"));
    }
}
