/*
 * Stand-in for the Facebook SDK's ShareContent: what a ShareDialog shares (its toString says what
 * it is, for the log).
 */
package com.facebook.share.model;

public abstract class ShareContent {
}
