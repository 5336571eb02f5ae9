package sdk.ad.base.core.reward;

/**
 * Stand-in for the ad service's description of one ad, as the page names it.
 */
public class AdInfo {
    public String adId;
    public String adType;
    public String adSource;
}
