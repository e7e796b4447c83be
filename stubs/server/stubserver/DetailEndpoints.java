// Stand-in for the listing web server: one listing's detail and map point, reports, favourites and messages.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** house/land/rent/build_json and _map for one listing (the lists and criteria maps go on to BrowseEndpoints), my319_stop_add, my319_trace(_list_*), friend_msg_send, my319_msg_send. */
final class DetailEndpoints {
    private static final String[][] TYPES = {{"house", "HD"}, {"land", "HF"}, {"rent", "HI"}, {"build", "HH"}};
    /** Request key -> listing key suffix; a listing matches when every one of these sent with a value agrees. */
    private static final String[][] MATCH = {{"A0", "00"}, {"A1", "01"}, {"companyCode", "02"}, {"sellerCode", "03"}, {"ID", "04"}};

    private DetailEndpoints() { }

    static void register(ListingServer s) {
        for (String[] t : TYPES) {
            // List mode (beginRow) is BrowseEndpoints'; one listing comes with A0/ID.
            s.register(t[0] + "_json", p -> p.containsKey("beginRow") ? BrowseEndpoints.list(s, t[1], p) : detail(s, t[1], p));
            // Criteria mode (C01..E02) likewise; one listing comes with companyCode/sellerCode/ID.
            s.register(t[0] + "_map", p -> p.containsKey("ID") ? map(s, t[1], p) : BrowseEndpoints.map(s, t[1], p));
        }
        s.register("my319_trace_list_house", p -> traceList(s, "HD", p));
        s.register("my319_trace_list_land", p -> traceList(s, "HF", p));
        s.register("my319_trace_list_rant", p -> traceList(s, "HI", p));
        s.register("my319_trace_list_build", p -> traceList(s, "HH", p));
        s.register("my319_trace", p -> trace(s, p));
        s.register("my319_stop_add", p -> stop(s, p));
        s.register("friend_msg_send", p -> friend(s, p));
        s.register("my319_msg_send", p -> message(s, p));
    }

    private static List<JSONObject> matching(ListingServer s, String t, Map<String, String> p) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = s.listings(t);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            boolean ok = o != null;
            for (String[] m : MATCH) {
                String v = p.get(m[0]);
                ok &= v == null || v.isEmpty() || v.equals(o.optString(t + m[1]));
            }
            String township = p.get("A2");
            ok &= township == null || township.isEmpty() || township.equals(o.optString(t + (t.equals("HI") ? "65" : "63")));
            if (ok) out.add(o);
        }
        return out;
    }

    /** {"content":[listing]} (empty when no listing matches); each answer counts one view (XX62). */
    private static String detail(ListingServer s, String t, Map<String, String> p) throws Exception {
        synchronized (s) {
            JSONArray content = new JSONArray();
            List<JSONObject> found = p.containsKey("ID") || p.containsKey("A0") ? matching(s, t, p) : new ArrayList<>();
            if (!found.isEmpty()) {
                JSONObject o = found.get(0);
                o.put(t + "62", String.valueOf(Integer.parseInt(o.optString(t + "62", "0")) + 1));
                content.put(o);
            }
            return new JSONObject().put("content", content).toString();
        }
    }

    /** A bare array of the matching listings. */
    private static String map(ListingServer s, String t, Map<String, String> p) {
        synchronized (s) {
            return new JSONArray(matching(s, t, p)).toString();
        }
    }

    private static boolean blocked(JSONObject member) {
        return !member.optString("XA06").matches("[12]");
    }

    private static JSONObject code(String code) throws Exception {
        return new JSONObject().put("code", code);
    }

    /** The member's favourites of one type, in the order added ({"code":"0","content":[...]}). */
    private static String traceList(ListingServer s, String t, Map<String, String> p) throws Exception {
        synchronized (s) {
            JSONObject m = s.login(p);
            if (m == null) return code("1").toString();
            if (blocked(m)) return code("2").toString();
            JSONArray content = new JSONArray(), traces = s.array("traces");
            for (int i = 0; i < traces.length(); i++) {
                JSONObject tr = traces.getJSONObject(i);
                JSONObject o = s.find(t, t + "00", tr.getString("ID"));
                if (tr.getString("XC01").equals(m.getString("XC01")) && tr.getString("type").equals(t) && o != null) content.put(o);
            }
            return code("0").put("content", content).toString();
        }
    }

    /** Toggles listing tableType/ID (its XX00) in the member's favourites: content Y added, N removed. */
    private static String trace(ListingServer s, Map<String, String> p) throws Exception {
        synchronized (s) {
            JSONObject m = s.login(p);
            if (m == null) return code("1").toString();
            if (blocked(m)) return code("2").toString();
            String t = p.getOrDefault("tableType", ""), id = p.get("ID");
            if (!t.matches("H[DFIH]") || s.find(t, t + "00", id) == null) return code("3").toString();
            JSONArray traces = s.array("traces");
            for (int i = 0; i < traces.length(); i++) {
                JSONObject tr = traces.getJSONObject(i);
                if (tr.getString("XC01").equals(m.getString("XC01")) && tr.getString("type").equals(t) && tr.getString("ID").equals(id)) {
                    traces.remove(i);
                    return code("0").put("content", "N").toString();
                }
            }
            traces.put(new JSONObject().put("XC01", m.getString("XC01")).put("type", t).put("ID", id));
            return code("0").put("content", "Y").toString();
        }
    }

    /**
     * A report on listing type/ID: 0 stored, 3 data missing, 4 this listing was already reported today, 5 no such
     * listing. The app sends no device id; every request here comes from this one device.
     */
    private static String stop(ListingServer s, Map<String, String> p) throws Exception {
        synchronized (s) {
            String t = p.getOrDefault("type", ""), id = p.getOrDefault("ID", ""), stop = p.getOrDefault("stop", "");
            if (id.isEmpty() || !stop.matches("[0-4]") || p.getOrDefault("email", "").isEmpty() && p.getOrDefault("phone", "").isEmpty())
                return code("3").toString();
            if (!t.matches("H[DFIH]") || s.listing(t, id) == null) return code("5").toString();
            String day = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
            JSONArray reports = s.array("reports");
            for (int i = 0; i < reports.length(); i++) {
                JSONObject r = reports.getJSONObject(i);
                if (r.getString("type").equals(t) && r.getString("ID").equals(id) && r.getString("date").equals(day))
                    return code("4").toString();
            }
            JSONObject r = new JSONObject().put("type", t).put("ID", id).put("date", day);
            for (String k : new String[]{"cusid", "stop", "email", "phone", "comment"}) r.put(k, p.getOrDefault(k, ""));
            reports.put(r);
            return code("0").toString();
        }
    }

    /** Mails (to the log) listing objtype/A4 to the addresses P4..P7; the answer is the text the app shows. */
    private static String friend(ListingServer s, Map<String, String> p) {
        String t = p.getOrDefault("objtype", "");
        JSONObject o = t.matches("H[DFIH]") ? s.listing(t, p.get("A4")) : null;
        if (o == null) return "傳送失敗：找無物件";
        int sent = 0;
        for (int i = 4; i <= 7; i++) {
            String to = p.getOrDefault("P" + i, "").trim();
            if (!to.matches("[^@\\s]+@[^@\\s]+")) continue;
            s.log("mail to " + to + ": " + p.get("P2") + " 推薦物件「" + o.optString(t + "05") + "」給 " + p.get("P3") + "：" + p.get("P1"));
            sent++;
        }
        return sent == 0 ? "傳送失敗：請輸入正確的朋友信箱" : "已傳送給" + sent + "位朋友";
    }

    /**
     * A message to the agent of listing bigType/A4, kept in "messages": 0 stored, 3 data missing, 5 no such listing.
     * "to" is the member who publishes the rental (HI02 MY319, HI03 the member's id), else "".
     */
    private static String message(ListingServer s, Map<String, String> p) throws Exception {
        synchronized (s) {
            String t = p.getOrDefault("bigType", "");
            if (p.getOrDefault("name", "").isEmpty() || p.getOrDefault("text", "").isEmpty()
                    || p.getOrDefault("email", "").isEmpty() && p.getOrDefault("phone", "").isEmpty())
                return code("3").toString();
            JSONObject o = t.matches("H[DFIH]") ? s.listing(t, p.get("A4")) : null;
            if (o == null) return code("5").toString();
            JSONArray msgs = s.messages();
            int next = 1;
            for (int i = 0; i < msgs.length(); i++) next = Math.max(next, msgs.getJSONObject(i).optInt("msgID") + 1);
            JSONObject m = new JSONObject().put("msgID", String.valueOf(next));
            for (int i = 1; i <= 4; i++) m.put("A" + i, o.optString(t + "0" + i));
            m.put("bigType", t);
            for (String k : new String[]{"title", "name", "phone", "email", "text"}) m.put(k, p.getOrDefault(k, ""));
            m.put("date", new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date())).put("read", "N");
            m.put("to", t.equals("HI") && o.optString("HI02").equals("MY319") ? o.optString("HI03") : "");
            msgs.put(m);
            if (!p.getOrDefault("receiver", "").isEmpty()) s.log("mail to " + p.get("receiver") + ": 留言 " + m);
            return code("0").toString();
        }
    }
}
