/*
 * Server stand-in (see EcjServer): the history search of finished (uploaded) policies and surveys
 * and the shapes of one of them.
 */
package server;

import static server.EcjServer.fail;
import static server.EcjServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;

class HistoryEndpoints {
    static final int PAGE_SIZE = 10;

    static void register(final EcjServer server) {
        server.add("findPlyHistoryList", r -> history(server, r, "policies"));
        server.add("findSurveyHistoryList", r -> history(server, r, "surveys"));
        server.add("previewShape", r -> {
            if (r.user == null) {
                return LoginEndpoints.expired();
            }
            JsonObject record = server.find("policies", "id", r.str("id"));
            if (record == null) {
                record = server.find("surveys", "id", r.str("id"));
            }
            return record == null ? fail(1001, "记录不存在") : ok(record.getAsJsonArray("shapeList"));
        });
    }

    /** The user's finished records of the category created between the dates (days, inclusive) whose number or insurer holds the text; pages of PAGE_SIZE from page 0. */
    private static EcjServer.Reply history(EcjServer server, EcjServer.Request r, String key) {
        if (r.user == null) {
            return LoginEndpoints.expired();
        }
        long start;
        long end;
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            start = r.str("startDate").isEmpty() ? 0 : day.parse(r.str("startDate")).getTime();
            end = r.str("endDate").isEmpty() ? Long.MAX_VALUE : day.parse(r.str("endDate")).getTime() + 24 * 3600 * 1000L;
        } catch (ParseException e) {
            return fail(1001, "日期格式错误");
        }
        String text = r.str("queryCondition");
        JsonArray found = new JsonArray();
        for (JsonElement item : server.array(key)) {
            JsonObject record = item.getAsJsonObject();
            long created = record.get("createDate").getAsLong();
            if (record.get("owner").equals(r.user.get("userName")) && "3".equals(record.get("status").getAsString())
                    && record.get("categoryItemName").getAsString().equals(r.str("categoryItemName"))
                    && created >= start && created < end
                    && (record.get("plyNo").getAsString().contains(text) || record.get("insurerName") != null
                    && record.get("insurerName").getAsString().contains(text)
                    || record.get("caseNo") != null && record.get("caseNo").getAsString().contains(text))) {
                found.add(record);
            }
        }
        int page = r.str("page").isEmpty() ? 0 : Integer.parseInt(r.str("page"));
        JsonArray list = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(found.size(), (page + 1) * PAGE_SIZE); i++) {
            list.add(found.get(i));
        }
        JsonObject body = new JsonObject();
        body.add("list", list);
        return ok(body);
    }
}
