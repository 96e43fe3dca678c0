/*
 * Robolectric tests of the map tab, the second fragment of CollectDetailActivity, run with native
 * graphics so that real bitmaps can be encoded and drawn. Each test puts the record into
 * CommonEntity and NxtApp.instance, builds the activity and switches to the map tab. It then waits
 * until the fragment's photoTask field is null, which is how the tests know the asynchronous photo
 * load has finished. Assertions read the fragment's fields directly: its shape, photo, location
 * and verify layers, its photo groups and its location label.
 */
package com.garnofen.ecj.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioGroup;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.garnofen.ecj.AppHarness;
import com.garnofen.ecj.R;
import com.garnofen.ecj.ServerTest;
import com.garnofen.ecj.activity.CollectDetailActivity;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.dao.PhotoFileDao;
import com.garnofen.ecj.db.dao.ShapeDao;
import com.garnofen.ecj.db.dao.SynPlyDao;
import com.garnofen.ecj.db.entity.PhotoFile;
import com.garnofen.ecj.db.entity.Shape;
import com.garnofen.ecj.event.UpdatePointFragment;
import com.garnofen.ecj.model.CommonEntity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import server.EcjServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeMapTest extends ServerTest {

    /**
     * Writes a real 200 by 150 JPEG under the record's photo folder in the data dir and stores a
     * PhotoFile at the given longitude and latitude, so the map loads it like any taken photo.
     */
    private void photo(String id, double lng, double lat) throws Exception {
        File file = new File(NxtApp.instance.getAppConfig().getDataDir(), "Insure/ply-1001/现场/" + id + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        PhotoFile photo = new PhotoFile();
        photo.setId(id);
        photo.setBizId("ply-1001");
        photo.setBizType(1);
        photo.setStatus("1");
        photo.setPostionX(lng);
        photo.setPostionY(lat);
        // The stored path starts at the "CJB_DATA" segment of the full path rather than at the
        // file system root.
        photo.setFile_path(file.getPath().substring(file.getPath().indexOf("CJB_DATA")));
        new PhotoFileDao(app).save(photo);
    }

    /**
     * Cluster sizes are sorted so the check does not depend on the order of the groups map.
     */
    private static List<Integer> clusterCounts(ShapeMapFragment map) {
        List<Integer> counts = new ArrayList<>();
        for (Object photos : map.photoGroups.values()) {
            counts.add(((List<?>) photos).size());
        }
        java.util.Collections.sort(counts);
        return counts;
    }

    @Test
    public void theMapTabShowsTheShapesTheirLabelsAndPhotoClustersAndRedrawsOnAChange() throws Exception {
        loginAs("zhangsan");
        NxtApp.instance.productName = "Insure";
        NxtApp.instance.recordEditable = true;
        CommonEntity.plyEntity = new SynPlyDao(app).findById("ply-1001");
        // p1 and p2 lie about 0.00004 degrees apart, while p3 is about 0.001 degrees away, so the
        // expected clusters are [1, 2].
        photo("p1", 106.238066, 38.263403);
        photo("p2", 106.238103, 38.263433);
        photo("p3", 106.236941, 38.2625);
        CollectDetailActivity detail = Robolectric.buildActivity(CollectDetailActivity.class).setup().get();
        ((RadioGroup) detail.findViewById(R.id.rg_tab_detail)).check(R.id.rb_map_detail);
        final ShapeMapFragment map = (ShapeMapFragment) detail.getSupportFragmentManager().getFragments().get(1);
        AppHarness.waitFor(() -> map.photoGroups != null && map.photoTask == null);

        Shape shape = new ShapeDao(app).findByBizIdAndTypes("ply-1001").get(0);
        Envelope bounds = new Envelope();
        GeometryEngine.jsonToGeometry(shape.getShape()).getGeometry().queryEnvelope(bounds);
        // The shape layer holds the shape itself and one label graphic.
        assertEquals(2, map.shapeLayer.getNumberOfGraphics());
        Graphic label = map.shapeLayer.getGraphic(map.shapeLayer.getGraphicIDs()[1]);
        // The label marker sits at the centre of the shape's envelope, within 0.01.
        assertEquals(bounds.getCenter().getX(), ((Point) label.getGeometry()).getX(), 0.01);
        assertTrue(label.getSymbol() instanceof PictureMarkerSymbol);
        assertEquals(java.util.Arrays.asList(1, 2), clusterCounts(map));
        // One graphic is drawn per cluster, so two clusters give two graphics.
        assertEquals(2, map.photoLayer.getNumberOfGraphics());

        // p4 lies within about 0.00004 degrees of p3, so after the update event the clusters must
        // become [2, 2].
        photo("p4", 106.236979, 38.26253);
        EventBus.getDefault().post(new UpdatePointFragment(52891969L));
        AppHarness.waitFor(() -> map.photoTask == null && clusterCounts(map).equals(java.util.Arrays.asList(2, 2)));

        // a photo whose file is gone still counts in its cluster, shown without its picture
        photo("p5", 106.2375, 38.26295);
        // The record of p5 stays while its file is deleted, and it must still form its own
        // cluster: [1, 2, 2].
        new File(NxtApp.instance.getAppConfig().getDataDir(), "Insure/ply-1001/现场/p5.jpg").delete();
        EventBus.getDefault().post(new UpdatePointFragment(52891969L));
        AppHarness.waitFor(() -> map.photoTask == null && clusterCounts(map).equals(java.util.Arrays.asList(1, 2, 2)));
    }

    @Test
    public void theLocationButtonMarksThePositionWithItsPlaceNameAndAnUnreachablePlaceSearchSuggestsNothing() throws Exception {
        loginAs("zhangsan");
        NxtApp.instance.productName = "Insure";
        CommonEntity.plyEntity = new SynPlyDao(app).findById("ply-1001");
        // The location is set before the activity is built, so the location button has a GPS fix
        // to mark.
        CommonEntity.mLocationEntity.setLongitude(106.232);
        CommonEntity.mLocationEntity.setLatitude(38.262);
        CommonEntity.mLocationEntity.setSource("GPS");
        CollectDetailActivity detail = Robolectric.buildActivity(CollectDetailActivity.class).setup().get();
        ((RadioGroup) detail.findViewById(R.id.rg_tab_detail)).check(R.id.rb_map_detail);
        final ShapeMapFragment map = (ShapeMapFragment) detail.getSupportFragmentManager().getFragments().get(1);
        AppHarness.waitFor(() -> map.photoTask == null);
        map.locationSourceButton.performClick();
        AppHarness.waitFor(() -> map.locationInfo.getText().toString().contains("地点："));
        // The label shows longitude and latitude separated by two spaces, then the place name on a
        // new line.
        assertEquals("经度：106.232  纬度：38.262\n地点：宁夏回族自治区银川市永宁县望远镇板桥村", map.locationInfo.getText().toString());
        assertEquals(1, map.locationLayer.getNumberOfGraphics());

        // the outside place service cannot be reached from here: no suggestions are shown
        ((android.widget.EditText) detail.findViewById(R.id.et_place_search)).setText("银川");
        // The place search runs as an AsyncTask; the test waits for it to finish before checking
        // that the suggestion card stays hidden.
        AppHarness.waitFor(() -> map.placeTask.getStatus() == android.os.AsyncTask.Status.FINISHED);
        assertEquals(android.view.View.GONE, map.suggestionCard.getVisibility());

        // When the place lookup fails, the label still shows the coordinates, followed by the
        // failure text.
        server.add("getLocation", r -> EcjServer.fail(500, "服务器错误"));
        map.locationSourceButton.performClick();
        AppHarness.waitFor(() -> map.locationInfo.getText().toString().contains("地点："));
        assertEquals("经度：106.232  纬度：38.262\n地点：位置信息获取失败", map.locationInfo.getText().toString());
    }

    @Test
    public void theOverlapCheckListsTheOtherPolicyAndDrawsTheOverlapPicked() throws Exception {
        loginAs("zhangsan");
        JsonObject held = server.find("policies", "id", "ply-1001");
        // A deep copy of ply-1001's shapes is given to ply-1002 on the server, so the two policies
        // overlap completely.
        server.find("policies", "id", "ply-1002").add("shapeList", held.getAsJsonArray("shapeList").deepCopy());
        NxtApp.instance.productName = "Insure";
        CommonEntity.plyEntity = new SynPlyDao(app).findById("ply-1001");
        CollectDetailActivity detail = Robolectric.buildActivity(CollectDetailActivity.class).setup().get();
        ((RadioGroup) detail.findViewById(R.id.rg_tab_detail)).check(R.id.rb_map_detail);
        final ShapeMapFragment map = (ShapeMapFragment) detail.getSupportFragmentManager().getFragments().get(1);
        AppHarness.waitFor(() -> map.photoTask == null);
        detail.findViewById(R.id.btn_land_verify).performClick();
        AppHarness.waitFor(() -> AppHarness.screen(detail).contains("存在重复投保"));
        String screen = AppHarness.screen(detail);
        // Square metres are converted to mu at 0.0015 per square metre, one mu being about 666.67
        // square metres; for example, 10000 square metres gives 15 mu.
        double mu = held.getAsJsonArray("shapeList").get(0).getAsJsonObject().get("areaInSqm").getAsDouble() * 0.0015;
        assertTrue(screen, screen.contains("与1个保单存在重复投保"));
        assertTrue(screen, screen.contains("保单号：PNX2026000102"));
        String posted = server.array("crossChecks").get(0).getAsJsonObject().get("crossArea").getAsString();
        // The overlap area posted to the server must match the full shape's area in mu within 1%,
        // and the screen shows that same posted text.
        assertEquals(mu, Double.parseDouble(posted), mu * 0.01);
        assertTrue(screen, screen.contains("重复" + posted + "亩"));

        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.list_repeat_insure);
        // Picking the listed policy draws two graphics on the verify layer; the first one's
        // envelope must match the shape's bounds within 1 unit at its minimum x and maximum y.
        list.getChildAt(0).performClick();
        assertEquals(2, map.verifyLayer.getNumberOfGraphics());
        Envelope overlap = new Envelope();
        map.verifyLayer.getGraphic(map.verifyLayer.getGraphicIDs()[0]).getGeometry().queryEnvelope(overlap);
        Envelope bounds = new Envelope();
        GeometryEngine.jsonToGeometry(new ShapeDao(app).findByBizIdAndTypes("ply-1001").get(0).getShape()).getGeometry().queryEnvelope(bounds);
        assertEquals(bounds.getXMin(), overlap.getXMin(), 1.0);
        assertEquals(bounds.getYMax(), overlap.getYMax(), 1.0);
    }
}
