/*
 * Stand-in for Google Play services, which only runs against the Play services app on a device
 * (Robolectric has none). Only the members this app calls; see the README.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** The ad service is not rebuilt: initializing it does nothing. */
public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
