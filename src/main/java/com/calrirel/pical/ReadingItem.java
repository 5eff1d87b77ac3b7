/*
 * Plain data for one reading, exposed as a NamedOption through its id and title; its audio path is
 * the dua directory followed by id and .mp3.
 */
package com.calrirel.pical;

import android.content.Context;

public class ReadingItem implements NamedOption {
    public int id;
    public String title;
    public String audioUrl;
    public int index;
    public int categoryId;


    @Override
    public int getId() {
        return id;
    }

    public String getAudioPath(Context context) {
        return AppUtils.getDuaDirectory(context) + id + ".mp3";
    }


    @Override
    public String getLabel() {
        return title;
    }
}
