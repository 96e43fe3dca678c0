/*
 * Server stand-in (see EcjServer): the endpoints of the record form.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static server.EcjServer.fail;
import static server.EcjServer.ok;

class RecordEndpoints {

    static void register(final EcjServer server) {
        server.add("findPlyList", r -> {
            if (r.user == null) {
                return LoginEndpoints.expired();
            }
            String query = r.str("queryCondition");
            JsonArray list = new JsonArray();
            for (JsonElement item : server.array("policies")) {
                JsonObject ply = item.getAsJsonObject();
                if (ply.get("plyNo").getAsString().contains(query) || ply.get("insurerName").getAsString().contains(query)) {
                    list.add(ply);
                }
            }
            JsonObject body = new JsonObject();
            body.add("list", list);
            return ok(body);
        });
        server.add("findPly", r -> {
            if (r.user == null) {
                return LoginEndpoints.expired();
            }
            JsonObject ply = server.find("policies", "plyNo", r.str("plyNo"));
            return ply == null ? fail(1001, "保单不存在") : ok(ply);
        });
        // Ear tags: 2 = used by another record, 3 = not in the registry, 1 = free.
        server.add("verCode", r -> {
            JsonArray asked = r.obj().has("animalIdCodeList") ? r.obj().getAsJsonArray("animalIdCodeList") : r.obj().getAsJsonArray("labelCode");
            String bizId = r.str("bizId");
            JsonArray result = new JsonArray();
            for (JsonElement item : asked) {
                String code = item.isJsonObject() ? item.getAsJsonObject().get("labelCode").getAsString() : item.getAsString();
                JsonObject tag = server.find("earTags", "labelCode", code);
                JsonObject checked = new JsonObject();
                checked.addProperty("labelCode", code);
                String usedBy = tag == null ? "" : tag.get("usedBy").getAsString();
                checked.addProperty("status", tag == null ? 3 : usedBy.isEmpty() || usedBy.equals(bizId) ? 1 : 2);
                result.add(checked);
            }
            return ok(result);
        });
    }
}
