/*
 * Stand-in for Google Play services' error for Play services that the user can repair (update or
 * enable).
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
