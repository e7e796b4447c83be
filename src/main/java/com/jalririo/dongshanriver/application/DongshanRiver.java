/*
 * Application subclass that records itself in a static context when the process starts and then
 * serves static lookup helpers to the rest of the app. Most helpers read parallel string arrays
 * from resources. The same index in a code array and in its matching name, location or township
 * array describes one entry, so those arrays must keep the same length and order. Other helpers
 * copy SharedPreferences between stores, check and trim strings, render drawables to bitmaps and
 * convert between dp and pixels. Every helper that reads mContext works only after onCreate has
 * run.
 */
package com.jalririo.dongshanriver.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalririo.dongshanriver.R;

import java.util.Map;
import java.util.Set;

public class DongshanRiver extends Application {
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Static so the helpers can reach resources without a caller passing a context; it holds the
     * application object, which lives as long as the process.
     */
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any static helper is called, since all resource lookups go through this
        // field.
        mContext = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    public FirebaseAnalytics getFirebaseAnalyticsInstance(){
        return mFirebaseAnalytics;
    }

    /**
     * Linear search of the county code array; the index of the first equal code picks the name at
     * the same index in the county array. An unknown code returns a fixed placeholder string
     * rather than null.
     */
    public static String countyCodeToName(String countyCode) {
        String[] countyCodeArray = mContext.getResources().getStringArray(R.array.countyCode);
        String[] countyNameArray = mContext.getResources().getStringArray(R.array.county);
        for (int i = 0; i < countyCodeArray.length; i++) {
            if (countyCodeArray[i].equals(countyCode)) {
                return countyNameArray[i];
            }
        }
        return "錯誤";
    }

    public static String townshipCodeToName(String townshipCode) {
        String _result = "";
        String[] townshipCodeArray = mContext.getResources().getStringArray(R.array.townshipCode_all);
        String[] townshipNameArray = mContext.getResources().getStringArray(R.array.townshipName_all);
        // An empty code returns a fixed label without searching; a code that is not found falls
        // through and returns the empty string.
        if (townshipCode.equals("")) {
            return "全部";
        } else {
            for (int i = 0; i < townshipCodeArray.length; i++) {
                if (townshipCodeArray[i].equals(townshipCode)) {
                    return townshipNameArray[i];
                }
            }
        }
        return _result;
    }

    /**
     * Each location entry is a "latitude,longitude" pair, so "24.6,121.7" becomes LatLng(24.6,
     * 121.7). Returns null when the code is absent, so callers must check before using the result.
     */
    public static LatLng countyCodeToLocation(String countyCode) {
        LatLng _ll = null;
        String[] countyCodeArray = mContext.getResources().getStringArray(R.array.countyCode);
        String[] countyLocationArray = mContext.getResources().getStringArray(R.array.countyLocation);
        for (int i = 0; i < countyCodeArray.length; i++) {
            if (countyCodeArray[i].equals(countyCode)) {
                String[] latLng = countyLocationArray[i].split(",");
                _ll = new LatLng(Double.valueOf(latLng[0]), Double.valueOf(latLng[1]));
                break;
            }
        }
        return _ll;
    }

    /**
     * Each item of countyToTownshipCode is the resource ID of a string array holding one county's
     * township codes, aligned by index with countyCode. The outer index of the first array
     * containing the code selects the county code. The flag breaks both loops at the first match,
     * and a code found nowhere keeps the fixed placeholder string.
     */
    public static String townshipCodeToCountyCode(String townshipCode) {
        String _result = "錯誤";
        TypedArray _townshipCodeListArray = mContext.getResources().obtainTypedArray(R.array.countyToTownshipCode);
        String[] countyCodeArray = mContext.getResources().getStringArray(R.array.countyCode);
        boolean _find = false;
        String[] townshipCodes;
        for (int i = 0; i < _townshipCodeListArray.length(); i++) {
            townshipCodes = mContext.getResources().getStringArray(_townshipCodeListArray.getResourceId(i, 0));
            for (int j = 0; j < townshipCodes.length; j++) {
                if (townshipCode.equals(townshipCodes[j])) {
                    _result = countyCodeArray[i];
                    _find = true;
                    break;
                }
            }
            if (_find) {
                break;
            }
        }
        // Returns the TypedArray to the resources pool; it must not be read after this.
        _townshipCodeListArray.recycle();
        return _result;
    }

    /**
     * Same search as townshipCodeToCountyCode but indexes the county name array, so that array
     * must share the county code order.
     */
    public static String townshipCodeToCountyName(String townshipCode) {
        String _result = "錯誤";
        TypedArray _townshipCodeListArray = mContext.getResources().obtainTypedArray(R.array.countyToTownshipCode);
        String[] countyNameArray = mContext.getResources().getStringArray(R.array.county);
        boolean _find = false;
        String[] townshipCodes;
        for (int i = 0; i < _townshipCodeListArray.length(); i++) {
            townshipCodes = mContext.getResources().getStringArray(_townshipCodeListArray.getResourceId(i, 0));
            for (int j = 0; j < townshipCodes.length; j++) {
                if (townshipCode.equals(townshipCodes[j])) {
                    _result = countyNameArray[i];
                    _find = true;
                    break;
                }
            }
            if (_find) {
                break;
            }
        }
        _townshipCodeListArray.recycle();
        return _result;
    }

    /**
     * Returns the resource ID of the township name array for the county at the matching index. It
     * returns 0 when the code is absent or the slot holds no resource, so callers should treat 0
     * as not found.
     */
    public static int countyCodeToTownshipResourcesID(String countyCode) {
        TypedArray _townshipListArray = mContext.getResources().obtainTypedArray(R.array.countyToTownship);
        int _result = 0;
        String[] countyCodeArray = mContext.getResources().getStringArray(R.array.countyCode);
        for (int i = 0; i < countyCodeArray.length; i++) {
            if (countyCode.equals(countyCodeArray[i])) {
                _result = _townshipListArray.getResourceId(i, 0);
                break;
            }
        }
        _townshipListArray.recycle();
        return _result;
    }

    /**
     * Like countyCodeToTownshipResourcesID but reads countyToTownshipCode, giving the array of
     * township codes instead of names.
     */
    public static int countyCodeToTownshipCodeResourcesID(String countyCode) {
        TypedArray _townshipListArray = mContext.getResources().obtainTypedArray(R.array.countyToTownshipCode);
        int _result = 0;
        String[] countyCodeArray = mContext.getResources().getStringArray(R.array.countyCode);
        for (int i = 0; i < countyCodeArray.length; i++) {
            if (countyCode.equals(countyCodeArray[i])) {
                _result = _townshipListArray.getResourceId(i, 0);
                break;
            }
        }
        _townshipListArray.recycle();
        return _result;
    }

    /**
     * When clearOrigin is true it empties the destination store, not the source, and commits that
     * before copying. Afterwards the destination holds only the source's keys. When false,
     * destination keys absent from the source remain.
     */
    public static void copySharedPreferences(SharedPreferences fromSharedPreferences, SharedPreferences toSharedPreferences, boolean clearOrigin) {
        SharedPreferences.Editor _toEditor = toSharedPreferences.edit();
        if (clearOrigin) {
            _toEditor.clear();
            _toEditor.commit();
        }
        copySharedPreferences(fromSharedPreferences, toSharedPreferences);
    }

    @SuppressWarnings(value = {"unchecked"})
    public static void copySharedPreferences(SharedPreferences fromSharedPreferences, SharedPreferences toSharedPreferences) {
        SharedPreferences.Editor _toEditor = toSharedPreferences.edit();
        Map<String, ?> _fromMap = fromSharedPreferences.getAll();
        for (Map.Entry<String, ?> entry : _fromMap.entrySet()) {
            Object v = entry.getValue();
            String key = entry.getKey();
            if (v instanceof String) {
                _toEditor.putString(key, ((String) v));
            } else if (v instanceof Set) {
                _toEditor.putStringSet(key, ((Set<String>) v));
            } else if (v instanceof Integer) {
                _toEditor.putInt(key, ((Integer) v));
            } else if (v instanceof Long) {
                _toEditor.putLong(key, ((Long) v));
            } else if (v instanceof Float) {
                _toEditor.putFloat(key, ((Float) v));
            } else if (v instanceof Boolean) {
                _toEditor.putBoolean(key, ((Boolean) v));
            }
        }
        _toEditor.commit();
    }

    /**
     * Parallel-array lookup like countyCodeToName, over the rent type keys and names, with the
     * same fixed placeholder on no match.
     */
    public static String rentObjectTypeCodeToName(String rentType_my319_key) {
        String[] rentTypeCodeArray = mContext.getResources().getStringArray(R.array.rentType_my319_key);
        String[] rentTypeNameArray = mContext.getResources().getStringArray(R.array.rentType_my319);
        for (int i = 0; i < rentTypeCodeArray.length; i++) {
            if (rentType_my319_key.equals(rentTypeCodeArray[i])) {
                return rentTypeNameArray[i];
            }
        }
        return "錯誤";
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * True only when parseInt accepts the whole string: "42" and "-7" pass. "4.2", "" and values
     * beyond the int range such as "3000000000" fail, and null also fails because parseInt reports
     * it with NumberFormatException.
     */
    public static boolean isStringToIntegerParsable(String s) {
        try {
            Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Returns a new array without the first element, so {"a","b","c"} gives {"b","c"}. An empty
     * input makes the length -1 and throws NegativeArraySizeException.
     */
    public static String[] cutHead(String[] s) {
        String[] _result = new String[s.length - 1];
        for (int i = 0; i < _result.length; i++) {
            _result[i] = s[i + 1];
        }
        return _result;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable that already has a bitmap returns that same bitmap object, so drawing
        // on the result also changes what the drawable shows.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables without an intrinsic size, such as plain colours that report -1, get a 1x1
        // bitmap, so createBitmap never receives a zero or negative size.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Stretches the drawable over the whole bitmap; the drawable keeps these new bounds
        // afterwards.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static float convertDpToPixel(float dp) {
        // With density 2.0, 16 dp gives 32 px.
        return dp * getDensity();
    }

    public static float convertPixelToDp(float px, Context context) {
        // Inverse of convertDpToPixel: 32 px at density 2.0 gives 16 dp, with density taken from
        // the application context.
        return px / getDensity();
    }

    public static float getDensity() {
        Resources resources = mContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scale factor of the application's display, such as 1.0 on a baseline screen and 2.0 at
        // twice that density.
        return metrics.density;
    }

    public static int getScreenWidth() {
        // Uses the system resources rather than mContext, so it does not depend on onCreate and
        // gives the display width in pixels.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
