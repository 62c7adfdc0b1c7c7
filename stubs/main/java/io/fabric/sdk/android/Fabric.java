// Stand-in for the Fabric SDK's entry point (io.fabric.sdk.android.Fabric): starts no kit.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
    }
}
