// Stand-in for the VMAX ad SDK's ad error.
package com.vmax.android.ads.exception;

public class VmaxAdError extends Exception {
}
