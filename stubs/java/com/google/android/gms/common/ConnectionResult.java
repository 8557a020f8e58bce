// Stand-in for Google Play services (common): no Play services app runs here, so the connection
// always succeeds.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
