/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (an ad service, not rebuilt): it carries
 * what its Builder got.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Builder builder;

    private AdRequest(Builder builder) {
        // The request keeps its Builder rather than a copy, so Builder calls made after build
        // still show through these getters, while the library's AdRequest is fixed once built.
        this.builder = builder;
    }

    public List<String> getTestDevices() {
        return builder.testDevices;
    }

    public boolean isChildDirected() {
        return builder.childDirected;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return builder.networkExtras.get(adapterClass);
    }

    public static class Builder {

        private final List<String> testDevices = new ArrayList<>();
        private boolean childDirected;
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            this.childDirected = childDirected;
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            this.networkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
