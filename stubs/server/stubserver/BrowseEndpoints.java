// Stand-in for the listing web server: the paged lists by type, the map of a search and the browse map (map_json).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * house/land/rent/build_json in list mode (beginRow), house/land/rent/build_map in criteria mode (DetailEndpoints
 * routes both here) and map_json. Bounds come as the pickers store them: XX01 ("Up", the picker's first value) is the
 * lower bound and XX02 the upper one; "" is no bound.
 */
final class BrowseEndpoints {
    static final int PAGE = 20;
    /** Per type: price, rooms (build: its min and max), area, township, type name, address/description keys. */
    private static final Map<String, String[]> KEYS = Map.of(
            "HD", new String[]{"HD12", "HD09", "HD08", "HD63", "HD17", "HD06"},
            "HF", new String[]{"HF15", "", "HF16", "HF63", "HF09", "HF06"},
            "HI", new String[]{"HI63", "HI10", "HI08", "HI65", "HI17", "HI06"},
            "HH", new String[]{"HH09", "HH14-HH15", "HH11", "HH63", "HH13", "HH60"});
    /** Type codes (arrays.xml) by the word a listing's type name holds; a name holding none of them is Z 其他. */
    private static final String[][] TYPE_WORDS = {{"0", "套房"}, {"1", "透天"}, {"2", "別墅"}, {"3", "店面"}, {"4", "公寓"},
            {"5", "農舍"}, {"6", "大樓"}, {"7", "華廈"}, {"8", "廠房"}, {"9", "倉庫"}, {"A", "辦公室"}, {"B", "住辦"}, {"C", "廠辦"},
            {"D", "車位"}, {"E", "雅房"}, {"F", "農地"}, {"O", "建地"}, {"P", "工業地"}, {"Q", "林地"}, {"R", "山坡地"}, {"S", "道路用地"}};
    /**
     * Rental conditions (rentIdentity): pet, cook, census and short-term flags, and identity 1..5 (男性 女性 學生 上班族
     * 家庭) by the flag the rental needs ("!": the one it must not have).
     */
    private static final String[][] RENT_FLAGS = {{"P01", "HI156"}, {"K01", "HI155"}, {"U01", "HI172"}, {"T01", "HI157"}};
    private static final String[] IDENTITY = {"", "!HI154", "!HI153", "HI177", "HI178", "HI176"};

    private BrowseEndpoints() { }

    static void register(ListingServer s) {
        s.register("map_json", p -> mapJson(s, p));
    }

    /**
     * {"content":[...]}: 20 of the matching listings from beginRow, sorted by column S01 (S02 "1" descending; listings
     * without that column, as all are for the lucky and date orders, keep the data's order), each with CNT.
     */
    static String list(ListingServer s, String t, Map<String, String> p) throws Exception {
        synchronized (s) {
            List<JSONObject> found = filter(s, t, p);
            String column = p.getOrDefault("S01", "");
            Comparator<JSONObject> order = (a, b) -> compare(a.optString(column), b.optString(column));
            found.sort("1".equals(p.get("S02")) ? order.reversed() : order);
            int from = Integer.parseInt(p.getOrDefault("beginRow", "0"));
            JSONArray content = new JSONArray();
            for (int i = from; i < Math.min(found.size(), from + PAGE); i++)
                content.put(new JSONObject(found.get(i).toString()).put("CNT", String.valueOf(found.size())));
            return new JSONObject().put("content", content).toString();
        }
    }

    /** A bare array of the matching listings that have a position (county, township, price, rooms, area). */
    static String map(ListingServer s, String t, Map<String, String> p) {
        synchronized (s) {
            JSONArray out = new JSONArray();
            for (JSONObject o : filter(s, t, p))
                if (num(o.optString(t + "93")) != null && num(o.optString(t + "92")) != null) out.put(o);
            return out.toString();
        }
    }

    /** A bare array of the type's listings inside far/near (latitudes) and left/right (longitudes), of townshipCode, by price and area. */
    private static String mapJson(ListingServer s, Map<String, String> p) {
        String t = p.getOrDefault("type", "");
        if (!KEYS.containsKey(t)) return "[]";
        Map<String, String> q = Map.of("A2", p.getOrDefault("townshipCode", ""), "C01", p.getOrDefault("C01", ""),
                "C02", p.getOrDefault("C02", ""), "E01", p.getOrDefault("E01", ""), "E02", p.getOrDefault("E02", ""));
        synchronized (s) {
            JSONArray out = new JSONArray();
            for (JSONObject o : filter(s, t, q)) {
                Double lat = num(o.optString(t + "93")), lng = num(o.optString(t + "92"));
                if (lat != null && lng != null && within(lat, lat, p.get("near"), p.get("far")) && within(lng, lng, p.get("left"), p.get("right")))
                    out.put(o);
            }
            return out.toString();
        }
    }

    /** The type's listings that pass every filter sent with a value. */
    static List<JSONObject> filter(ListingServer s, String t, Map<String, String> p) {
        String[] k = KEYS.get(t);
        List<JSONObject> out = new ArrayList<>();
        String county = p.getOrDefault("A1", ""), townships = p.getOrDefault("A2", ""), types = p.getOrDefault("B0", "all");
        String[] rooms = k[1].contains("-") ? k[1].split("-") : new String[]{k[1], k[1]};
        int identity = p.getOrDefault("I01", "").isEmpty() ? 0 : Integer.parseInt(p.get("I01"));
        JSONArray a = s.listings(t);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            boolean ok = (county.isEmpty() || county.equals(o.optString(t + "01")))
                    && (townships.isEmpty() || List.of(townships.split("-")).contains(o.optString(k[3])))
                    && (types.isEmpty() || types.equals("all") || types.contains("*" + typeCode(o.optString(k[4])) + "*"))
                    && range(num(o.optString(k[0])), num(o.optString(k[0])), p, "C")
                    && range(num(o.optString(rooms[0])), num(o.optString(rooms[1])), p, "D")
                    && range(num(o.optString(k[2])), num(o.optString(k[2])), p, "E")
                    && range(floor(o.optString(t + "15")), floor(o.optString(t + "15")), p, "F")
                    && range(age(o.optString("date")), age(o.optString("date")), p, "O")
                    && !("N".equals(p.get("L01")) && "Y".equals(o.optString(t + "60"))) // 法拍 off: no foreclosures
                    && keyword(o, t, k[5], p.getOrDefault("qs", ""), "Y".equals(p.get("K03")));
            for (String[] f : RENT_FLAGS)
                ok &= !"Y".equals(p.get(f[0])) || "Y".equals(o.optString(f[1]));
            if (identity > 0 && identity < IDENTITY.length)
                ok &= IDENTITY[identity].startsWith("!") != "Y".equals(o.optString(IDENTITY[identity].replace("!", "")));
            if (ok) out.add(o);
        }
        return out;
    }

    /** The title holds the keyword; with smart search (K03 Y) the address or description may hold it instead. */
    private static boolean keyword(JSONObject o, String t, String addressKey, String qs, boolean smart) {
        return qs.isEmpty() || o.optString(t + "05").contains(qs) || smart && o.optString(addressKey).contains(qs);
    }

    private static String typeCode(String name) {
        for (String[] w : TYPE_WORDS) if (name.contains(w[1])) return w[0];
        return "Z";
    }

    /** Bounds p[x+"01"] (lower) and p[x+"02"] (upper) against a listing's [low, high]. */
    private static boolean range(Double low, Double high, Map<String, String> p, String x) {
        return within(low, high, p.get(x + "01"), p.get(x + "02"));
    }

    /** [low, high] meets the bounds up (the lower one) and down (the upper one); "" is no bound, a listing without a value meets none. */
    static boolean within(Double low, Double high, String up, String down) {
        boolean noUp = up == null || up.isEmpty(), noDown = down == null || down.isEmpty();
        if (noUp && noDown) return true;
        if (low == null || high == null) return false;
        return (noUp || high >= Double.parseDouble(up)) && (noDown || low <= Double.parseDouble(down));
    }

    /** Numbers compare as numbers, anything else as text; "" sorts first. */
    private static int compare(String a, String b) {
        Double x = num(a), y = num(b);
        return x != null && y != null ? Double.compare(x, y) : a.compareTo(b);
    }

    static Double num(String v) {
        try { return Double.valueOf(v); } catch (RuntimeException e) { return null; }
    }

    /** The floor of "floor/floors" (the rentals' XX15); other values have none. */
    private static Double floor(String v) {
        return v.matches("\\d+/\\d+") ? num(v.substring(0, v.indexOf('/'))) : null;
    }

    /** Whole years since a yyyy/MM/dd completion date (the houses' "date"). */
    private static Double age(String date) {
        if (!date.matches("\\d{4}/\\d\\d/\\d\\d")) return null;
        try {
            return Math.floor((new Date().getTime() - new SimpleDateFormat("yyyy/MM/dd").parse(date).getTime()) / (365.25 * 86400000));
        } catch (Exception e) {
            return null;
        }
    }
}
