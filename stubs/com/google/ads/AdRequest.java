// Stand-in for the ads SDK, which no registry here serves: only what AdsManager calls.
package com.google.ads;

/** What an ad is asked for with; the stand-in serves the same placeholder to every device. */
public class AdRequest {
    public enum TestDevice { EMULATOR }

    public enum ErrorCode { NO_FILL, NETWORK_ERROR }

    public static final TestDevice TEST_EMULATOR = TestDevice.EMULATOR;

    public AdRequest addTestDevice(TestDevice testDevice) {
        return this;
    }
}
