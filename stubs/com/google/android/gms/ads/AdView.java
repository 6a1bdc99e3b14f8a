/*
 * Stand-in for the Google Mobile Ads SDK's AdView (an ad service, not rebuilt): a View whose
 * loadAd answers later on the main looper, to the listener set by then; an empty ad unit id is an
 * invalid request. pause, resume and destroy only record their state; the ad size changes nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private String adUnitId;
    private AdListener adListener;
    private AdRequest request;
    private String state = "";

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        this.request = request;
        new Handler(Looper.getMainLooper()).post(() -> {
            // With no listener set, this posted callback throws, whereas the library's AdView
            // loads without a listener.
            if (adUnitId.isEmpty()) {
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            } else {
                adListener.onAdLoaded();
            }
        });
    }

    public AdRequest getRequest() {
        return request;
    }

    public String getState() {
        return state;
    }

    public void pause() {
        state = "paused";
    }

    public void resume() {
        state = "resumed";
    }

    public void destroy() {
        state = "destroyed";
    }
}
