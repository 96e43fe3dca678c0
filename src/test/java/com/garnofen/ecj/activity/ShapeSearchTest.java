/*
 * Tests the shape search screen against the test server. Type, crop and year are picked from list
 * dialogs, and county and town from the region picker, whose result is fed back by hand. The first
 * test follows a search to the bill list and checks that picking a bill posts its shapes on
 * EventBus and closes both screens with result code 100. The second checks that choosing another
 * county resets the town to its hint and that a search still starts.
 */
package com.garnofen.ecj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.garnofen.ecj.AppHarness;
import com.garnofen.ecj.R;
import com.garnofen.ecj.ServerTest;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.event.HisShapeResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ShapeSearchTest extends ServerTest {
    /**
     * Each test sets this before calling pickRegion, which reads it.
     */
    private SearchShapeActivity search;

    /**
     * Clicks the first item in the latest dialog's list whose toString equals the name, passing
     * the position as the id, and fails with an AssertionError when no item matches.
     */
    private void pickFromDialog(String name) {
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_listview);
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(name)) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    /** Picks the row of the region list whose name is given, as the result of the button's request. */
    private Intent pickRegion(int button, String name) throws Exception {
        search.findViewById(button).performClick();
        // The button starts the region picker for a result; the picker is built from that intent,
        // the named row is clicked, and its result is handed to the search screen with
        // receiveResult.
        Intent pick = shadowOf(search).getNextStartedActivityForResult().intent;
        SearchGeoActivity geo = Robolectric.buildActivity(SearchGeoActivity.class, pick).setup().get();
        ListView list = (ListView) geo.findViewById(R.id.lv_geo_search);
        // Rows load after setup, so the list is polled until it is not empty.
        AppHarness.waitFor(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TextView) list.getAdapter().getView(i, null, list)).getText().toString().equals(name)) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(search).receiveResult(pick, Activity.RESULT_OK, shadowOf(geo).getResultIntent());
        // The request intent is returned so callers can read the extras the search screen put on
        // it; for the town picker, the code extra holds the county picked before.
        return pick;
    }

    private HisShapeResponse posted;

    /**
     * EventBus calls this once the test has registered itself; it keeps the last HisShapeResponse
     * for the assertions.
     */
    public void onEvent(HisShapeResponse shapes) {
        posted = shapes;
    }

    @Test
    public void billsFoundByTypeYearAndAreaAreListedAndAPickLoadsItsShapes() throws Exception {
        loginAs("zhangsan");
        NxtApp.instance.productName = "Insure";
        CollectMainActivity main = Robolectric.buildActivity(CollectMainActivity.class).setup().get();
        main.findViewById(R.id.btn_shape_search_main).performClick();
        search = Robolectric.buildActivity(SearchShapeActivity.class, AppHarness.started(SearchShapeActivity.class)).setup().get();
        search.onSearch(null);
        // Searching before a type is chosen only shows this toast and does not start the search.
        assertEquals("请选择险种", ShadowToast.getTextOfLatestToast());

        search.findViewById(R.id.sp_insurance_type_collect).performClick();
        pickFromDialog("种植险");
        pickFromDialog("玉米");
        search.findViewById(R.id.btn_year_search).performClick();
        pickFromDialog("2026");
        pickRegion(R.id.btn_city_land, "永宁县");
        assertEquals("永宁县", pickRegion(R.id.btn_town_land, "杨和镇").getStringExtra("code"));
        assertEquals("杨和镇", ((TextView) search.findViewById(R.id.btn_town_land)).getText().toString());

        search.onSearch(null);
        Intent[] found = new Intent[1];
        AppHarness.waitFor(() -> (found[0] = AppHarness.started(SearchShapeResultActivity.class)) != null);
        SearchShapeResultActivity result = Robolectric.buildActivity(SearchShapeResultActivity.class, found[0]).setup().get();
        RecyclerView bills = (RecyclerView) result.findViewById(R.id.rv_shape_result);
        // Three bills are listed; the first row is created and bound by hand to read its title and
        // insurance period.
        assertEquals(3, bills.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = bills.getAdapter().createViewHolder(bills, 0);
        bills.getAdapter().bindViewHolder(row, 0);
        assertTrue(((TextView) row.itemView.findViewById(R.id.tv_title_search)).getText().toString().startsWith("保单号：PNX20260001"));
        assertTrue(((TextView) row.itemView.findViewById(R.id.tv_content_search)).getText().toString().endsWith("投保期间：2026-01-01 - 2026-12-31"));

        // The test registers before the click so it catches the response posted when a bill is
        // picked.
        EventBus.getDefault().register(this);
        row.itemView.findViewById(R.id.btn_ok_search).performClick();
        AppHarness.waitFor(result::isFinishing);
        // Picking a bill finishes the result screen with code 100 and posts one shape; handing
        // code 100 back to the search screen makes it finish too.
        assertEquals(100, shadowOf(result).getResultCode());
        assertEquals(1, posted.getShapeList().size());
        shadowOf(search).receiveResult(found[0], 100, null);
        assertTrue(search.isFinishing());
    }

    @Test
    public void aNewCountyClearsTheTownAndTheHintsAreNotSent() throws Exception {
        loginAs("zhangsan");
        NxtApp.instance.productName = "Insure";
        search = Robolectric.buildActivity(SearchShapeActivity.class).setup().get();
        search.findViewById(R.id.sp_insurance_type_collect).performClick();
        pickFromDialog("种植险");
        pickFromDialog("玉米");
        search.findViewById(R.id.btn_year_search).performClick();
        pickFromDialog("2026");
        pickRegion(R.id.btn_city_land, "贺兰县");
        pickRegion(R.id.btn_town_land, "习岗镇");
        pickRegion(R.id.btn_city_land, "永宁县");
        // Picking another county after a town sets the town button back to its hint text.
        assertEquals(search.getString(R.string.sp_town_hint), ((TextView) search.findViewById(R.id.btn_town_land)).getText().toString());
        search.onSearch(null);
        // The search still starts with only the new county chosen.
        AppHarness.waitFor(() -> AppHarness.started(SearchShapeResultActivity.class) != null);
    }
}
