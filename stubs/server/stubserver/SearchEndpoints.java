// Stand-in server side of the search screens: listing counts per county and per township (ChooseActivity).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/** local_count: counts of the listings of one type, per county (CB02) or per township (CB03) of countyCode. */
final class SearchEndpoints {
    private SearchEndpoints() { }

    static void register(ListingServer s) {
        s.register("local_count", p -> localCount(s, p.getOrDefault("type", ""), p.get("countyCode")));
    }

    /** A type's township key (HI keeps its rent in HI63, so its township is HI65). */
    static String townshipKey(String type) { return type.equals("HI") ? "HI65" : type + "63"; }

    static String localCount(ListingServer s, String type, String countyCode) throws JSONException {
        Map<String, Integer> counts = new TreeMap<>();
        for (String t : type.isEmpty() ? new String[]{"HD", "HF", "HI", "HH"} : new String[]{type}) {
            JSONArray a = s.listings(t);
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                String county = o.optString(t + "01");
                if (countyCode == null) counts.merge(county, 1, Integer::sum);
                else if (county.equals(countyCode)) counts.merge(o.optString(townshipKey(t)), 1, Integer::sum);
            }
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JSONObject row = new JSONObject().put("CB02", countyCode == null ? e.getKey() : countyCode);
            if (countyCode != null) row.put("CB03", e.getKey());
            out.put(row.put("CB04", String.valueOf(e.getValue())));
        }
        return out.toString();
    }
}
