/*
 * Server stand-in (see EcjServer): the endpoints of the policy and survey lists.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static server.EcjServer.fail;
import static server.EcjServer.ok;

class ListEndpoints {

    static String records(String bizType) {
        return "1".equals(bizType) ? "policies" : "surveys";
    }

    static void register(final EcjServer server) {
        server.add("additional", r -> {
            if (r.user == null) {
                return LoginEndpoints.expired();
            }
            JsonObject record = server.find(records(r.str("bizType")), "id", r.str("bizId"));
            return record == null ? fail(1001, "记录不存在") : ok(record);
        });
        EcjServer.Endpoint findUser = r -> {
            if (r.user == null) {
                return LoginEndpoints.expired();
            }
            String right = "1".equals(r.str("bizType")) ? "B10" : "B20";
            String keyword = r.str("userName");
            JsonArray users = new JsonArray();
            for (JsonElement item : server.array("users")) {
                JsonObject user = item.getAsJsonObject();
                if (user.get("companyNo").equals(r.user.get("companyNo"))
                        && user.getAsJsonArray("rights").toString().contains("\"" + right + "\"")
                        && (user.get("userName").getAsString().contains(keyword) || user.get("realName").getAsString().contains(keyword))) {
                    JsonObject found = new JsonObject();
                    found.addProperty("userId", user.get("id").getAsString());
                    for (String key : new String[]{"userName", "realName", "orgName"}) {
                        found.add(key, user.get(key));
                    }
                    users.add(found);
                }
            }
            return ok(users);
        };
        server.add("findUser", findUser);
        server.add("delegate", r -> {
            if (r.user == null) {
                return LoginEndpoints.expired();
            }
            JsonObject record = server.find(records(r.str("bizType")), "id", r.str("bizId"));
            JsonObject receiver = server.find("users", "id", r.str("receivePersonId"));
            if (record == null || receiver == null) {
                return fail(1001, "记录或委托人不存在");
            }
            record.add("owner", receiver.get("userName"));
            record.addProperty("isDelegate", 1);
            return ok(null);
        });
        EcjServer.Endpoint deletionLog = r -> {
            if (r.user == null) {
                return LoginEndpoints.expired();
            }
            server.array("deletionLogs").add(r.obj());
            return ok(null);
        };
        server.add("uploadDelPlyLog", deletionLog);
        server.add("uploadDelSrvyLog", deletionLog);
    }
}
