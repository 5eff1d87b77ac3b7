/*
 * Fetches a URL as text and returns the body, or null. At most one redirect is followed by hand.
 * Each line is joined with a carriage return in place of its original ending. Any non-200 final
 * status or any exception gives null.
 */
package com.calrirel.pical.d;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpTextFetcher {

    public static String fetchText(String urlStr) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlStr);

            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Content-length", "0");
            // HttpURLConnection follows same-protocol redirects itself, so these cases mostly
            // cover redirects it skips, such as between http and https. A 301, 302 or 303 opens
            // the Location target with the same timeouts and header. A further redirect from there
            // ends as a non-200 status and null.
            switch(connection.getResponseCode()){
                case HttpURLConnection.HTTP_MOVED_PERM:
                case HttpURLConnection.HTTP_MOVED_TEMP:
                case HttpURLConnection.HTTP_SEE_OTHER:
                    String location = connection.getHeaderField("Location");
                    URL secondURL = new URL(location);
                    // The first connection is released here because the finally block disconnects
                    // only the current one.
                    connection.disconnect();
                    connection = (HttpURLConnection) secondURL.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestProperty("Content-length", "0");
                    break;
            }

            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuffer buffer = new StringBuffer();
                String s = null;

                // readLine drops each terminator, so appending '\r' keeps the line breaks. For
                // example, a body "a\nb" becomes "a\rb\r".
                while((s = br.readLine()) != null) {
                    buffer.append(s);
                    buffer.append('\r');
                }
                br.close();
                // Returning inside try still runs finally, so the connection is disconnected.
                return buffer.toString();
            } else {
                return null;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
