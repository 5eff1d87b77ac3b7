/*
 * Holds one azan sound's stored fields plus on-screen state such as selection and download
 * progress; its time text is converted for display on first request and cached.
 */
package com.calrirel.pical.azan;

import com.calrirel.pical.TextHelper;

public class AzanSound {
    public int id;
    public String title;
    public int type;
    public String fileName;
    public String url;
    public boolean downloaded;
    private String rawTime;
    public boolean enabled;
    public int sortOrder;
    public boolean selected = false;
    public boolean downloading;
    public int progress;
    private String localizedTime;
    /**
     * Set even when the converted text is null, so the conversion runs at most once.
     */
    private boolean timeResolved = false;

    public String getLocalizedTime() {
        if(!timeResolved){
            localizedTime = TextHelper.toDisplayText(rawTime);
            timeResolved = true;
        }
        return localizedTime;
    }

    /**
     * Does not reset timeResolved, so a value set after getLocalizedTime has run is never shown.
     */
    public void setRawTime(String rawTime) {
        this.rawTime = rawTime;
    }

}
