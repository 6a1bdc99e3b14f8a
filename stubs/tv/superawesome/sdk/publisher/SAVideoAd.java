/*
 * Stand-in for the SuperAwesome ad SDK's SAVideoAd (an ad service, not rebuilt): the settings
 * only record; isEnabled reads them back.
 */
package tv.superawesome.sdk.publisher;

import android.content.Context;

public class SAVideoAd {

    private static final SAPlacements ads = new SAPlacements(true);

    public static void setListener(SAInterface listener) {
        ads.listener = listener;
    }

    public static void load(int placementId, Context context) {
        // The context is ignored and no ad is requested, unlike the SDK; any placement id above 0
        // loads.
        ads.load(placementId);
    }

    public static void play(int placementId, Context context) {
        // No video is shown, unlike the SDK: adShown, adEnded and adClosed fire together.
        ads.play(placementId);
    }

    public static boolean hasAdAvailable(int placementId) {
        return ads.hasAdAvailable(placementId);
    }

    public static boolean isEnabled(String setting) {
        return ads.isEnabled(setting);
    }

    public static void setConfigurationProduction() {
        ads.set("production", true);
    }

    public static void enableParentalGate() {
        ads.set("parentalGate", true);
    }

    public static void disableParentalGate() {
        ads.set("parentalGate", false);
    }

    public static void enableTestMode() {
        ads.set("testMode", true);
    }

    public static void disableTestMode() {
        ads.set("testMode", false);
    }

    public static void enableBackButton() {
        ads.set("backButton", true);
    }

    public static void disableBackButton() {
        ads.set("backButton", false);
    }

    public static void enableCloseButton() {
        ads.set("closeButton", true);
    }

    public static void disableCloseButton() {
        ads.set("closeButton", false);
    }

    public static void disableCloseAtEnd() {
        ads.set("closeAtEnd", false);
    }

    public static void disableSmallClickButton() {
        ads.set("smallClickButton", false);
    }
}
