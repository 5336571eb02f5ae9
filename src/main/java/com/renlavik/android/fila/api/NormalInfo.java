/*
 * Device and app metadata that genBody serializes under _info; os_version and device_type are read
 * from Build at construction, while _key and _time are filled in by genBody per request.
 */
package com.renlavik.android.fila.api;

import android.os.Build;

import com.google.gson.annotations.SerializedName;

public class NormalInfo {

    @SerializedName("version_code")
    public long _version_code;
    @SerializedName("channel")
    public String _channel;
    @SerializedName("device_id")
    public String _device_id;
    @SerializedName("os_version")
    public String _os_version = Build.VERSION.RELEASE;
    @SerializedName("platform")
    public int _platform = 1;
    @SerializedName("device_type")
    public String _device_type = android.os.Build.MODEL;
    @SerializedName("key")
    public String _key;
    @SerializedName("time")
    public String _time;

}
