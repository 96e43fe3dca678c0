/*
 * Server stand-in (see EcjServer): the endpoints of the login screen.
 */
package server;

import com.garnofen.ecj.framework.toast.PasswordEncoder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static server.EcjServer.fail;
import static server.EcjServer.ok;

class LoginEndpoints {

    static void register(final EcjServer server) {
        server.add("checkversion", r -> {
            JsonObject version = server.state.getAsJsonObject("appVersion").deepCopy();
            version.addProperty("apkDownloadURL", "http://" + r.host + "/ecj/download/app.apk");
            return ok(version);
        });
        server.add("login", r -> login(server, r));
        server.add("initData", r -> {
            if (r.user == null) {
                return expired();
            }
            JsonObject data = new JsonObject();
            data.add("plyCategory", server.array("plyCategory"));
            data.add("srvyCategory", server.array("srvyCategory"));
            data.add("dbVersion", server.state.get("dbVersion"));
            return ok(data);
        });
        server.add("synPly", r -> sync(server, r, "policies"));
        server.add("synSrvy", r -> sync(server, r, "surveys"));
        server.add("sendSms", r -> {
            JsonObject user = server.find("users", "phone", r.str("mobileNum"));
            if (user == null) {
                return fail(1001, "手机号码未登记");
            }
            server.smsCode(r.str("mobileNum"));
            return new EcjServer.Reply(200, "发送成功!", null);
        });
        server.add("securityValidation", r -> {
            String phone = r.str("phoneNumber");
            for (int i = server.smsOutbox.size() - 1; i >= 0; i--) {
                String[] sms = server.smsOutbox.get(i);
                if (sms[0].equals(phone)) {
                    if (!sms[1].equals(r.str("smsCode"))) {
                        break;
                    }
                    server.smsOutbox.remove(i);
                    JsonObject device = new JsonObject();
                    device.addProperty("deviceCode", r.headers.getFirst("deviceCode"));
                    device.addProperty("userName", server.find("users", "phone", phone).get("userName").getAsString());
                    device.addProperty("activated", true);
                    server.array("devices").add(device);
                    return new EcjServer.Reply(200, "验证通过!", null);
                }
            }
            return fail(1001, "验证码错误");
        });
        server.add("applyDevice", r -> {
            JsonObject request = r.obj().deepCopy();
            request.addProperty("deviceCode", r.headers.getFirst("deviceCode"));
            server.array("activationRequests").add(request);
            return new EcjServer.Reply(200, "激活申请已提交，请等待管理员审核", null);
        });
    }

    static EcjServer.Reply expired() {
        return fail(300, "登录已过期，请重新登录");
    }

    /** Checks company, password, app version and device, in that order; loginType 1 insists past 1006/1007. */
    private static EcjServer.Reply login(EcjServer server, EcjServer.Request r) {
        JsonObject user = server.find("users", "userName", r.str("userName"));
        if (user == null || !user.get("companyNo").getAsString().equals(r.str("companyNo"))
                || !PasswordEncoder.encode(user.get("password").getAsString() + r.str("userName")).equals(r.str("userPwd"))) {
            return fail(1001, "企业号、用户名或密码错误");
        }
        JsonObject body = new JsonObject();
        for (String key : new String[]{"id", "userName", "companyNo", "realName", "orgId", "orgName", "mapType"}) {
            body.add(key, user.get(key));
        }
        body.add("rights", user.get("rights"));
        String versionCode = r.headers.getFirst("VersionCode");
        if (Integer.parseInt(versionCode) < server.state.getAsJsonObject("appVersion").get("minVersionCode").getAsInt()) {
            return new EcjServer.Reply(1005, "当前版本已停用，请下载新版本", body);
        }
        String deviceCode = r.headers.getFirst("deviceCode");
        JsonObject device = server.find("devices", "deviceCode", deviceCode);
        boolean insist = r.obj().get("loginType").getAsInt() == 1;
        if (device == null) {
            return new EcjServer.Reply(1008, "新设备登录，需进行短信安全验证", body);
        }
        if (!device.get("activated").getAsBoolean()) {
            return new EcjServer.Reply(1009, "设备未激活，请提交激活申请", body);
        }
        if (!insist && !device.get("userName").getAsString().equals(user.get("userName").getAsString())) {
            return new EcjServer.Reply(1007, "该设备已绑定其他用户，是否坚持登录？", body);
        }
        JsonElement active = user.get("activeDevice");
        if (!insist && active != null && !active.getAsString().equals(deviceCode)) {
            return new EcjServer.Reply(1006, "该账号已在其他设备登录，是否坚持登录？", body);
        }
        user.addProperty("activeDevice", deviceCode);
        body.addProperty("token", server.newToken(user.get("userName").getAsString()));
        return ok(body);
    }

    /** The user's records with the asked status, a page of them. */
    private static EcjServer.Reply sync(EcjServer server, EcjServer.Request r, String key) {
        if (r.user == null) {
            return expired();
        }
        int page = r.obj().get("page").getAsInt();
        int size = r.obj().get("size").getAsInt();
        JsonArray list = new JsonArray();
        int index = 0;
        for (JsonElement item : server.array(key)) {
            JsonObject record = item.getAsJsonObject();
            if (record.get("owner").getAsString().equals(r.user.get("userName").getAsString())
                    && record.get("status").getAsString().equals(r.str("status"))
                    && index++ >= page * size && list.size() < size) {
                list.add(record);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        body.add("list", list);
        return ok(body);
    }
}
