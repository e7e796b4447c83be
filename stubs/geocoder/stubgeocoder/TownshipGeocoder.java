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
    private record Township(String code, String county, String name, double lat, double lng) { }

    private static final Township[] TOWNSHIPS = {
            new Township("260", "宜蘭縣", "宜蘭市", 24.7570, 121.7530),
            new Township("261", "宜蘭縣", "頭城鎮", 24.8582, 121.8228),
            new Township("262", "宜蘭縣", "礁溪鄉", 24.8270, 121.7706),
            new Township("263", "宜蘭縣", "壯圍鄉", 24.7455, 121.7817),
            new Township("264", "宜蘭縣", "員山鄉", 24.7458, 121.7214),
            new Township("265", "宜蘭縣", "羅東鎮", 24.6770, 121.7668),
            new Township("266", "宜蘭縣", "三星鄉", 24.6669, 121.6526),
            new Township("267", "宜蘭縣", "大同鄉", 24.6758, 121.6052),
            new Township("268", "宜蘭縣", "五結鄉", 24.6849, 121.7980),
            new Township("269", "宜蘭縣", "冬山鄉", 24.6360, 121.7920),
            new Township("270", "宜蘭縣", "蘇澳鎮", 24.5945, 121.8513),
            new Township("272", "宜蘭縣", "南澳鄉", 24.4653, 121.7999),
            new Township("100", "臺北市", "中正區", 25.0324, 121.5183),
            new Township("103", "臺北市", "大同區", 25.0631, 121.5130),
            new Township("104", "臺北市", "中山區", 25.0642, 121.5331),
            new Township("105", "臺北市", "松山區", 25.0503, 121.5775),
            new Township("106", "臺北市", "大安區", 25.0335, 121.5436),
            new Township("108", "臺北市", "萬華區", 25.0306, 121.4997),
            new Township("110", "臺北市", "信義區", 25.0306, 121.5716),
            new Township("111", "臺北市", "士林區", 25.0927, 121.5245),
            new Township("112", "臺北市", "北投區", 25.1321, 121.4988),
            new Township("114", "臺北市", "內湖區", 25.0694, 121.5886),
            new Township("115", "臺北市", "南港區", 25.0554, 121.6068),
            new Township("116", "臺北市", "文山區", 24.9896, 121.5706),
    };

    private static Address address(Township t) {
        Address a = new Address(Locale.TAIWAN);
        a.setPostalCode(t.code());
        a.setAdminArea(t.county());
        a.setLocality(t.name());
        a.setLatitude(t.lat());
        a.setLongitude(t.lng());
        return a;
    }

    /** The township whose centre is nearest. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Township nearest = null;
        double best = Double.MAX_VALUE;
        for (Township t : TOWNSHIPS) {
            double dLat = t.lat() - latitude;
            double dLng = (t.lng() - longitude) * Math.cos(Math.toRadians(latitude));
            double d = dLat * dLat + dLng * dLng;
            if (d < best) {
                best = d;
                nearest = t;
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
        List<Township> named = new ArrayList<>();
        for (Township t : TOWNSHIPS)
            if (text.contains(t.name())) named.add(t);
        named.sort((a, b) -> Boolean.compare(text.contains(b.county()), text.contains(a.county())));
        List<Address> found = new ArrayList<>();
        for (Township t : named.subList(0, Math.min(maxResults, named.size()))) found.add(address(t));
        return found;
    }
}
