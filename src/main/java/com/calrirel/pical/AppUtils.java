/*
 * Static helpers for an Android app: reading the music stream's maximum volume through
 * AudioManager, turning a Throwable's stack trace into a String, parsing a String array into
 * Integers, building two directory paths under the app's internal files directory, and lazily
 * producing three values from ApiUrls.decode that are kept in static fields.
 */
package com.calrirel.pical;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.calrirel.pical.utils.ApiUrls;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Formatter;
import java.util.Locale;

public class AppUtils {

    private static StringBuilder builder = new StringBuilder(50);
    private static Formatter formatter = new Formatter(builder, Locale.getDefault());

    /**
     * Empty means not yet produced: each key getter fills its field on first call and returns the
     * cached value afterwards. An empty decode result leaves the field empty, so the next call
     * decodes again.
     */
    private static String keyOne = "";
    private static String keyTwo = "";
    private static String keyThree = "";

    /**
     * Gets the maximum volume of the music stream.
     */
    public static int getMaxVolume(final Context context) {
        // AudioManager is queried on every call; nothing is cached.
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static String getKeyOne() {
        if (TextUtils.isEmpty(keyOne))
            keyOne = ApiUrls.decode("7kjY63s23ZuIpnYBybxXjJ6iiSU9rD8A8bfZEsRPfdhvOKKX2AAtvTxYJvpoqF5p");
        return keyOne;
    }

    /**
     * The full trace, including any chain of causes, is printed into an in-memory writer and
     * returned as one String; error must be non-null.
     */
    public static String getStackTrace(Throwable error) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        error.printStackTrace(printWriter);
        return writer.toString();
    }

    /**
     * Output keeps the input's order and length, and an empty array gives an empty array. Any
     * element that is not a decimal int, null included, makes Integer.parseInt throw
     * NumberFormatException, so no partial array is returned.
     */
    public static Integer[] parseIntegers(String[] strValues) {
        Integer[] intValues = new Integer[strValues.length];
        for (int i = 0; i < strValues.length; i++)
            intValues[i] = Integer.parseInt(strValues[i]);
        return intValues;
    }

    public static String getKeyTwo() {
        if (TextUtils.isEmpty(keyTwo))
            keyTwo = ApiUrls.decode("7kjY63s23ZuIpnYBybxXjCGcpvPFA8NGVeNUEB8bFrlutNB+Asy77LbKIPMMKESh");
        return keyTwo;
    }

    public static String getDuaDirectory(Context context) {
        // The path ends with a separator so callers can append a file name directly, e.g.
        // <filesDir>/Dua/name; the directory is not created here.
        return context.getFilesDir().getAbsolutePath() + File.separator + "Dua" + File.separator;
    }

    public static String getKeyThree() {
        if (TextUtils.isEmpty(keyThree))
            keyThree = ApiUrls.decode("7kjY63s23ZuIpnYBybxXjH9h51+qSh7mwHVwE+qHxf33mMy6+iIlLtNL7FQrBELS");
        return keyThree;
    }

    public static String getMsgImagesDirectory(Context context) {
        // Same shape as the Dua path, under a msgImages folder.
        return context.getFilesDir().getAbsolutePath() + File.separator +
                "msgImages" + File.separator;
    }
}
