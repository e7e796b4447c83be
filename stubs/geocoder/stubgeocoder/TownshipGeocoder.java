// Stand-in for the geocoding service behind android.location.Geocoder (Robolectric, the app's host here, has none): a shadow answering from a table of township centres.
package stubgeocoder;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every township of the counties that the stand-in server's data uses: 3-digit postal code, county, township
 * and the centre (latitude, longitude) of its seat. Registered for every run in robolectric.properties.
 */
@Implements(Geocoder.class)
public class TownshipGeocoder {
    private static final Object[][] TOWNSHIPS = {
            {"260", "宜蘭縣", "宜蘭市", 24.7570, 121.7530},
            {"261", "宜蘭縣", "頭城鎮", 24.8582, 121.8228},
            {"262", "宜蘭縣", "礁溪鄉", 24.8270, 121.7706},
            {"263", "宜蘭縣", "壯圍鄉", 24.7455, 121.7817},
            {"264", "宜蘭縣", "員山鄉", 24.7458, 121.7214},
            {"265", "宜蘭縣", "羅東鎮", 24.6770, 121.7668},
            {"266", "宜蘭縣", "三星鄉", 24.6669, 121.6526},
            {"267", "宜蘭縣", "大同鄉", 24.6758, 121.6052},
            {"268", "宜蘭縣", "五結鄉", 24.6849, 121.7980},
            {"269", "宜蘭縣", "冬山鄉", 24.6360, 121.7920},
            {"270", "宜蘭縣", "蘇澳鎮", 24.5945, 121.8513},
            {"272", "宜蘭縣", "南澳鄉", 24.4653, 121.7999},
            {"100", "臺北市", "中正區", 25.0324, 121.5183},
            {"103", "臺北市", "大同區", 25.0631, 121.5130},
            {"104", "臺北市", "中山區", 25.0642, 121.5331},
            {"105", "臺北市", "松山區", 25.0503, 121.5775},
            {"106", "臺北市", "大安區", 25.0335, 121.5436},
            {"108", "臺北市", "萬華區", 25.0306, 121.4997},
            {"110", "臺北市", "信義區", 25.0306, 121.5716},
            {"111", "臺北市", "士林區", 25.0927, 121.5245},
            {"112", "臺北市", "北投區", 25.1321, 121.4988},
            {"114", "臺北市", "內湖區", 25.0694, 121.5886},
            {"115", "臺北市", "南港區", 25.0554, 121.6068},
            {"116", "臺北市", "文山區", 24.9896, 121.5706},
    };

    private static Address address(Object[] row) {
        Address a = new Address(Locale.TAIWAN);
        a.setPostalCode((String) row[0]);
        a.setAdminArea((String) row[1]);
        a.setLocality((String) row[2]);
        a.setLatitude((Double) row[3]);
        a.setLongitude((Double) row[4]);
        return a;
    }

    /** The township whose centre is nearest. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Object[] nearest = null;
        double best = Double.MAX_VALUE;
        for (Object[] row : TOWNSHIPS) {
            double dLat = (Double) row[3] - latitude;
            double dLng = ((Double) row[4] - longitude) * Math.cos(Math.toRadians(latitude));
            if (dLat * dLat + dLng * dLng < best) {
                best = dLat * dLat + dLng * dLng;
                nearest = row;
            }
        }
        List<Address> found = new ArrayList<>();
        if (maxResults > 0) found.add(address(nearest));
        return found;
    }

    /** The townships named in the text, those whose county is named too first; 台 is read as 臺. */
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        String text = locationName.replace('台', '臺');
        List<Object[]> rows = new ArrayList<>();
        for (Object[] row : TOWNSHIPS)
            if (text.contains((String) row[2])) rows.add(row);
        rows.sort((a, b) -> Boolean.compare(text.contains((String) b[1]), text.contains((String) a[1])));
        List<Address> found = new ArrayList<>();
        for (Object[] row : rows.subList(0, Math.min(maxResults, rows.size()))) found.add(address(row));
        return found;
    }
}
