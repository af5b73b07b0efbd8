/*
 * Stand-in for Google Play services, which only runs against the Play services app on a device
 * (Robolectric has none). Only the members this app calls; see the README.
 */
package com.google.android.gms.common;

/** Why a connection to Play services failed; this stand-in never fails. */
public class ConnectionResult {
}
