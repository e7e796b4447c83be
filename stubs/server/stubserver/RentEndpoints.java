// Stand-in endpoints for a publishing member's rentals: the rental records ("rentObjects"), their
// photos, the member's listing points ("rentPoints"), the roads per township ("roads") and the
// customers' messages ("messages"), all from data.json and changed in memory.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

final class RentEndpoints {
    /** A listing period bought with one point, in days. */
    static final int PERIOD_DAYS = 30;
    static final List<String> CRUCIAL = Arrays.asList("HI05 HI63 HI119 HI97 HI64 HI17 HI65 HI06 HI194 HI92 HI93 HI08 HI10 HI11 HI12 HI57".split(" "));
    static final List<String> BASE = Arrays.asList("HI90 HI66 HI22 HI52 HI19 HI15 HI130 HI16 HI150 HI61 HI53 HI69 HI70 HI71 HI72 HI73 HI74 HI75 HI195".split(" "));
    static final List<String> OTHER = Arrays.asList(("HI09 HI27 HI67 HI68 HI14 HI20 HI99 HI07 HI86 HI158 HI159 HI160 HI161 HI162 HI163 HI164 HI165 HI166 HI167 HI168 "
            + "HI153 HI154 HI155 HI156 HI157 HI171 HI172 HI173 HI174 HI175 HI176 HI177 HI178 HI179 HI180 HI151 HI76 HI77 HI78 HI79 HI80 HI89 HI96 "
            + "HI116 HI117 HI118 HI120 HI132 HI134 HI136 HI137 HI138 HI139 HI140 HI141 HI142 HI143 HI144 HI152 HI169 HI170 HI181 HI182 HI183 "
            + "HI133 HI150 HI21 HI145 HI146 HI147 HI148 HI149").split(" "));

    private RentEndpoints() { }

    static void register(ListingServer s) {
        // Without A1..A4: all of the member's rentals and the points; with them: that one rental.
        s.register("my319_rent_object_raw", p -> { synchronized (s) {
            JSONObject m = s.login(p);
            if (m == null) return code("1");
            if (!p.containsKey("A1")) {
                JSONArray all = new JSONArray();
                JSONArray a = s.array("rentObjects");
                for (int i = 0; i < a.length(); i++) if (m.getString("XC01").equals(a.getJSONObject(i).getString("HI03"))) all.put(a.getJSONObject(i));
                return reply("0").put("content", all).put("point", points(s, m)).toString();
            }
            JSONObject o = rental(s, p, m);
            return o == null ? code("3") : reply("0").put("content", new JSONArray().put(o)).toString();
        } });
        s.register("my319_rent_object_add", p -> { synchronized (s) {
            JSONObject m = s.login(p);
            if (m == null) return code("1");
            for (String k : "HI01 HI05 HI63 HI64 HI17 HI65".split(" ")) if (p.getOrDefault(k, "").isEmpty()) return code("2");
            JSONObject o = new JSONObject(s.array("rentObjects").getJSONObject(0).toString());
            for (String k : keys(o)) o.put(k, "");
            o.put("HI52", "0").put("HI16", "0").put("HI61", "1").put("HI53", "1").put("HI27", "0").put("HI67", "0").put("HI68", "0").put("HI14", "9")
                    .put("HI81", "0").put("HI82", "0").put("HI57", "0");
            for (String k : CRUCIAL) if (p.containsKey(k) && !k.equals("HI57")) o.put(k, p.get(k));
            if ("1".equals(p.get("HI57")) && !switchOn(s, m, o)) return code("4");
            int next = 0;
            JSONArray a = s.array("rentObjects");
            for (int i = 0; i < a.length(); i++) next = Math.max(next, a.getJSONObject(i).optInt("HI00"));
            o.put("HI00", String.valueOf(next + 1)).put("HI01", p.get("HI01")).put("HI02", "MY319").put("HI03", m.getString("XC01"))
                    .put("HI04", String.format("MY%04d", next + 1 - 100));
            a.put(o);
            JSONObject keys = new JSONObject();
            for (String k : "HI00 HI01 HI02 HI03 HI04".split(" ")) keys.put(k, o.getString(k));
            return reply("0").put("content", keys).toString();
        } });
        // service 1 crucial, 4 base, 5 other; code 6 when nothing changed.
        s.register("my319_rent_object_edit", p -> { synchronized (s) {
            JSONObject m = s.login(p);
            if (m == null) return code("1");
            JSONObject o = rental(s, p, m);
            if (o == null) return code("3");
            String service = p.getOrDefault("service", "");
            List<String> keys = service.equals("1") ? CRUCIAL : service.equals("4") ? BASE : service.equals("5") ? OTHER : null;
            if (keys == null) return code("2");
            String before = o.toString();
            if (service.equals("1") && "1".equals(p.get("HI57")) && !"1".equals(o.getString("HI57")) && !switchOn(s, m, o)) return code("4");
            for (String k : keys) {
                if (!p.containsKey(k)) continue;
                o.put(k, p.get(k));
            }
            return code(before.equals(o.toString()) ? "6" : "0");
        } });
        s.register("my319_advance_check", p -> { synchronized (s) {
            JSONObject m = s.login(p);
            return m == null ? code("1") : reply("0").put("point", points(s, m)).toString();
        } });
        s.register("my319_rent_object_msg_check", p -> { synchronized (s) {
            JSONObject m = s.login(p);
            if (m == null) return code("1");
            int unread = 0;
            for (JSONObject msg : messages(s, m)) if ("N".equals(msg.optString("read"))) unread++;
            return reply("0").put("content", String.valueOf(unread)).toString();
        } });
        // service 0: the member's messages, newest first; service 1: mark msgID read.
        s.register("my319_rent_object_msg", p -> { synchronized (s) {
            JSONObject m = s.login(p);
            if (m == null) return code("1");
            List<JSONObject> list = messages(s, m);
            if ("1".equals(p.get("service"))) {
                for (JSONObject msg : list) if (msg.optString("msgID").equals(p.get("msgID"))) { msg.put("read", "Y"); return code("0"); }
                return code("3");
            }
            list.sort((x, y) -> y.optString("date").compareTo(x.optString("date")));
            return reply("0").put("content", new JSONArray(list)).toString();
        } });
        // service 1: upload "picture" (base64) into the first free slot of HI31..HI45; service 2:
        // remove the slots in "keys" (comma separated) and close the gaps.
        s.register("my319_rent_object_picture", p -> { synchronized (s) {
            JSONObject m = s.login(p);
            if (m == null) return code("1");
            JSONObject o = rental(s, p, m);
            if (o == null) return code("3");
            List<String> names = new ArrayList<>();
            for (int i = 31; i <= 45; i++) if (!o.getString("HI" + i).isEmpty()) names.add(o.getString("HI" + i));
            if ("1".equals(p.get("service"))) {
                byte[] image;
                try { image = Base64.getMimeDecoder().decode(p.getOrDefault("picture", "")); } catch (IllegalArgumentException e) { image = new byte[0]; }
                if (image.length == 0) return code("2");
                if (names.size() == 15) return code("4");
                String name = o.getString("HI04").toLowerCase() + "_" + System.nanoTime() % 100000 + ".jpg";
                names.add(name);
                s.log("picture " + name + " " + image.length + " bytes");
            } else if ("2".equals(p.get("service"))) {
                for (String k : p.getOrDefault("keys", "").split(",")) if (o.has(k) && k.matches("HI(3[1-9]|4[0-5])")) names.remove(o.getString(k));
            } else {
                return code("2");
            }
            for (int i = 31; i <= 45; i++) o.put("HI" + i, i - 31 < names.size() ? names.get(i - 31) : "");
            return code("0");
        } });
        s.register("road_list_get", p -> { synchronized (s) {
            JSONObject county = s.data().optJSONObject("roads") == null ? null : s.data().getJSONObject("roads").optJSONObject(p.getOrDefault("countyCode", ""));
            JSONArray roads = county == null ? null : county.optJSONArray(p.getOrDefault("townshipCode", ""));
            return reply("0").put("content", roads == null ? new JSONArray() : roads).toString();
        } });
    }

    /** The member's rental with HI01..HI04 = A1..A4, or null. */
    static JSONObject rental(ListingServer s, Map<String, String> p, JSONObject m) throws JSONException {
        JSONArray a = s.array("rentObjects");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (o.getString("HI01").equals(p.get("A1")) && o.getString("HI02").equals(p.get("A2")) && o.getString("HI03").equals(p.get("A3"))
                    && o.getString("HI04").equals(p.get("A4")) && o.getString("HI03").equals(m.getString("XC01"))) return o;
        }
        return null;
    }

    static JSONObject pointsOf(ListingServer s, JSONObject m) throws JSONException {
        JSONObject all = s.data().optJSONObject("rentPoints");
        if (all == null) { all = new JSONObject(); s.data().put("rentPoints", all); }
        if (!all.has(m.getString("XC01"))) all.put(m.getString("XC01"), new JSONObject().put("rent_freePoint", "0").put("rent_payPoint", "0"));
        return all.getJSONObject(m.getString("XC01"));
    }

    static JSONObject points(ListingServer s, JSONObject m) throws JSONException {
        JSONObject pt = pointsOf(s, m);
        int free = pt.getInt("rent_freePoint"), pay = pt.getInt("rent_payPoint");
        return new JSONObject().put("rent_point", String.valueOf(free + pay)).put("rent_freePoint", String.valueOf(free)).put("rent_payPoint", String.valueOf(pay));
    }

    /**
     * Switches the rental on. While its listing period runs (HI82 today or later) that is free;
     * otherwise it costs a point (free points first) and starts a new period from today. False
     * when no point is left.
     */
    static boolean switchOn(ListingServer s, JSONObject m, JSONObject o) throws JSONException {
        DateTimeFormatter f = DateTimeFormatter.BASIC_ISO_DATE;
        LocalDate today = LocalDate.now();
        String down = o.optString("HI82", "0");
        if (!down.matches("\\d{8}") || LocalDate.parse(down, f).isBefore(today)) {
            JSONObject pt = pointsOf(s, m);
            String key = pt.getInt("rent_freePoint") > 0 ? "rent_freePoint" : "rent_payPoint";
            if (pt.getInt(key) <= 0) return false;
            pt.put(key, String.valueOf(pt.getInt(key) - 1));
            o.put("HI81", today.format(f)).put("HI82", today.plusDays(PERIOD_DAYS).format(f));
            s.log("rent point used by " + m.getString("XC01") + " for " + o.getString("HI04"));
        }
        o.put("HI57", "1");
        return true;
    }

    static List<JSONObject> messages(ListingServer s, JSONObject m) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray a = s.messages();
        for (int i = 0; i < a.length(); i++) if (m.getString("XC01").equals(a.getJSONObject(i).optString("to"))) list.add(a.getJSONObject(i));
        return list;
    }

    static List<String> keys(JSONObject o) {
        List<String> keys = new ArrayList<>();
        o.keys().forEachRemaining(keys::add);
        return keys;
    }

    static JSONObject reply(String c) throws JSONException { return new JSONObject().put("code", c); }

    static String code(String c) throws JSONException { return reply(c).toString(); }
}
