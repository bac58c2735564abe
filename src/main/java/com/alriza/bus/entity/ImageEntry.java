package com.alriza.bus.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * A photo to post: a local file path (from the gallery or the camera) or the URL of one already
 * uploaded, and whether it is ticked in the gallery grid.
 */
public class ImageEntry implements Parcelable {

    public String path;
    public boolean isPicked;

    /** One row of the gallery query; its path is the DATA column. */
    public static ImageEntry from(Cursor cursor) {
        return new Builder(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))).build();
    }

    public static class Builder {
        private final String path;

        public Builder(String path) {
            this.path = path;
        }

        public ImageEntry build() {
            ImageEntry entry = new ImageEntry();
            entry.path = path;
            return entry;
        }
    }

    private ImageEntry() {
    }

    protected ImageEntry(Parcel in) {
        path = in.readString();
        isPicked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeByte((byte) (isPicked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageEntry> CREATOR = new Creator<ImageEntry>() {
        @Override
        public ImageEntry createFromParcel(Parcel in) {
            return new ImageEntry(in);
        }

        @Override
        public ImageEntry[] newArray(int size) {
            return new ImageEntry[size];
        }
    };
}
