// Stand-in server side of membership: log in, profile, password, registration, the forgotten password
// and the phone verification. The SMS and the password mail are printed to the server's log.
package stubserver;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * my319_json, my319_edit, my319_register, my319_verification and my319_forget, on the "members" of
 * data.json. XA06 "1" member, "2" publisher, anything else blocked; "realty" marks a realty account.
 * Verification: XA26 the day a code was asked for, XA27 "" none / "0" code sent / "1" verified,
 * XA28 + XA29 the code's expiry (yyyyMMdd, HHmmss).
 */
final class MemberEndpoints {
    /** How long a verification code is valid. */
    static final int CODE_MINUTES = 10;
    private static final SecureRandom RANDOM = new SecureRandom();

    private MemberEndpoints() { }

    /** A login binds the device's token to the member, so that the member's own messages reach it. */
    private static void bindToken(ListingServer s, String token, String id) throws Exception {
        if (token == null) return;
        JSONObject known = s.find("tokens", "token", token);
        if (known != null) known.put("userID", id);
        else s.array("tokens").put(new JSONObject().put("token", token).put("userID", id).put("package", ""));
    }

    static void register(ListingServer s) {
        // 0 with the profile, 1 wrong id or password, 2 blocked, 4 realty account.
        s.register("my319_json", p -> { synchronized (s) {
            JSONObject m = s.login(p);
            String refused = m == null ? "1" : !m.getString("XA06").matches("[12]") ? "2" : m.has("realty") ? "4" : null;
            if (refused != null) return code(refused);
            bindToken(s, p.get("oldToken"), m.getString("XC01"));
            JSONObject content = profile(m);
            LocalDateTime now = LocalDateTime.now();
            m.put("XA18", now.format(DateTimeFormatter.BASIC_ISO_DATE)).put("XA19", now.format(DateTimeFormatter.ofPattern("HHmmss")));
            return reply("0").put("content", content).toString();
        } });
        // service 0 read, 1 new password, 2 save the profile (5: a verified phone stays as it is).
        s.register("my319_edit", p -> { synchronized (s) {
            JSONObject m = s.login(p);
            String service = p.getOrDefault("service", "");
            if (m == null) return code("1");
            if (!service.equals("0") && !m.getString("XA06").matches("[12]")) return code("2");
            if (service.equals("1")) {
                if (p.getOrDefault("newPassword", "").isEmpty()) return code("3");
                m.put("password", p.get("newPassword"));
                s.log("password of " + m.getString("XC01") + " changed");
                return code("0");
            }
            String result = "0";
            if (service.equals("2")) {
                boolean phoneKept = "1".equals(m.getString("XA27")) && !m.getString("XA08").equals(p.getOrDefault("cellphone", ""));
                // The app encodes the name once itself before its form encoder encodes it again.
                m.put("XA02", p.getOrDefault("email", "")).put("XA03", URLDecoder.decode(p.getOrDefault("name", ""), StandardCharsets.UTF_8))
                        .put("XA10", p.getOrDefault("phone", "")).put("XA25", p.getOrDefault("sex", ""))
                        .put("XA16", p.getOrDefault("follow", "N")).put("XA17", p.getOrDefault("ad", "N"));
                if (phoneKept) result = "5"; else m.put("XA08", p.getOrDefault("cellphone", ""));
            } else if (!service.equals("0")) {
                return code("3");
            }
            return reply(result).put("content", profile(m)).toString();
        } });
        // GET; a bare "1".."4" for a rule the app names, JSON with a message otherwise.
        s.register("my319_register", p -> { synchronized (s) {
            String id = p.getOrDefault("cusid", ""), email = p.getOrDefault("XA02", ""), name = p.getOrDefault("XA03", "").trim();
            if (id.length() < 5 || !id.matches("[A-Za-z0-9_.@-]+") || id.toLowerCase().contains("yes319")) return "1";
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "2";
            if (name.isEmpty()) return "3";
            if (s.member(id) != null || s.find("members", "XA02", id) != null) return "4";
            if (s.find("members", "XA02", email) != null) return reply("6").put("content", "此信箱已註冊過會員，請使用忘記密碼取回。").toString();
            String password = newPassword();
            LocalDateTime now = LocalDateTime.now();
            s.members().put(new JSONObject().put("XC01", id).put("password", password).put("XA02", email).put("XA03", name)
                    .put("XA06", "2".equals(p.get("XA06")) ? "2" : "1").put("XA08", "").put("XA10", "").put("XA16", "N").put("XA17", "N")
                    .put("XA18", now.format(DateTimeFormatter.BASIC_ISO_DATE)).put("XA19", now.format(DateTimeFormatter.ofPattern("HHmmss")))
                    .put("XA25", "").put("XA26", "").put("XA27", "").put("XA28", "").put("XA29", ""));
            s.log("mail to " + email + ": your password for " + id + " is " + password);
            return code("0");
        } });
        // service 1 send a code to "phone", 2 check "code", 3 remove the verification.
        s.register("my319_verification", p -> { synchronized (s) {
            JSONObject m = s.login(p);
            if (m == null) return code("1");
            if (!m.getString("XA06").matches("[12]")) return code("2");
            boolean verified = "1".equals(m.getString("XA27"));
            switch (p.getOrDefault("service", "")) {
                case "1": {
                    String phone = p.getOrDefault("phone", "");
                    if (verified) return code("4");
                    if (!phone.matches("09\\d{8}")) return code("5");
                    if (phoneTaken(s, m, phone)) return code("6");
                    String sms = String.format("%06d", RANDOM.nextInt(1000000));
                    LocalDateTime now = LocalDateTime.now(), until = now.plusMinutes(CODE_MINUTES);
                    m.put("XA06", "2").put("XA26", now.format(DateTimeFormatter.BASIC_ISO_DATE)).put("XA27", "0")
                            .put("XA28", until.format(DateTimeFormatter.BASIC_ISO_DATE)).put("XA29", until.format(DateTimeFormatter.ofPattern("HHmmss")))
                            .put("smsCode", sms).put("smsPhone", phone);
                    s.log("SMS to " + phone + ": verification code " + sms + " for " + m.getString("XC01") + ", valid " + CODE_MINUTES + " minutes");
                    return code("0");
                }
                case "2": {
                    if (verified) return code("4");
                    if (!m.has("smsCode")) return code("8");
                    LocalDateTime until = LocalDateTime.parse(m.getString("XA28") + m.getString("XA29"), DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                    if (until.isBefore(LocalDateTime.now())) return code("7");
                    if (!m.getString("smsCode").equals(p.getOrDefault("code", "").trim())) return code("5");
                    if (phoneTaken(s, m, m.getString("smsPhone"))) return code("6");
                    m.put("XA27", "1").put("XA08", m.remove("smsPhone")).remove("smsCode");
                    return code("0");
                }
                case "3":
                    if (!verified) return code("4");
                    m.put("XA06", "1").put("XA27", "").put("XA28", "").put("XA29", "");
                    return code("0");
                default:
                    return code("3");
            }
        } });
        // A new password for the member named by cusid (id or email), "mailed" to the log.
        s.register("my319_forget", p -> { synchronized (s) {
            String id = p.getOrDefault("cusid", "").trim();
            JSONObject m = s.member(id) != null ? s.member(id) : s.find("members", "XA02", id);
            if (m == null) return code("1");
            m.put("password", newPassword());
            s.log("mail to " + m.getString("XA02") + ": your new password for " + m.getString("XC01") + " is " + m.getString("password"));
            return code("0");
        } });
    }

    /** The member's X* keys (no password, no pending code). */
    static JSONObject profile(JSONObject m) throws Exception {
        JSONObject out = new JSONObject();
        for (String k : RentEndpoints.keys(m)) if (k.startsWith("X")) out.put(k, m.get(k));
        return out;
    }

    /** Whether another member has verified this phone. */
    static boolean phoneTaken(ListingServer s, JSONObject m, String phone) throws Exception {
        for (int i = 0; i < s.members().length(); i++) {
            JSONObject o = s.members().getJSONObject(i);
            if (o != m && "1".equals(o.optString("XA27")) && phone.equals(o.optString("XA08"))) return true;
        }
        return false;
    }

    static String newPassword() {
        StringBuilder pw = new StringBuilder();
        for (int i = 0; i < 8; i++) pw.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(31)));
        return pw.toString();
    }

    static JSONObject reply(String c) throws Exception { return new JSONObject().put("code", c); }

    static String code(String c) throws Exception { return reply(c).toString(); }
}
