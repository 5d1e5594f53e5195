// Stand-in for the Google Places SDK (com.google.android.libraries.places, not served by any
// registry; a Google service is not rebuilt): remembers that the SDK was initialised with a key.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        // Only stores the key; the context goes unused.
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }
}
