/*
 * Stand-in for the Chartboost ad SDK (an ad service, not rebuilt). It keeps the app id and
 * signature and the interstitials cached by location; cacheInterstitial answers later on the main
 * looper. The lifecycle calls only record, and getState reads them back; setActivityCallbacks
 * and setAutoCacheAds change nothing here.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {

    private static String appId;
    private static String appSignature;
    private static ChartboostDelegate delegate;
    private static final Set<String> cached = new HashSet<>();
    /** The location of the interstitial on screen, or null. */
    private static String shown;
    private static String state = "";

    public static void startWithAppId(Activity activity, String id, String signature) {
        appId = id;
        appSignature = signature;
    }

    /**
     * In the SDK, false stops it from hooking the activity lifecycle itself, so the app makes the
     * lifecycle calls.
     */
    public static void setActivityCallbacks(boolean enabled) {
    }

    /**
     * In the SDK, true makes it cache a new ad by itself after one is shown.
     */
    public static void setAutoCacheAds(boolean enabled) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static String getState() {
        return state;
    }

    public static void onCreate(Activity activity) {
        state = "created";
    }

    public static void onStart(Activity activity) {
        state = "started";
    }

    public static void onPause(Activity activity) {
        state = "paused";
    }

    public static void onResume(Activity activity) {
        state = "resumed";
    }

    public static void onDestroy(Activity activity) {
        state = "destroyed";
    }

    /** Caches one for a non-empty app id and signature, else fails to load. */
    public static void cacheInterstitial(final String location) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!delegate.shouldRequestInterstitial(location)) {
                return;
            }
            if (!appId.isEmpty() && !appSignature.isEmpty()) {
                cached.add(location);
                delegate.didCacheInterstitial(location);
            } else {
                delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains(location);
    }

    /** Shows a cached one, which uses it up. */
    public static void showInterstitial(String location) {
        if (cached.contains(location) && delegate.shouldDisplayInterstitial(location)) {
            cached.remove(location);
            shown = location;
            delegate.didDisplayInterstitial(location);
        }
    }

    /** Closes the interstitial on screen; false when none is. */
    public static boolean onBackPressed() {
        if (shown == null) {
            return false;
        }
        String location = shown;
        shown = null;
        delegate.didCloseInterstitial(location);
        delegate.didDismissInterstitial(location);
        return true;
    }
}
