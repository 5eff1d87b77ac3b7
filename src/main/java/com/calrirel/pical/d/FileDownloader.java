/*
 * Downloads a URL fully into memory, then writes the bytes to a file if any arrived, creating
 * parent directories as needed. Errors are printed and swallowed, so callers get no failure signal
 * and must check for the file themselves.
 */
package com.calrirel.pical.d;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {

    public static void download(String urlStr, String outPath) {
        HttpURLConnection connection = null;
        InputStream is = null;
        ByteArrayOutputStream out = null;
        try {
            URL url = new URL(urlStr);

            connection = (HttpURLConnection) url.openConnection();
            // Both timeouts are 5 seconds. A stalled server raises an exception that the outer
            // catch prints.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoInput(true);
            is = new BufferedInputStream(connection.getInputStream(), 8192);
            out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;

            // The whole body is buffered before the file is opened, so a failed read never touches
            // the destination.
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

            // An empty response leaves any existing file at outPath unchanged.
            if (out.size() > 0) {
                File dest = new File(outPath);
                dest.getParentFile().mkdirs();

                try {
                    FileOutputStream fileOut = new FileOutputStream(dest);
                    out.writeTo(fileOut);
                    fileOut.close();
                } catch (FileNotFoundException e) {
                    // A failed write deletes the partial file, so a later existence check does not
                    // find a truncated download.
                    dest.delete();
                    e.printStackTrace();
                } catch (IOException e) {
                    dest.delete();
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleanup runs on every path. If one close throws, the remaining closes are skipped.
            try {
                if(connection != null) {
                    connection.disconnect();
                }
                if(out != null) {
                    out.flush();
                    out.close();
                }
                if(is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
