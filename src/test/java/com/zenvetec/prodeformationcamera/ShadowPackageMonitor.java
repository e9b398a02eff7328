/*
 * Replaces the hidden PackageMonitor's register and unregister methods with empty ones, so the
 * share provider in ShareActivity's action bar can be built under Robolectric. The shadow names
 * its class by string because that class is not in the public SDK.
 */
package com.zenvetec.prodeformationcamera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: lets the action bar build the share item, which watches packages. */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {
    @Implementation
    protected void register(Context context, Looper thread, UserHandle user, boolean externalStorage) {
    }

    @Implementation
    protected void register(Context context, UserHandle user, Handler handler) {
    }

    @Implementation
    protected void unregister() {
    }
}
