/*
 * Checks whether a new shape overlaps shapes of policies held by the test server, in a given
 * period. check fills a CheckShape with a fixed business id, insurance target and category code,
 * sends it with CheckShapeNewTask, and parses the JSON string in the response into
 * CheckRepeatResultBean. After a match, the test reads the stored check back by crossId with
 * CheckShapeTask and posts an area for it with PostCalculateAreaTask. A second period and a shape
 * elsewhere must both give no match.
 */
package com.garnofen.ecj.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnofen.ecj.ServerTest;
import com.garnofen.ecj.db.entity.CheckShape;
import com.garnofen.ecj.model.CheckRepeatResultBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CrossValidateTest extends ServerTest {

    private CheckRepeatResultBean check(String wgs84Shape, long start, long end) throws Exception {
        CheckShape shape = new CheckShape();
        shape.setBizId("ply-new");
        shape.setFeatures(wgs84Shape);
        shape.setStartTime(start);
        shape.setEndTime(end);
        shape.setInsuranceTarget("玉米");
        shape.setCategoryCode("P0110");
        CheckShapeNewTask.CommonResponse response = new CheckShapeNewTask().checkShape(shape, app);
        // A refused call fails the test here, before the result string is parsed.
        assertTrue(response.isOk());
        return new Gson().fromJson(response.checkRepeatBean.getResult(), CheckRepeatResultBean.class);
    }

    @Test
    public void aShapeOverAnotherPolicysShapeInItsPeriodIsReportedKeptAndGivenItsArea() throws Exception {
        loginAs("zhangsan");
        // The first stored shape of policy ply-1001 is sent back unchanged, so the new shape
        // covers it exactly.
        JsonObject held = server.find("policies", "id", "ply-1001").getAsJsonArray("shapeList").get(0).getAsJsonObject();
        CheckRepeatResultBean same = check(held.get("wgs84Shape").getAsString(), 1767225600000L, 1798675200000L);
        assertEquals(1, same.getBdList().size());
        assertEquals("PNX2026000101", same.getBdList().get(0).getCrossinsurancenum());
        // The reported area may differ from the stored one by 1%: for an areaInSqm of 1000 the
        // accepted range is 990 to 1010.
        assertEquals(held.get("areaInSqm").getAsDouble(), same.getBdList().get(0).getCrossarea(), held.get("areaInSqm").getAsDouble() * 0.01);

        // The same shape with a period from 1830000000000 to 1840000000000 starts after the first
        // period ends at 1798675200000, so the two periods don't overlap and nothing is reported.
        assertEquals(0, check(held.get("wgs84Shape").getAsString(), 1830000000000L, 1840000000000L).getBdList().size());
        java.util.Hashtable<String, Object> byId = new java.util.Hashtable<>();
        // The crossId is taken from the first check the server stored, which is the one that found
        // the match above.
        byId.put("crossId", server.array("crossChecks").get(0).getAsJsonObject().get("crossId").getAsString());
        CheckShapeTask.CommonResponse again = new CheckShapeTask().execute(byId, app);
        assertEquals(byId.get("crossId"), again.crossId);
        assertTrue(again.body.contains("PNX2026000101"));
        com.garnofen.ecj.db.entity.PostCalculate area = new com.garnofen.ecj.db.entity.PostCalculate();
        area.setCrossId(again.crossId);
        // The area is sent as a string, and the server must keep the same string "5.8".
        area.setCrossArea("5.8");
        assertTrue(new PostCalculateAreaTask().execute(area, app).isOk());
        assertEquals("5.8", server.array("crossChecks").get(0).getAsJsonObject().get("crossArea").getAsString());

        // A square with sides of 0.01 degree at longitude 100, latitude 30, in wkid 4326, where
        // the test expects no policy shape.
        String far = "{\"rings\":[[[100,30],[100,30.01],[100.01,30.01],[100.01,30],[100,30]]],\"spatialReference\":{\"wkid\":4326}}";
        assertEquals(0, check(far, 1767225600000L, 1798675200000L).getBdList().size());
    }
}
