package com.renlavik.android.fila.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of reward_add: the ad that was shown, named as the page names it in showAd.
 */
public class RewardInfo {

    @SerializedName("ad_id")
    public String ad_id;
    @SerializedName("ad_type")
    public String ad_type;
    @SerializedName("ad_source")
    public String ad_source;
}
