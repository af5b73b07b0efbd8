/*
 * Stand-in for Google Play services, which only runs against the Play services app on a device
 * (Robolectric has none). Only the members this app calls; see the README.
 */
package com.google.android.gms.ads;

/** A banner ad's view; the app only declares a field of this type. */
public class AdView {
}
