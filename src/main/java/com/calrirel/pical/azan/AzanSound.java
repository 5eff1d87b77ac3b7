package com.calrirel.pical.azan;

import com.calrirel.pical.TextHelper;

public class AzanSound {
    public int azanId;
    public String title;
    public int type;
    public String fileName;
    public String fileUrl;
    public boolean installed;
    private String rawTime;
    public boolean enabled;
    public int sortOrder;
    public boolean selected = false;
    private String localizedTime;
    private boolean timeResolved = false;

    /**
     * Converted once on the first call and cached, so a later setRawTime does not change the
     * returned text.
     */
    public String getLocalizedTime() {
        if(!timeResolved){
            localizedTime = TextHelper.toDisplayText(rawTime);
            timeResolved = true;
        }
        return localizedTime;
    }

    public void setRawTime(String rawTime) {
        this.rawTime = rawTime;
    }

}
