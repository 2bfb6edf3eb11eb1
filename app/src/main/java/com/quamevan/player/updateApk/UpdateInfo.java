/*
 * Holds the update server's answer and carries it between components as a Parcelable. Gson fills
 * the public fields through the no-argument constructor, so version and tips keep their empty
 * defaults when the answer leaves them out. The Parcel constructor must read the fields in exactly
 * the order that writeToParcel writes them.
 */
package com.quamevan.player.updateApk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The update server's answer for the app (read with Gson): code 200 means a newer version is
 * offered; tips are the release notes, force a forced update; url/md5 name the apk.
 */
public class UpdateInfo implements Parcelable {
    public int code;
    public String version = "";
    public int appcode;
    public String tips = "";
    public boolean force;
    public String url;
    public String md5;

    public UpdateInfo() {
    }

    protected UpdateInfo(Parcel in) {
        code = in.readInt();
        version = in.readString();
        appcode = in.readInt();
        tips = in.readString();
        // A Parcel has no boolean here, so force travels as an int: 1 for true, 0 for false.
        force = in.readInt() != 0;
        url = in.readString();
        md5 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(version);
        dest.writeInt(appcode);
        dest.writeString(tips);
        dest.writeInt(force ? 1 : 0);
        dest.writeString(url);
        dest.writeString(md5);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform uses CREATOR to rebuild an UpdateInfo, or an array of them, from a Parcel.
     */
    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            return new UpdateInfo(in);
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };
}
