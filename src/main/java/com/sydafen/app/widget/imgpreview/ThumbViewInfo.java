/*
 * Parcelable description of one preview image, so it can travel in an Intent or Bundle. It carries
 * the image address and optional thumbnail bounds, and writeToParcel and CREATOR write and read
 * the two fields in the same order.
 */
package com.sydafen.app.widget.imgpreview;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 预览的一张图片：地址，以及缩略图在屏幕上的位置（用于放大动画，可为空）
 */
public class ThumbViewInfo implements Parcelable {

    private final String url;
    private Rect bounds;

    public ThumbViewInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Rect getBounds() {
        return bounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        // writeParcelable accepts a null Rect, so the bounds stay optional across the round trip.
        dest.writeParcelable(bounds, flags);
    }

    public static final Creator<ThumbViewInfo> CREATOR = new Creator<ThumbViewInfo>() {
        @Override
        public ThumbViewInfo createFromParcel(Parcel source) {
            ThumbViewInfo info = new ThumbViewInfo(source.readString());
            // Reads in the order written, url first; Rect's class loader is passed so the bounds
            // can be rebuilt.
            info.bounds = source.readParcelable(Rect.class.getClassLoader());
            return info;
        }

        @Override
        public ThumbViewInfo[] newArray(int size) {
            return new ThumbViewInfo[size];
        }
    };
}
