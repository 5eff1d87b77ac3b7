/*
 * Holds one zekr entry for serialization. Public number, chapter, start time and highlight fields
 * sit next to text that is converted on demand. setRawText and setRawTranslation store raw
 * strings; getText and getTranslation pass them through TextHelper.toDisplayText on the first
 * call, trim the result when it is non-empty, and cache it behind a flag. markDecoded sets both
 * flags, so the getters return the cached fields without converting.
 */
package com.calrirel.pical;

import android.text.TextUtils;

import java.io.Serializable;

public class Zekr implements Serializable {
    public int number;

    public int chapter;
    public int startMillis;

    /**
     * Separate from the raw and decoded strings; getText and getTranslation never read these
     * public fields.
     */
    public String text;
    public String translation;
    public boolean highlighted;


    private String decodedText;
    private String decodedTranslation;

    private String rawText;
    private String rawTranslation;

    /**
     * Once true, the raw value is not read again, so a raw string set after the first get does not
     * change the result.
     */
    private boolean textDecoded = false;
    private boolean translationDecoded = false;

    public void markDecoded() {
        textDecoded = true;
        translationDecoded = true;
    }

    public void setRawText(String text) {
        rawText = text;
    }

    // Decoded lazily on first access, then cached
    public String getText() {
        if (!textDecoded) {
            decodedText = TextHelper.toDisplayText(rawText);
            textDecoded = true;

            if (!TextUtils.isEmpty(decodedText)) {
                decodedText = decodedText.trim();
            }
        }

        return decodedText;
    }

    public void setRawTranslation(String translation) {
        this.rawTranslation = translation;
    }

    public String getTranslation() {
        if (!translationDecoded) {
            decodedTranslation = TextHelper.toDisplayText(rawTranslation);
            translationDecoded = true;

            if (!TextUtils.isEmpty(decodedTranslation) && decodedTranslation.length() > 0) {
                decodedTranslation = decodedTranslation.trim();
            }
        }

        return decodedTranslation;
    }

}
