package com.calrirel.pical.azan;

/**
 * Plain holder for one azan row. downloading starts false.
 */
public class AzanItem {
    public int id;
    public String title;
    public String url;
    public String fileName;
    public boolean downloaded;
    public boolean enabled;
    public boolean downloading = false;
    public int progress;
    public boolean selected;
}
