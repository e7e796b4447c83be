/*
 * Holds house search criteria as strings and flags, filled once by one of several constructors and
 * then only read through getters. Each constructor takes a different subset of criteria. Boolean
 * flags are stored as "Y" or "N". Criteria a constructor does not take are mostly set to empty
 * strings, but some fields are never assigned by certain constructors and read back as null, 0 or
 * false.
 */
package com.jalririo.dongshanriver.tools;

//提供房屋检索物件
public class SearchRequirement {
    /**
     * Range criteria come in Up/Down string pairs and are stored exactly as passed, with no
     * parsing or ordering check between the two bounds.
     */
    private String keyWord;
    private String county;
    private String township;
    private String priceUp;
    private String priceDown;
    private String roomUp;
    private String roomDown;
    private String groundUp;
    private String groundDown;
    private String ageUp;
    private String ageDown;
    private String floorUp;
    private String floorDown;
    /**
     * Constructors that take lawFlag or smartFlag store "Y" or "N" here; the two-argument
     * constructor never assigns law or smart, so they stay null.
     */
    private String law;
    private String smart;
    private String type;
    /**
     * Only the twenty-argument constructor takes identity from its caller; every other constructor
     * leaves it at 0.
     */
    private int identity;
    /**
     * Empty string here means the constructor did not take this criterion, while "N" means the
     * caller passed false, so the two cases stay distinct.
     */
    private String pet;//是否可以养宠物
    private String cook;//是否可以做饭
    private String census;//是否可以设立户籍
    private String term;//是否接受短期租屋
    /**
     * sequence and upDown are copied unchanged; the two-argument constructor leaves them at 0 and
     * false.
     */
    private int sequence;
    private boolean upDown;

    /**
     * Sets type to "all" and every other string criterion to empty, except law and smart, which it
     * does not assign and which remain null.
     */
    public SearchRequirement(String county, String township) {//最简单的只包含这两个元素
        this.keyWord = "";
        this.county = county;
        this.township = township;
        this.priceUp = "";
        this.priceDown = "";
        this.roomUp = "";
        this.roomDown = "";
        this.groundUp = "";
        this.groundDown = "";
        this.ageUp = "";
        this.ageDown = "";
        this.floorUp = "";
        this.floorDown = "";
        this.type = "all";
        this.identity = 0;
        this.pet = "";
        this.cook = "";
        this.census = "";
        this.term = "";
    }

    /**
     * Takes every range including age and floor, plus law and smart flags; the pet, cook, census
     * and term criteria are set empty and identity to 0.
     */
    public SearchRequirement(String keyWord, String county, String township, String priceUp, String priceDown, String roomUp, String roomDown, String groundUp, String groundDown, String ageUp, String ageDown, String floorUp, String floorDown, boolean lawFlag, boolean smartFlag, String type, int sequence, boolean upDown) {
        this.keyWord = keyWord;
        this.county = county;
        this.township = township;
        this.priceUp = priceUp;
        this.priceDown = priceDown;
        this.roomUp = roomUp;
        this.roomDown = roomDown;
        this.groundUp = groundUp;
        this.groundDown = groundDown;
        this.ageUp = ageUp;
        this.ageDown = ageDown;
        this.floorUp = floorUp;
        this.floorDown = floorDown;
        this.type = type;
        // For example lawFlag true stores "Y" and false stores "N".
        if (lawFlag) {
            this.law = "Y";
        } else {
            this.law = "N";
        }
        if (smartFlag) {
            this.smart = "Y";
        } else {
            this.smart = "N";
        }
        this.sequence = sequence;
        this.upDown = upDown;
        this.identity = 0;
        this.pet = "";
        this.cook = "";
        this.census = "";
        this.term = "";
    }

    /**
     * Omits age, law and floor: age becomes empty, law is fixed at "N", and floorUp and floorDown
     * are not assigned, so their getters return null.
     */
    public SearchRequirement(String keyWord, String county, String township, String priceUp, String priceDown, String roomUp, String roomDown, String groundUp, String groundDown, boolean smartFlag, String type, int sequence, boolean upDown) {
        this.keyWord = keyWord;
        this.county = county;
        this.township = township;
        this.priceUp = priceUp;
        this.priceDown = priceDown;
        this.roomUp = roomUp;
        this.roomDown = roomDown;
        this.groundUp = groundUp;
        this.groundDown = groundDown;
        this.ageUp = "";
        this.ageDown = "";
        this.type = type;
        this.law = "N";
        if (smartFlag) {
            this.smart = "Y";
        } else {
            this.smart = "N";
        }
        this.sequence = sequence;
        this.upDown = upDown;
        this.pet = "";
        this.cook = "";
        this.census = "";
        this.term = "";
    }

    /**
     * Omits rooms, age and floor: rooms and age become empty strings, while floorUp and floorDown
     * are not assigned and stay null.
     */
    public SearchRequirement(String keyWord, String county, String township, String priceUp, String priceDown, String groundUp, String groundDown, boolean lawFlag, boolean smartFlag, String type, int sequence, boolean upDown) {
        this.keyWord = keyWord;
        this.county = county;
        this.township = township;
        this.priceUp = priceUp;
        this.priceDown = priceDown;
        this.roomUp = "";
        this.roomDown = "";
        this.groundUp = groundUp;
        this.groundDown = groundDown;
        this.ageUp = "";
        this.ageDown = "";
        this.type = type;
        if (lawFlag) {
            this.law = "Y";
        } else {
            this.law = "N";
        }
        if (smartFlag) {
            this.smart = "Y";
        } else {
            this.smart = "N";
        }
        this.sequence = sequence;
        this.upDown = upDown;
        this.pet = "";
        this.cook = "";
        this.census = "";
        this.term = "";
    }


    /**
     * Takes the most criteria, including identity and the pet, cook, census and term flags; age is
     * set empty and law fixed at "N" because neither is a parameter.
     */
    public SearchRequirement(String keyWord, String county, String township, String priceUp, String priceDown, String roomUp, String roomDown, String groundUp, String groundDown, String floorUp, String floorDown, boolean smartFlag, String type, int identity, boolean petFlag, boolean cookFlag, boolean censusFlag, boolean termFlag, int sequence, boolean upDown) {
        this.keyWord = keyWord;
        this.county = county;
        this.township = township;
        this.priceUp = priceUp;
        this.priceDown = priceDown;
        this.roomUp = roomUp;
        this.roomDown = roomDown;
        this.groundUp = groundUp;
        this.groundDown = groundDown;
        this.ageUp = "";
        this.ageDown = "";
        this.floorUp = floorUp;
        this.floorDown = floorDown;
        this.type = type;
        this.law = "N";
        if (smartFlag) {
            this.smart = "Y";
        } else {
            this.smart = "N";
        }
        this.identity = identity;
        // Each flag maps the same way, for example petFlag false stores "N" and cookFlag true
        // stores "Y".
        if (petFlag) {
            this.pet = "Y";
        } else {
            this.pet = "N";
        }
        if (cookFlag) {
            this.cook = "Y";
        } else {
            this.cook = "N";
        }
        if (censusFlag) {
            this.census = "Y";
        } else {
            this.census = "N";
        }
        if (termFlag) {
            this.term = "Y";
        } else {
            this.term = "N";
        }
        this.sequence = sequence;
        this.upDown = upDown;
    }

    /**
     * The getters return the stored values directly, so which ones can be null, empty or 0 depends
     * on the constructor used.
     */
    public String getKeyWord() {
        return keyWord;
    }

    public String getCounty() {
        return county;
    }

    public String getTownship() {
        return township;
    }

    public String getPriceUp() {
        return priceUp;
    }

    public String getPriceDown() {
        return priceDown;
    }

    public String getRoomUp() {
        return roomUp;
    }

    public String getRoomDown() {
        return roomDown;
    }

    public String getGroundUp() {
        return groundUp;
    }

    public String getGroundDown() {
        return groundDown;
    }

    public String getAgeUp() {
        return ageUp;
    }

    public String getAgeDown() {
        return ageDown;
    }

    public String getFloorUp() {
        return floorUp;
    }

    public String getFloorDown() {
        return floorDown;
    }

    /**
     * Returns "Y", "N", or null when the two-argument constructor built this object.
     */
    public String getLaw() {
        return law;
    }

    public String getSmart() {
        return smart;
    }

    public String getType() {
        return type;
    }

    public int getIdentity() {
        return identity;
    }

    public String getPet() {
        return pet;
    }

    public String getCook() {
        return cook;
    }

    public String getCensus() {
        return census;
    }

    public String getTerm() {
        return term;
    }

    public int getSequence() {
        return sequence;
    }

    /**
     * Returns false when the two-argument constructor built this object, since it never assigns
     * upDown.
     */
    public boolean getUpDown() {
        return upDown;
    }

}
