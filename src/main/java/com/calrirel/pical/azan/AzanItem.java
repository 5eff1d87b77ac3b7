package com.calrirel.pical.azan;

/**
 * Plain holder for one azan row. pending starts false.
 */
public class AzanItem {
    public int id;
    public String title;
    public String url;
    public String fileName;
    public boolean installed;
    public boolean enabled;
    public boolean pending = false;
    public int position;
}
