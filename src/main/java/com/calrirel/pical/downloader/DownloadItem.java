/*
 * Carries a download's id and URL inside broadcast intents. The parcel writes the id first and
 * then the URL, and CREATOR reads them back in that order.
 */
package com.calrirel.pical.downloader;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One download as DownloaderService's broadcasts name it: the id startDownload returned and the URL
 * it was given, as given.
 */
public class DownloadItem implements Parcelable {
    public int id;
    public String url;

    public DownloadItem(int id, String url) {
        this.id = id;
        this.url = url;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(url);
    }

    public static final Creator<DownloadItem> CREATOR = new Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel in) {
            return new DownloadItem(in.readInt(), in.readString());
        }

        @Override
        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };
}
