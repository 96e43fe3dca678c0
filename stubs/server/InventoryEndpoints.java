/*
 * Server stand-in (see EcjServer): the endpoints of the farmer inventories. Card recognition (OCR)
 * cannot be had here: a card sent for recognition (status 1) is answered "recognition failed" (500)
 * and the app goes on by hand; a card attached to a submitted farmer (status 2) is kept.
 */
package server;

import com.google.gson.JsonObject;

import static server.EcjServer.fail;
import static server.EcjServer.ok;

class InventoryEndpoints {

    static void register(final EcjServer server) {
        server.add("saveInsurantSummary", r -> keep(server, r, "inventories"));
        server.add("saveInsurantDetail", r -> keep(server, r, "farmers"));
        EcjServer.Endpoint card = r -> {
            if (r.user == null) {
                return LoginEndpoints.expired();
            }
            if (r.obj().get("status").getAsInt() == 1) {
                return fail(500, "识别失败，请手动录入");
            }
            if (r.files.get("file") == null) {
                return fail(1001, "未收到图片");
            }
            server.fileData.put(r.str("id"), r.files.get("file"));
            return ok(null);
        };
        server.add("uploadIdCard", card);
        server.add("uploadBankCard", card);
    }

    /** Stores the record as sent, replacing the one with its id. */
    private static EcjServer.Reply keep(EcjServer server, EcjServer.Request r, String key) {
        if (r.user == null) {
            return LoginEndpoints.expired();
        }
        JsonObject record = r.obj().deepCopy();
        JsonObject old = server.find(key, "id", record.get("id").getAsString());
        if (old != null) {
            server.array(key).remove(old);
        }
        server.array(key).add(record);
        return ok(null);
    }
}
