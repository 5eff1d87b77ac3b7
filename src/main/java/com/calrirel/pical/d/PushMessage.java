/*
 * Holds one parsed push payload and derives display text and local file paths from it. Text is
 * capped at 256 characters, and HTML bodies are rendered before the cap is applied. Icon and image
 * paths are the message-images directory plus the file name taken from each URL. The same paths
 * are used both to download the files and to decode them.
 */
package com.calrirel.pical.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;

import com.calrirel.pical.AppUtils;
import com.calrirel.util.FileUtils;

import java.io.File;

public class PushMessage {
    
    public int messageId;
    public String title;
    public String subtitle;
    public String body;
    public boolean htmlBody;
    public String iconUrl;
    public String imageUrl;
    public int actionType;
    public String actionData;
    public String shortDescription;
    public boolean showMessage;

    public String versionRule;

    public int targetType;

    public int showType;

    private static int MAX_TEXT_LENGTH = 256;

    /**
     * Cuts text to its first 256 characters. Null passes through as null.
     */
    private static CharSequence truncate(CharSequence text) {
        if(text != null && text.length() > MAX_TEXT_LENGTH) {
            return text.subSequence(0, MAX_TEXT_LENGTH);
        } else {
            return text;
        }
    }

    /**
     * The subtitle takes precedence. The body is used only when the subtitle is null or empty, and
     * the result is null when both are.
     */
    public CharSequence getSummary() {
        CharSequence text = null;
        if(!TextUtils.isEmpty(subtitle)) {
            text = subtitle;
        } else if(!TextUtils.isEmpty(body)) {
            text = getBodyText();
        }
        return text;
    }

    /**
     * HTML is converted before truncation, so the 256-character limit counts rendered text rather
     * than markup.
     */
    public CharSequence getBodyText() {
        return htmlBody ?
                truncate(Html.fromHtml(body)) :
                truncate(body);
    }

    public String getIconPath(Context context) {
        String name = FileUtils.getFileName(iconUrl);
        return AppUtils.getMsgImagesDirectory(context) + name;
    }

    public String getImagePath(Context context) {
        String name = FileUtils.getFileName(imageUrl);
        return AppUtils.getMsgImagesDirectory(context) + name;
    }

    /**
     * There is no existence check; decodeFile returns null for a missing or undecodable file.
     */
    public Bitmap getIconBitmap(Context context) {
        String path = getIconPath(context);
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Returns null when the file is absent or decoding throws.
     */
    public Bitmap getImageBitmap(Context context) {
        String path = getImagePath(context);
        if(FileUtils.fileExists(path)) {
            try {
                File file = new File(path);
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
