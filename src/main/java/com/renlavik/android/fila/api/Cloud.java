/*
 * Holds remote ad and red-packet switches parsed by Gson from the "ad" object of the cloud
 * response, and can be passed between components as a Parcelable. Field initializers act as
 * defaults: Gson builds it through the no-arg constructor, so keys absent from the JSON keep these
 * values.
 */
package com.renlavik.android.fila.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Cloud implements Parcelable {

    @SerializedName("ad_open")
    public int ad_open = 0;
    @SerializedName("ad_splash")
    public int ad_splash = 0;
    @SerializedName("ad_banner")
    public int ad_banner = 1;
    @SerializedName("ad_feed")
    public int ad_feed = 1;
    @SerializedName("ad_feed_gap")
    public int ad_feed_gap = 32;
    @SerializedName("policy_dialog")
    public int policy_dialog = 1;
    @SerializedName("red_packet")
    public int red_packet = 1;
    @SerializedName("red_packet_ratio")
    public int red_packet_ratio = 50;

    public Cloud() {}

    @Override
    public String toString() {
        return "Cloud{" + "a_open=" + ad_open + ", a_splash=" + ad_splash + ", a_banner=" + ad_banner + ", a_feed=" + ad_feed +
        ", a_feed_gap=" + ad_feed_gap + ", policy_dialog=" + policy_dialog + ", red_packet=" + red_packet + ", red_packet_ratio=" + red_packet_ratio + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here must match the reads in Cloud(Parcel) exactly, since a Parcel
        // stores values by position, not by name; a new field needs adding at the same place in
        // both.
        dest.writeInt(this.ad_open);
        dest.writeInt(this.ad_splash);
        dest.writeInt(this.ad_banner);
        dest.writeInt(this.ad_feed);
        dest.writeInt(this.ad_feed_gap);
        dest.writeInt(this.policy_dialog);
        dest.writeInt(this.red_packet);
        dest.writeInt(this.red_packet_ratio);
    }

    public Cloud(Parcel in) {
        this.ad_open = in.readInt();
        this.ad_splash = in.readInt();
        this.ad_banner = in.readInt();
        this.ad_feed = in.readInt();
        this.ad_feed_gap = in.readInt();
        this.policy_dialog = in.readInt();
        this.red_packet = in.readInt();
        this.red_packet_ratio = in.readInt();
    }

    /**
     * CREATOR is the static field the Parcelable mechanism looks up to rebuild instances; it
     * delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Cloud> CREATOR = new Parcelable.Creator<Cloud>() {
        @Override
        public Cloud createFromParcel(Parcel source) {
            return new Cloud(source);
        }

        @Override
        public Cloud[] newArray(int size) {
            return new Cloud[size];
        }
    };
}
