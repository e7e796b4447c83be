package com.jalririo.dongshanriver.veiws;

/**
 * One filter chip of a list screen: its text and the slot it stands for (0 county, 1 township,
 * 2 price, 3 room, 4 area, 5 age, 6 type, 7 foreclosure, 8 smart search, 9 keyword, 10 identity,
 * 11 pet, 12 cook, 13 census, 14 short-term, 15 floor).
 */
public class SearchInfoButtonRecordObject {
    private String text;
    private int code;

    public SearchInfoButtonRecordObject(String text, int code) {
        this.text = text;
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public int getCode() {
        return code;
    }
}
