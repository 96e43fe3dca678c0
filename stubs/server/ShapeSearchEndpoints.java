/*
 * Server stand-in (see EcjServer): the search of insured bills by type, year, area, number and
 * names (getPly), and the shapes of one bill (getHistoryShapeVer02).
 */
package server;

import static server.EcjServer.fail;
import static server.EcjServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class ShapeSearchEndpoints {

    static void register(final EcjServer server) {
        server.add("getPly", r -> {
            if (r.user == null) {
                return LoginEndpoints.expired();
            }
            JsonArray bills = new JsonArray();
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            for (JsonElement item : server.array("policies")) {
                JsonObject ply = item.getAsJsonObject();
                Calendar start = Calendar.getInstance();
                start.setTimeInMillis(ply.get("startTime").getAsLong());
                String insured = ply.getAsJsonArray("insurantList").toString();
                if (ply.get("plyNo").getAsString().contains(r.str("InsBillNo"))
                        && (r.str("InsTypeCode").isEmpty() || r.str("InsTypeCode").equals(ply.get("categoryItemCode").getAsString()))
                        && ply.get("insurerName").getAsString().contains(r.str("ApplyUserName"))
                        && (r.str("PeasantName").isEmpty() || insured.contains("\"insurantName\":\"" + r.str("PeasantName")))
                        && (r.str("Year").isEmpty() || Integer.parseInt(r.str("Year")) == start.get(Calendar.YEAR))
                        && (r.str("CityCode").isEmpty() || r.str("CityCode").equals(ply.get("countyCode").getAsString()))
                        && (r.str("TowCode").isEmpty() || r.str("TowCode").equals(ply.get("townCode").getAsString()))
                        && (r.str("VillageName").isEmpty() || r.str("VillageName").equals(ply.get("villageName").getAsString()))) {
                    JsonObject bill = new JsonObject();
                    bill.addProperty("InsBillId", ply.get("id").getAsString());
                    bill.addProperty("InsBillNo", ply.get("plyNo").getAsString());
                    bill.addProperty("Address", ply.get("address").getAsString());
                    bill.addProperty("ApplyUserName", ply.get("insurerName").getAsString());
                    bill.addProperty("StartTime", day.format(new Date(ply.get("startTime").getAsLong())));
                    bill.addProperty("EndTime", day.format(new Date(ply.get("endTime").getAsLong())));
                    bill.addProperty("HasGraph", ply.getAsJsonArray("shapeList").size() > 0);
                    bills.add(bill);
                }
            }
            if (bills.size() == 0) {
                return fail(1001, "没有符合条件的保单");
            }
            JsonObject body = new JsonObject();
            body.add("Bills", bills);
            return ok(body);
        });
        server.add("getHistoryShapeVer02", r -> {
            if (r.user == null) {
                return LoginEndpoints.expired();
            }
            JsonObject ply = server.find("policies", "id", r.str("InsBillId"));
            if (ply == null) {
                return fail(1001, "保单不存在");
            }
            JsonArray shapes = new JsonArray();
            for (JsonElement item : ply.getAsJsonArray("shapeList")) {
                JsonObject shape = new JsonObject();
                shape.addProperty("id", item.getAsJsonObject().get("id").getAsString());
                shape.addProperty("shape", item.getAsJsonObject().get("shape").getAsString());
                shapes.add(shape);
            }
            JsonObject body = new JsonObject();
            body.add("shapeList", shapes);
            return ok(body);
        });
    }
}
