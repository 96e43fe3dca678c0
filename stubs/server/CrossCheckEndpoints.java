/*
 * Server stand-in (see EcjServer): the check of a shape against the shapes of the other policies
 * it holds whose period overlaps (newInsuranceCrossValidateAction); the overlaps are kept by a
 * crossId, read again by it (insuranceCrossValidateAction) and given the overlap area the app
 * computed (postCrossArea); and the place name of a lon/lat position (getLocation).
 */
package server;

import static server.EcjServer.fail;
import static server.EcjServer.ok;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.OperatorExportToWkt;
import com.esri.core.geometry.WktExportFlags;
import com.esri.core.geometry.SpatialReference;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

class CrossCheckEndpoints {
    private static final double R = 6378137.0;

    static void register(final EcjServer server) {
        server.add("newInsuranceCrossValidateAction", r -> {
            if (r.user == null) {
                return LoginEndpoints.expired();
            }
            Geometry checked = GeometryEngine.jsonToGeometry(r.str("wgs84Shape")).getGeometry();
            long start = r.obj().get("startTime").getAsLong();
            long end = r.obj().get("endTime").getAsLong();
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            JsonArray overlaps = new JsonArray();
            for (JsonElement item : server.array("policies")) {
                JsonObject ply = item.getAsJsonObject();
                if (ply.get("id").getAsString().equals(r.str("bizId"))
                        || ply.get("startTime").getAsLong() > end || ply.get("endTime").getAsLong() < start) {
                    continue;
                }
                for (JsonElement shape : ply.getAsJsonArray("shapeList")) {
                    Geometry other = GeometryEngine.jsonToGeometry(shape.getAsJsonObject().get("wgs84Shape").getAsString()).getGeometry();
                    Geometry common = GeometryEngine.intersect(checked, other, SpatialReference.create(4326));
                    double area = squareMetres(common);
                    if (area > 0) {
                        JsonObject overlap = new JsonObject();
                        overlap.addProperty("crossinsurancenum", ply.get("plyNo").getAsString());
                        overlap.addProperty("crossinsurancecompany", r.user.get("companyNo").getAsString());
                        overlap.addProperty("starttime", day.format(new Date(ply.get("startTime").getAsLong())));
                        overlap.addProperty("endtime", day.format(new Date(ply.get("endTime").getAsLong())));
                        overlap.addProperty("crossarea", Math.round(area * 100) / 100.0);
                        overlap.addProperty("result", OperatorExportToWkt.local().execute(WktExportFlags.wktExportMultiPolygon, common, null));
                        overlaps.add(overlap);
                    }
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("response", overlaps.size() > 0 ? "存在重复投保地块" : "无重复投保");
            result.add("bdList", overlaps);
            String crossId = UUID.randomUUID().toString();
            JsonObject kept = new JsonObject();
            kept.addProperty("crossId", crossId);
            kept.add("result", result);
            server.array("crossChecks").add(kept);
            JsonObject body = new JsonObject();
            body.addProperty("crossId", crossId);
            body.addProperty("result", result.toString());
            return ok(body);
        });
        registerKept(server);
        server.add("getLocation", r -> {
            if (r.user == null) {
                return LoginEndpoints.expired();
            }
            double x = r.obj().get("x").getAsDouble();
            double y = r.obj().get("y").getAsDouble();
            JsonObject body = new JsonObject();
            body.addProperty("location", "");
            for (JsonElement item : server.array("villages")) {
                JsonObject village = item.getAsJsonObject();
                double xmin = village.get("xmin").getAsDouble();
                double ymin = village.get("ymin").getAsDouble();
                if (x >= xmin && x < xmin + 0.04 && y >= ymin && y < ymin + 0.05) {
                    body.add("location", village.get("location"));
                }
            }
            return ok(body);
        });
    }

    /** The kept check of the crossId as {crossId, body}; postCrossArea first stores crossArea on it. */
    static void registerKept(final EcjServer server) {
        for (final String name : new String[]{"insuranceCrossValidateAction", "postCrossArea"}) {
            server.add(name, r -> {
                if (r.user == null) {
                    return LoginEndpoints.expired();
                }
                JsonObject kept = server.find("crossChecks", "crossId", r.str("crossId"));
                if (kept == null) {
                    return fail(1001, "校验记录不存在");
                }
                if (name.equals("postCrossArea")) {
                    kept.addProperty("crossArea", r.str("crossArea"));
                }
                JsonObject body = new JsonObject();
                body.addProperty("crossId", r.str("crossId"));
                body.addProperty("body", kept.toString());
                return ok(body);
            });
        }
    }

    /** The area of a lon/lat geometry on the ground, scaled at the latitude of its middle. */
    private static double squareMetres(Geometry geometry) {
        if (geometry == null || geometry.isEmpty()) {
            return 0;
        }
        Envelope bounds = new Envelope();
        geometry.queryEnvelope(bounds);
        double metresPerDegree = R * Math.PI / 180;
        return Math.abs(geometry.calculateArea2D()) * metresPerDegree * metresPerDegree * Math.cos(Math.toRadians(bounds.getCenterY()));
    }
}
