/*
 * Pairs an image path, fixed at construction, with a changeable checked flag.
 */
package com.jalririo.dongshanriver.tools;

public class CheckableImage {

    public boolean checked;
    final public String pathOfImage;
    public CheckableImage(String pathOfImage, boolean status)
    {
        checked = status;
        this.pathOfImage = pathOfImage;
    }
}
