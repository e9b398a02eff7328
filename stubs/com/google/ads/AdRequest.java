// Stand-in for the ads SDK, which no registry here serves: only what AdsManager calls.
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

/** What an ad is asked for with; the test devices it names get test ads. */
public class AdRequest {
    public enum TestDevice { EMULATOR }

    public enum ErrorCode { NO_FILL, NETWORK_ERROR }

    public static final TestDevice TEST_EMULATOR = TestDevice.EMULATOR;

    private final Set<TestDevice> testDevices = new HashSet<TestDevice>();

    public AdRequest addTestDevice(TestDevice testDevice) {
        testDevices.add(testDevice);
        return this;
    }
}
