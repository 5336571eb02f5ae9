package sdk.ad.base.core.reward;

/**
 * Stand-in for the ad service's callback: the ad started playing, then it was over.
 */
public interface AdCallback {
    void onPlay(AdInfo adInfo);

    void onOver(AdInfo adInfo);
}
