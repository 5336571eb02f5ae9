package sdk.ad.base.core.reward;

import android.app.Activity;

/**
 * Stand-in for the ad service, which is not rebuilt here: each video is reported as played, then
 * over, for the AdInfo given, with nothing shown.
 */
public class RewardAd {

    public final Activity activity;

    public RewardAd(Activity activity) {
        this.activity = activity;
    }

    public void showRewardVideo(AdInfo adInfo, AdCallback callback) {
        callback.onPlay(adInfo);
        callback.onOver(adInfo);
    }

    public void showFullVideo(AdInfo adInfo, AdCallback callback) {
        callback.onPlay(adInfo);
        callback.onOver(adInfo);
    }
}
