/*
 * Download progress event that can cross process boundaries. It adds Parcelable support to
 * RecAppDownloadManager.DownloadEvent so that the service can pass it to a remote
 * IAppDownloadListener. CREATOR rebuilds an event from the parcel by reading fields in the same
 * order writeToParcel writes them.
 */
package com.quamevan.player.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.http.HttpHandler;

public class ServiceDownloadEvent extends RecAppDownloadManager.DownloadEvent implements Parcelable {
    public static final Parcelable.Creator<ServiceDownloadEvent> CREATOR = new Parcelable.Creator<ServiceDownloadEvent>() {
        @Override
        public ServiceDownloadEvent createFromParcel(Parcel parcel) {
            return new ServiceDownloadEvent(parcel);
        }

        @Override
        public ServiceDownloadEvent[] newArray(int i) {
            return new ServiceDownloadEvent[i];
        }
    };

    public ServiceDownloadEvent() {
    }

    /**
     * The read order must match writeToParcel exactly: current, total, key, state, msg. The state
     * travels as its int value and is mapped back through HttpHandler.State.valueOf.
     */
    public ServiceDownloadEvent(Parcel parcel) {
        this.current = parcel.readLong();
        this.total = parcel.readLong();
        this.key = parcel.readString();
        this.state = HttpHandler.State.valueOf(parcel.readInt());
        this.msg = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.current);
        parcel.writeLong(this.total);
        parcel.writeString(this.key);
        // state must be non-null here, since its int value is written.
        parcel.writeInt(this.state.value());
        parcel.writeString(this.msg);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
