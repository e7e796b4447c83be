/*
 * Holds the label and image resource ID for one entry, with plain getters and setters.
 */
package com.jalririo.dongshanriver.tools;

/**
 * A data model class.
 *
 */
public class DrawerItem {

    String ItemName;
    /**
     * Resource ID of the entry's image, stored as given with no check that it exists.
     */
    int imgResID;

    /**
     *
     * @param item //item name
     * @param imgResID
     */
    public DrawerItem(String item, int imgResID) {
        super();
        this.ItemName = item;
        this.imgResID = imgResID;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public int getImgResID() { return imgResID;}

    public void setImgResID(int imgResID) { this.imgResID = imgResID;}
}
