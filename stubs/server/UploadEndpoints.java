/*
 * Server stand-in (see EcjServer): the endpoints of the upload. It keeps what arrives: the records
 * with their status, the shapes by record and the files by id with their MD5 checked.
 */
package server;

import com.garnofen.ecj.security.Crypto;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import static server.EcjServer.fail;
import static server.EcjServer.ok;

class UploadEndpoints {

    static void register(final EcjServer server) {
        server.add("savePly", r -> save(server, r, "policies"));
        server.add("saveSurvey", r -> save(server, r, "surveys"));
        server.add("uploadShape", r -> {
            if (r.user == null) {
                return LoginEndpoints.expired();
            }
            for (JsonElement item : r.json.getAsJsonArray()) {
                JsonObject shape = item.getAsJsonObject();
                JsonObject old = server.find("uploadedShapes", "id", shape.get("id").getAsString());
                if (old != null) {
                    server.array("uploadedShapes").remove(old);
                }
                server.array("uploadedShapes").add(shape);
            }
            return ok(null);
        });
        server.add("getNotUploadFileIdList", r -> {
            if (r.user == null) {
                return LoginEndpoints.expired();
            }
            JsonArray missing = new JsonArray();
            for (JsonElement id : r.obj().getAsJsonArray("fileIdList")) {
                if (server.find("files", "id", id.getAsString()) == null) {
                    missing.add(id);
                }
            }
            JsonObject body = new JsonObject();
            body.add("notUploadIdList", missing);
            return ok(body);
        });
        server.add("uploadFile", r -> {
            if (r.user == null) {
                return LoginEndpoints.expired();
            }
            byte[] file = r.files.get("file");
            JsonObject photo = r.obj().deepCopy();
            if (file == null || !md5(file).equals(photo.get("md5String").getAsString())) {
                return fail(1001, "文件校验失败");
            }
            photo.addProperty("size", file.length);
            server.array("files").add(photo);
            server.fileData.put(photo.get("id").getAsString(), file);
            return ok(null);
        });
        server.add("finishsave", r -> {
            if (r.user == null) {
                return LoginEndpoints.expired();
            }
            JsonObject record = server.find(r.str("bizType").equals("1") ? "policies" : "surveys", "id", r.str("bizId"));
            if (record == null) {
                return fail(1001, "记录不存在");
            }
            for (JsonElement id : r.obj().getAsJsonArray("imgIds")) {
                if (server.find("files", "id", id.getAsString()) == null) {
                    return fail(1001, "照片未上传完整");
                }
            }
            record.addProperty("status", "3");
            return ok(null);
        });
    }

    /** Stores the record as sent (matched by id), owned by the user, not yet finished. */
    private static EcjServer.Reply save(EcjServer server, EcjServer.Request r, String key) {
        if (r.user == null) {
            return LoginEndpoints.expired();
        }
        JsonObject record = r.obj().deepCopy();
        JsonObject old = server.find(key, "id", record.get("id").getAsString());
        if (old != null) {
            server.array(key).remove(old);
        }
        record.add("owner", r.user.get("userName"));
        record.addProperty("status", "4");
        server.array(key).add(record);
        return ok(null);
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
