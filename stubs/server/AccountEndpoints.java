/*
 * Server stand-in (see EcjServer): the account calls no screen makes yet: the user's score, the
 * score exchange page, changing the password and the crash rows the app sends.
 */
package server;

import static server.EcjServer.fail;
import static server.EcjServer.ok;

import com.garnofen.ecj.framework.toast.PasswordEncoder;
import com.google.gson.JsonPrimitive;

class AccountEndpoints {

    static void register(final EcjServer server) {
        server.add("getUserScore", r -> r.user == null ? LoginEndpoints.expired()
                : ok(new JsonPrimitive(r.user.has("score") ? r.user.get("score").getAsString() : "0")));
        server.add("getScoreUrl", r -> r.user == null ? LoginEndpoints.expired()
                : ok(new JsonPrimitive("http://" + r.host + "/ecj/score.html?userName=" + r.user.get("userName").getAsString())));
        // userPwd: the old password as login sends it; newPwd: the new one
        server.add("modifyPasswd", r -> {
            if (r.user == null) {
                return LoginEndpoints.expired();
            }
            String name = r.user.get("userName").getAsString();
            if (!PasswordEncoder.encode(r.user.get("password").getAsString() + name).equals(r.str("userPwd"))) {
                return fail(1001, "原密码错误");
            }
            if (r.str("newPwd").length() < 6) {
                return fail(1002, "新密码至少6位");
            }
            r.user.addProperty("password", r.str("newPwd"));
            return ok(null);
        });
        server.add("uploadAppErrorLog", r -> {
            server.array("errorLogs").add(r.obj().deepCopy());
            return ok(null);
        });
    }
}
