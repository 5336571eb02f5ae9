/*
 * Gson target for the redpacket and add_redpacket responses: its "data" key holds a
 * RedPacketWrapper with two integer fields, redpacket and reward. Both classes are Parcelable; the
 * outer one nests the wrapper with writeParcelable and the inner one writes its two ints.
 */
package com.renlavik.android.fila.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RedPacketInfoReq implements Parcelable {

    @SerializedName("data")
    public RedPacketWrapper wrapper;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null wrapper is written as a null marker and read back as null.
        dest.writeParcelable(this.wrapper, flags);
    }

    public RedPacketInfoReq(Parcel in) {
        // The wrapper's class loader lets readParcelable resolve the class name stored in the
        // parcel.
        this.wrapper = in.readParcelable(RedPacketWrapper.class.getClassLoader());
    }

    public static final Parcelable.Creator<RedPacketInfoReq> CREATOR = new Parcelable.Creator<RedPacketInfoReq>() {
        @Override
        public RedPacketInfoReq createFromParcel(Parcel source) {
            return new RedPacketInfoReq(source);
        }

        @Override
        public RedPacketInfoReq[] newArray(int size) {
            return new RedPacketInfoReq[size];
        }
    };

    static public class RedPacketWrapper implements Parcelable {

        @SerializedName("redpacket")
        public int redpacket;
        @SerializedName("reward")
        public int reward;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // redpacket is written before reward, and RedPacketWrapper(Parcel) must read them in
            // that same order.
            dest.writeInt(this.redpacket);
            dest.writeInt(this.reward);
        }

        public RedPacketWrapper(Parcel in) {
            this.redpacket = in.readInt();
            this.reward = in.readInt();
        }

        /**
         * Used by readParcelable in the outer class to rebuild the wrapper.
         */
        public static final Parcelable.Creator<RedPacketWrapper> CREATOR = new Parcelable.Creator<RedPacketWrapper>() {
            @Override
            public RedPacketWrapper createFromParcel(Parcel source) {
                return new RedPacketWrapper(source);
            }

            @Override
            public RedPacketWrapper[] newArray(int size) {
                return new RedPacketWrapper[size];
            }
        };
    }
}
