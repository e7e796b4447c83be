// Stand-in server endpoints for the app's start, home, settings, opinions and push registration.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/** Service status, listing counts, update check, FCM token registry and opinions, from the server's data. */
final class StartEndpoints {
    private StartEndpoints() { }

    static void register(ListingServer s) {
        // /iyu/check/common/json/name=<package>&version=<build>&platform=android
        s.register("iyu/check/common/json/", p -> {
            JSONObject service = s.data().getJSONObject("service");
            int build = intAfter(p.get("_path"), "version=");
            boolean forced = build < service.getInt("forceBelowBuild");
            boolean needUpdate = build < service.getInt("latestBuild");
            JSONObject answer = new JSONObject();
            answer.put("status", forced ? "false" : service.getString("status"));
            answer.put("need-update", String.valueOf(needUpdate));
            answer.put("type", forced ? "version" : "service");
            answer.put("log", forced || needUpdate && service.getString("log").isEmpty()
                    ? "新版本 " + service.getString("latestVersion") + " 已推出，請更新。" : service.getString("log"));
            return answer.toString();
        });
        s.register("iyu/check/obj-data-sum/json", p -> {
            JSONObject counts = new JSONObject();
            int sum = 0;
            for (String type : new String[]{"HD", "HF", "HI", "HH"}) {
                int n = s.listings(type).length();
                counts.put(type, String.valueOf(n));
                sum += n;
            }
            counts.put("sum", String.valueOf(sum));
            return new JSONObject().put("data", counts).toString();
        });
        s.register("check_update", p -> {
            JSONObject service = s.data().getJSONObject("service");
            boolean newer = toInt(p.get("build")) < service.getInt("latestBuild");
            return new JSONObject().put("result", newer ? "1" : "0")
                    .put("message", newer ? "新版本 " + service.getString("latestVersion") + " 已推出，請更新。" : "目前已是最新版本。").toString();
        });
        // GET with oldToken unbinds the device from its member (the token stays, for messages to everyone);
        // POST registers newToken in place of oldToken.
        s.register("FCM_register", p -> {
            JSONArray tokens = s.array("tokens");
            String old = p.get("oldToken");
            boolean post = "POST".equals(p.get("_method"));
            for (int i = tokens.length() - 1; i >= 0; i--) {
                if (old == null || !old.equals(tokens.getJSONObject(i).getString("token"))) continue;
                if (post) tokens.remove(i); else tokens.getJSONObject(i).put("userID", "");
            }
            if (post && p.get("newToken") != null) {
                tokens.put(new JSONObject().put("token", p.get("newToken")).put("userID", p.getOrDefault("userID", ""))
                        .put("package", p.getOrDefault("package", "")));
            }
            return "0";
        });
        s.register("opinion_send", p -> {
            String content = p.getOrDefault("content", "").trim();
            if (content.isEmpty()) return new JSONObject().put("code", "3").toString();
            s.array("opinions").put(new JSONObject().put("email", p.getOrDefault("email", "")).put("content", content)
                    .put("version", p.getOrDefault("version", "")));
            s.log("opinion from " + p.getOrDefault("email", "") + ": " + content);
            return new JSONObject().put("code", "0").toString();
        });
    }

    /** The integer after {@code key} in text (up to the next '&'), or 0. */
    private static int intAfter(String text, String key) {
        int at = text == null ? -1 : text.indexOf(key);
        if (at < 0) return 0;
        String rest = text.substring(at + key.length());
        int end = rest.indexOf('&');
        return toInt(end < 0 ? rest : rest.substring(0, end));
    }

    private static int toInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
