/*
 * Stand-in for the AdMob SDK (Google Mobile Ads), which this project cannot fetch: an ad request
 * with its test devices and its child-directed tag.
 */
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public final class AdRequest {

    /** The load failed because the device has no connected network. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    final Set<String> testDevices;
    final boolean childDirected;

    private AdRequest(Builder builder) {
        testDevices = new HashSet<String>(builder.testDevices);
        childDirected = builder.childDirected;
    }

    public static final class Builder {
        private final Set<String> testDevices = new HashSet<String>();
        private boolean childDirected;

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder tagForChildDirectedTreatment(boolean tag) {
            childDirected = tag;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
