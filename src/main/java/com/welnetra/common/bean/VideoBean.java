/*
 * Holds one video's id, title, URL, timestamp, file path, thumbnail and selection flag, orders by
 * timestamp for sorting, and is Parcelable so it can be passed between components. writeToParcel
 * and the Parcel constructor must write and read the fields in exactly the same order.
 */
package com.welnetra.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Sorting puts newer timestamps first. For example, with this=100 and another=200, compareTo
 * returns a positive value, so this sorts after. Both timestamps must be non-null.
 */
public class VideoBean implements Comparable<VideoBean>,Parcelable{

    public Long videoId;

    public String title;

    public String url;

    public Long timestamp;

    public String path;

    public String thumbnail;

    public boolean checked;//是否被选中


    public VideoBean() {
    }

    @Override
    public int compareTo(VideoBean another) {
        // Comparing another's timestamp against this one reverses the natural Long order.
        return another.getTimestamp().compareTo(this.timestamp);
    }

    public String getThumbnail(){
        return thumbnail;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setThumbnail(String thumbnail){this.thumbnail = thumbnail;}

    public void setTimestamp(Long t){this.timestamp = t;}

    public void setPath(String p){this.path =p;}

    public void setTitle(String t){this.title = t;}

    public void setUrl(String u){this.url = u;}



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nullable Longs are written as a presence byte, 0 for null or 1 followed by the value, so
        // a null videoId takes one byte and no long.
        if (videoId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(videoId);
        }
        dest.writeString(title);
        dest.writeString(url);
        if (timestamp == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(timestamp);
        }
        dest.writeString(path);
        dest.writeString(thumbnail);
        // The boolean is stored as a byte and read back with readByte() != 0.
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static field; it rebuilds instances through the Parcel constructor.
     */
    public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
        @Override
        public VideoBean createFromParcel(Parcel in) {
            return new VideoBean(in);
        }

        @Override
        public VideoBean[] newArray(int size) {
            return new VideoBean[size];
        }
    };

    public VideoBean(Parcel in) {
        // Reads mirror writeToParcel; a 0 marker means no long follows, so readLong is skipped and
        // the field stays null.
        if (in.readByte() == 0) {
            videoId = null;
        } else {
            videoId = in.readLong();
        }
        title = in.readString();
        url = in.readString();
        if (in.readByte() == 0) {
            timestamp = null;
        } else {
            timestamp = in.readLong();
        }
        path = in.readString();
        thumbnail = in.readString();
        checked = in.readByte() != 0;
    }

}
