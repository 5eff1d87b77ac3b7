/*
 * Small file and path helpers: checking for and deleting a file, cutting names out of paths or
 * URLs, reading an asset as text, and copying a file. The last two both go through the private
 * copy loop, which closes both streams.
 */
package com.calrirel.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static void deleteIfExists(String path) {
        File file = new File(path);
        if (file.exists()) file.delete();
    }

    /**
     * The last path segment: "http://host/a/b.mp3" gives "b.mp3".
     */
    public static String getFileName(String url) {
        // With no slash, lastIndexOf gives -1 and the whole string is returned; a trailing slash
        // gives "".
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Drops the part from the last dot of the name on: "notes-1403.nbk" gives "notes-1403". A name
     * without a dot is returned unchanged.
     */
    public static String removeFileExtension(String name) {
        int dot = name.lastIndexOf('.');
        // The dot must come after the last slash, so dots in directory names are ignored: "a.b/c"
        // stays "a.b/c", while "a/c.txt" gives "a/c". A name like ".hidden" gives "", since its
        // dot at 0 is past -1.
        return dot > name.lastIndexOf('/') ? name.substring(0, dot) : name;
    }

    /**
     * The whole asset as UTF-8 text, or null when it can't be read.
     */
    public static String readAssetFile(Context context, String assetName) {
        try {
            InputStream in = context.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void copyFile(File source, File destination) throws IOException {
        copy(new FileInputStream(source), new FileOutputStream(destination));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            // read returns -1 only at the end of the stream, and only the counted bytes are
            // written, so a short last read copies no stale buffer bytes.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
