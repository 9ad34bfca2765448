/*
 * A named entry with a selected flag and a count string that stays "0" unless the three-argument
 * constructor sets it.
 */
package com.dorsalia.audioeditor.gallery;

public class SelectableItem {
    public String name = null;
    public String count="0";

    public SelectableItem(String name, boolean value) {
        this.name=name;
        this.selected=value;

    }
    /**
     * Package-private and set by both constructors.
     */
    boolean selected;


    public boolean getSelected()
    {

        return selected;
    }
    public SelectableItem(String name, String count, boolean value) {
        this.name=name;
        this.selected=value;
        this.count=count;

    }


}
