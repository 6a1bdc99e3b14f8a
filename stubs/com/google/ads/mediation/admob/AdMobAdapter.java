/*
 * Stand-in for the Google Mobile Ads SDK's AdMob adapter (an ad service, not rebuilt): the key
 * of its network extras.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
