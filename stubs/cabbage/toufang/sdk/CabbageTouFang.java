/*
 * Stand-in for the ad-attribution module that AdvertisingPlacement.getTTchannelId reaches by
 * reflection; an ad service that is not rebuilt here. This build has no attribution channel.
 */
package cabbage.toufang.sdk;

public class CabbageTouFang {

    public String getTTChannel() {
        return "";
    }
}
