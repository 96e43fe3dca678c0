/*
 * Drives SearchPolicyActivity, which the main screen opens in one of two modes, policy history or
 * survey history. open logs in, taps the chosen button on CollectMainActivity, and builds the
 * search screen from the intent that was started. pickCategory picks a category in the dialog list
 * by its text. The policy test covers the toast for a missing category, a one-month query and its
 * result list, the shape preview of a result, going back to the form and a query that finds
 * nothing. The survey test covers a two-month query, the label of a row without remark, and
 * closing the screen while a query runs.
 */
package com.garnofen.ecj.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.core.symbol.TextSymbol;
import com.garnofen.ecj.AppHarness;
import com.garnofen.ecj.R;
import com.garnofen.ecj.ServerTest;
import com.garnofen.ecj.activity.CollectMainActivity;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HistorySearchTest extends ServerTest {

    /** Opens the history search of the mode from the main screen. */
    private SearchPolicyActivity open(int button) throws Exception {
        loginAs("zhangsan");
        CollectMainActivity main = Robolectric.buildActivity(CollectMainActivity.class).setup().get();
        // Robolectric only records the intent of the click, so the intent is fetched with
        // AppHarness.started and the activity is built from it by hand.
        main.findViewById(button).performClick();
        Intent search = AppHarness.started(SearchPolicyActivity.class);
        return Robolectric.buildActivity(SearchPolicyActivity.class, search).setup().get();
    }

    private static void pickCategory(SearchPolicyActivity search, String name) {
        search.findViewById(R.id.tv_type_of_insurance).performClick();
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_listview);
        // The dialog items are matched by their toString text; when none matches, the
        // AssertionError names the missing category.
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(name)) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no category " + name);
    }

    @Test
    public void finishedPoliciesOfTheLastMonthAreFoundAndTheirShapesPreviewed() throws Exception {
        SearchPolicyActivity search = open(R.id.btn_history_insure_main);
        // Confirming before a category is picked must only show the toast.
        search.findViewById(R.id.confirm).performClick();
        assertEquals("险种不能为空!", ShadowToast.getTextOfLatestToast());

        pickCategory(search, "玉米");
        // The remark of ply-0901 is removed from the server's data before the query, so the result
        // is built without it.
        server.find("policies", "id", "ply-0901").remove("remark");
        search.findViewById(R.id.latestOneMonth).performClick();
        search.findViewById(R.id.confirm).performClick();
        PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.list);
        // Results are shown once the list has an adapter and the form in scrollLayout is hidden;
        // both must hold before counting rows.
        AppHarness.waitFor(() -> list.getAdapter() != null && search.findViewById(R.id.scrollLayout).getVisibility() == View.GONE);
        // The adapter count includes the list's header views, so they are subtracted: one data row
        // is expected.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertEquals("历史结果", ((TextView) search.findViewById(R.id.tv_centre)).getText().toString());
        assertTrue(server.calls.contains("findPlyHistoryList"));

        NxtApp.instance.lastClickTime = 0;
        // getView at the header count builds the first data row, whose upload button opens the
        // shape preview.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.btnUpload).performClick();
        // A one-element array lets the lambda store the intent it found, since a lambda can only
        // use effectively final locals.
        Intent[] preview = new Intent[1];
        AppHarness.waitFor(() -> (preview[0] = AppHarness.started(PreviewShapeActivity.class)) != null);
        PreviewShapeActivity shapes = Robolectric.buildActivity(PreviewShapeActivity.class, preview[0]).setup().get();
        assertEquals("PNX2026000091", ((TextView) shapes.findViewById(R.id.tv_centre)).getText().toString());
        GraphicsLayer layer = (GraphicsLayer) ((MapView) shapes.findViewById(R.id.map_preview)).getLayers()[0];
        // Two graphics are drawn: the shape, and a text label whose text ends with the area unit
        // 亩.
        assertEquals(2, layer.getNumberOfGraphics());
        assertTrue(((TextSymbol) layer.getGraphic(layer.getGraphicIDs()[1]).getSymbol()).getText().endsWith("亩"));

        // Back from the results shows the form again instead of closing the screen.
        search.onBackPressed();
        assertEquals(View.VISIBLE, search.findViewById(R.id.scrollLayout).getVisibility());
        ((TextView) search.findViewById(R.id.etElse)).setText("不存在");
        search.findViewById(R.id.confirm).performClick();
        // The empty-result toast comes from a query that finishes in the background, so its text
        // is waited for rather than read at once.
        AppHarness.waitFor(() -> "无查询数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void finishedSurveysAreSearchedInTheSurveyMode() throws Exception {
        SearchPolicyActivity search = open(R.id.btn_history_survey_main);
        pickCategory(search, "玉米");
        search.findViewById(R.id.latestTwoMonth).performClick();
        PullToRefreshListView list = (PullToRefreshListView) search.findViewById(R.id.list);
        // The remark of srvy-0901 is removed on the server before the query is sent.
        server.find("surveys", "id", "srvy-0901").remove("remark");
        search.findViewById(R.id.confirm).performClick();
        AppHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
        assertTrue(server.calls.contains("findSurveyHistoryList"));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // Without a remark, the row shows only the padded label with nothing after the colon.
        assertEquals("备        注：", ((TextView) row.findViewById(R.id.tvPhotoNum)).getText().toString());

        // a query left running when the screen closes takes its dialog with it
        org.robolectric.android.controller.ActivityController<SearchPolicyActivity> left = Robolectric.buildActivity(SearchPolicyActivity.class, search.getIntent()).setup();
        pickCategory(left.get(), "玉米");
        left.get().findViewById(R.id.confirm).performClick();
        // The screen is destroyed before its query can finish, so the dialog it opened must be
        // closed with it.
        left.pause().stop().destroy();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}

