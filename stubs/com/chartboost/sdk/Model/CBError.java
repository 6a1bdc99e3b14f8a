/*
 * Stand-in for the Chartboost ad SDK's CBError (an ad service, not rebuilt).
 */
package com.chartboost.sdk.Model;

public class CBError {

    public enum CBImpressionError {
        /**
         * Only NO_AD_FOUND exists here, while Chartboost's CBImpressionError has many more values.
         */
        NO_AD_FOUND
    }
}
