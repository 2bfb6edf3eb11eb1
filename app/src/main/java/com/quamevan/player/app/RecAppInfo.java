/*
 * Holds one recommended app together with its download progress. It travels between processes as a
 * Parcelable through IAppDownloadService, and can also go through Java serialization. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so a new field must
 * go at the same place in both, or every later read shifts. Enums are sent as ints, with -1
 * standing for null.
 */
package com.quamevan.player.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.http.HttpHandler;

import java.io.Serializable;

/**
 * One recommended app as the app-push server lists it (filled by Gson in RecAppsInfo), plus the
 * local download fields (type, downloadState, current, total, targetPath).
 */
public class RecAppInfo implements Serializable, Parcelable {

    /** Which list an app was picked for; every list has its own download manager. */
    public enum APP_TYPE {
        REC_APP_LIST
    }

    public int id;
    public String name;
    public String pname;            //包名
    public int ver_code;
    public String ver_name;
    public String icon_url;
    public String download_url;
    public String md5;              //安装包MD5
    public int percentage;          //被选中的概率(%)
    public String prop_describe;    //描述
    public String prop_selflaunch;  //"1":安装后自启动
    public String prop_selflaunchparam;

    public APP_TYPE type;
    public HttpHandler.State downloadState;
    public long current;
    public long total;
    public String targetPath;

    public RecAppInfo() {
    }

    protected RecAppInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        pname = in.readString();
        ver_code = in.readInt();
        ver_name = in.readString();
        icon_url = in.readString();
        download_url = in.readString();
        md5 = in.readString();
        percentage = in.readInt();
        prop_describe = in.readString();
        prop_selflaunch = in.readString();
        prop_selflaunchparam = in.readString();
        int t = in.readInt();
        // type travels as its ordinal, so reordering APP_TYPE changes what a value means; with
        // only REC_APP_LIST declared, 0 is that entry and -1 is null.
        type = t < 0 ? null : APP_TYPE.values()[t];
        int s = in.readInt();
        // downloadState travels as HttpHandler.State.value() and is read back with valueOf, not by
        // ordinal.
        downloadState = s < 0 ? null : HttpHandler.State.valueOf(s);
        current = in.readLong();
        total = in.readLong();
        targetPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(pname);
        dest.writeInt(ver_code);
        dest.writeString(ver_name);
        dest.writeString(icon_url);
        dest.writeString(download_url);
        dest.writeString(md5);
        dest.writeInt(percentage);
        dest.writeString(prop_describe);
        dest.writeString(prop_selflaunch);
        dest.writeString(prop_selflaunchparam);
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeInt(downloadState == null ? -1 : downloadState.value());
        dest.writeLong(current);
        dest.writeLong(total);
        dest.writeString(targetPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Stub.readApp and Proxy.getDownloadInfo use this to rebuild an instance once the presence
     * flag has been read.
     */
    public static final Creator<RecAppInfo> CREATOR = new Creator<RecAppInfo>() {
        @Override
        public RecAppInfo createFromParcel(Parcel in) {
            return new RecAppInfo(in);
        }

        @Override
        public RecAppInfo[] newArray(int size) {
            return new RecAppInfo[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getPname() {
        return pname;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getMd5() {
        return md5;
    }

    public int getPercentage() {
        return percentage;
    }

    /** Never null, so callers can compare it directly. */
    public String getProp_selflaunch() {
        return prop_selflaunch == null ? "" : prop_selflaunch;
    }
}
