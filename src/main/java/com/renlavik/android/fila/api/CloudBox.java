/*
 * Gson target for the cloud endpoint's data, mirroring two levels of nesting: the "data" key holds
 * a CloudWrapper whose "ad" key holds the Cloud settings, so callers reach them as
 * box.wrapper.cloud. Each level is Parcelable and writes its child with writeParcelable.
 */
package com.renlavik.android.fila.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CloudBox implements Parcelable {

    @SerializedName("data")
    public CloudWrapper wrapper;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // writeParcelable records the child's class name ahead of its contents and also accepts
        // null, so a box without a wrapper still round-trips.
        parcel.writeParcelable(this.wrapper, flags);
    }

    public CloudBox(Parcel in) {
        // The class loader is needed to resolve the class name stored by writeParcelable.
        this.wrapper = in.readParcelable(CloudWrapper.class.getClassLoader());
    }

    public static final Parcelable.Creator<CloudBox> CREATOR = new Parcelable.Creator<CloudBox>() {
        @Override
        public CloudBox createFromParcel(Parcel source) {
            return new CloudBox(source);
        }

        @Override
        public CloudBox[] newArray(int size) {
            return new CloudBox[size];
        }
    };

    static public class CloudWrapper implements Parcelable {

        @SerializedName("ad")
        public Cloud cloud;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeParcelable(this.cloud, flags);
        }

        public CloudWrapper(Parcel in) {
            // Reads back the Cloud written by writeParcelable, or null if none was written.
            this.cloud = in.readParcelable(Cloud.class.getClassLoader());
        }

        public static final Parcelable.Creator<CloudWrapper> CREATOR = new Parcelable.Creator<CloudWrapper>() {
            @Override
            public CloudWrapper createFromParcel(Parcel source) {
                return new CloudWrapper(source);
            }

            @Override
            public CloudWrapper[] newArray(int size) {
                return new CloudWrapper[size];
            }
        };
    }
}
