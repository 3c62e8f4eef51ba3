/*
 * Stand-in for Google Play services' error for a device without Play services.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
