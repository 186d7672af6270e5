// Stand-in for Play services' connection result: the type of onConnectionFailed's argument; never sent here.
package com.google.android.gms.common;

public class ConnectionResult {
}
