/*
 * Builds category and subcategory lists for one search type from string-array resources, and
 * converts chosen category keys into a dash-separated URL parameter. setSearchType loads parallel
 * name and key arrays for the top level and, for some types, per-parent child arrays. It then
 * flattens them into full lists in which each parent is followed by its children. checkIndexLevel
 * finds whether a key is top level or sub level, and houseTypeToUrlForm uses it to expand parents
 * into their child keys. Every lookup reads the state left by the last setSearchType call.
 */
package com.jalririo.dongshanriver.tools;

import android.content.Context;
import android.util.Log;

import com.jalririo.dongshanriver.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HouseTypeListObject {

    /**
     * Keyed by a top-level key. Names and keys at the same position must pair up, because
     * checkIndexLevel reads both maps with one index.
     */
    private Map<String, String[]> subArrays = new HashMap<String, String[]>();
    private Map<String, String[]> subKeyArrays = new HashMap<String, String[]>();
    /**
     * index and indexKey are parallel arrays of top-level names and keys, and the Full variants
     * place each parent's children right after it.
     */
    private String[] index, indexKey, indexFull, indexKeyFull;
    private int searchType; //0=house 1=land 2=rent 3=build
    private Context context;

    public HouseTypeListObject(Context contextz, int searchTypez) {
        context = contextz;
        this.setSearchType(searchTypez);

    }

    public void setSearchType(int searchType){
        this.searchType=searchType;
        // Clearing first keeps child arrays from an earlier type out of types that define none,
        // such as cases 1 and 3.
        subArrays.clear();
        subKeyArrays.clear();
        switch (searchType){
            case 0:
                index = context.getResources().getStringArray(R.array.houseTypeNameIndex);
                indexKey = context.getResources().getStringArray(R.array.houseTypeKeyIndex);
                subArrays.put("house", context.getResources().getStringArray(R.array.houseTypeHouseName));
                subArrays.put("business", context.getResources().getStringArray(R.array.houseTypeBusinessName));
                subKeyArrays.put("house", context.getResources().getStringArray(R.array.houseTypeHouseKey));
                subKeyArrays.put("business", context.getResources().getStringArray(R.array.houseTypeBusinessKey));
                break;
            case 1:
                index = context.getResources().getStringArray(R.array.landTypeNameIndex);
                indexKey = context.getResources().getStringArray(R.array.landTypeKeyIndex);
                break;
            case 2:
                index = context.getResources().getStringArray(R.array.rentTypeNameIndex);
                indexKey = context.getResources().getStringArray(R.array.rentTypeKeyIndex);
                subArrays.put("house", context.getResources().getStringArray(R.array.rentTypeHouseName));
                subArrays.put("business", context.getResources().getStringArray(R.array.rentTypeBusinessName));
                subArrays.put("land", context.getResources().getStringArray(R.array.rentTypeLandName));
                subKeyArrays.put("house", context.getResources().getStringArray(R.array.rentTypeHouseKey));
                subKeyArrays.put("business", context.getResources().getStringArray(R.array.rentTypeBusinessKey));
                subKeyArrays.put("land", context.getResources().getStringArray(R.array.rentTypeLandKey));
                break;
            case 3:
                index = context.getResources().getStringArray(R.array.buildTypeNameIndex);
                indexKey = context.getResources().getStringArray(R.array.buildTypeKeyIndex);
                break;
            // An unknown type keeps the previous index arrays, and on first construction they are
            // still null, so the flattening below then throws NullPointerException.
            default:
                Log.e("dseee","HouseTypeListObjectSetSearchTypeError");
                break;
        }
        createFullNameList();
        createFullKeyList();

    }

    /**
     * Walks the top level in order and appends each parent's child names right after it, so [A, B]
     * with A having children [a1, a2] gives [A, a1, a2, B]. indexKey must be at least as long as
     * index.
     */
    private void createFullNameList() {

        List<String> indexFullList = new ArrayList<>();
        for (int i = 0; i < index.length; i++) {

            indexFullList.add(index[i]);
            String[] subNameArray = subArrays.get(indexKey[i]);
            if (subNameArray != null) {
                for (int j = 0; j < subNameArray.length; j++) {
                    indexFullList.add(subNameArray[j]);
                }
            }
        }
        indexFull = indexFullList.toArray(new String[0]);
    }


    /**
     * Same walk as the name list but over keys, so the two full lists line up position by position
     * whenever the resource arrays do.
     */
    private void createFullKeyList() {

        List<String> indexKeyFullList = new ArrayList<>();
        for (int i = 0; i < indexKey.length; i++) {

            indexKeyFullList.add(indexKey[i]);
            String[] subKeyArray = subKeyArrays.get(indexKey[i]);
            if (subKeyArray != null) {
                for (int j = 0; j < subKeyArray.length; j++) {
                    indexKeyFullList.add(subKeyArray[j]);
                }
            }
        }
        indexKeyFull = indexKeyFullList.toArray(new String[0]);

    }

    public String[] getIndexFull() {
        return indexFull;
    }


    public String[] getIndexKeyFull() {
        return indexKeyFull;
    }


    public String[] getIndex() {
        return index;
    }

    public String[] getIndexKey() {
        return indexKey;
    }

    public String[] getSubNameArray(String type) {
        return subArrays.get(type);
    }

    public String[] getSubKeyArray(String type) {
        return subKeyArrays.get(type);
    }

    /**
     * Returns level 0 for "all". For a top-level key it returns level 1 with the parent's name.
     * For a child key it returns level 2 with the child's name and the parent key as motherTag.
     * Any other key gets level 1 with itself as motherTag and a null name.
     */
    public IndexLevel checkIndexLevel(String targetIndex) {
        IndexLevel indexLevel = new IndexLevel();
        indexLevel.index = targetIndex;
        if (targetIndex.equals("all")) {
            indexLevel.motherTag = targetIndex;
            indexLevel.name = "不限";
            indexLevel.level = 0;
            return indexLevel;
        }

        boolean found = false;
        // Starts at 1 and skips the first top-level entry, so a key matching only position 0 falls
        // through to the not-found case.
        for (int i = 1; i < indexKey.length; i++) {


            if (indexKey[i].equals(targetIndex)) {
                indexLevel.motherTag = indexKey[i];
                indexLevel.name = index[i];
                indexLevel.level = 1;
                found = true;
            }
            if (found) {
                break;
            }

        }
        boolean foundInSub = false;
        if (!found) {
            // HashMap order decides which parent wins if a child key appears under more than one.
            for (Object key : subKeyArrays.keySet()) {
                String[] sub = subKeyArrays.get(key);

                for (int i = 0; i < sub.length; i++) {
                    if (sub[i].equals(targetIndex)) {
                        indexLevel.motherTag = key.toString();
                        indexLevel.name = subArrays.get(key)[i];
                        indexLevel.level = 2;
                        foundInSub = true;
                        break;
                    }
                }
                if (foundInSub) {
                    break;
                }
            }

        }
        // An unknown key is treated as top level, so the URL form still passes it through
        // unchanged.
        if (!found && !foundInSub) {
            indexLevel.motherTag = targetIndex;

            indexLevel.level = 1;
        }
        return indexLevel;
    }


    /**
     * Turns the selected keys into star-wrapped tokens joined by dashes, and a level-1 key with
     * children expands to all of its child keys. For example, house with child keys h1 and h2,
     * followed by child key b3, gives *h1*-*h2*-*b3*. An empty array, or one starting with "all",
     * yields "all".
     */
    public  String houseTypeToUrlForm(String[] houseType) {
        String houseTypeUrlForm = "";

        if (houseType.length > 0 && !houseType[0].equals("all")) {

            for (int i = 0; i < houseType.length; i++) {


                if (i > 0) {
                    houseTypeUrlForm = houseTypeUrlForm + "-";
                }

                IndexLevel indexLevel = checkIndexLevel(houseType[i]);
                switch (indexLevel.level) {
                    case 1:
                        String[] sub = getSubKeyArray(indexLevel.motherTag);

                        if (sub != null) {
                            for (int j = 0; j < sub.length; j++) {
                                if (j > 0) {
                                    houseTypeUrlForm = houseTypeUrlForm + "-";
                                }
                                houseTypeUrlForm = houseTypeUrlForm + "*" + sub[j] + "*";
                            }
                        } else {
                            // A parent without children is sent as itself.
                            houseTypeUrlForm = houseTypeUrlForm + "*" + indexLevel.index + "*";
                        }

                        break;
                    case 2:

                        houseTypeUrlForm = houseTypeUrlForm + "*" + indexLevel.index + "*";
                        break;
                    default:
                        Log.e("sdds", "houseTypeToUrlFormError");
                        break;
                }


            }
        }
        if (houseTypeUrlForm.equals("")) {
            houseTypeUrlForm = "all";
        }

        return houseTypeUrlForm;
    }


    /**
     * Result of checkIndexLevel: index is the key looked up, motherTag its top-level parent, name
     * its display name, and level 0, 1 or 2.
     */
    public class IndexLevel {
        public String motherTag, index, name;
        public int level;
    }
}
