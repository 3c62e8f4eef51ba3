/*
 * Callback with separate methods for a successful and a failed share.
 */
package com.games.gp.sdks;

public interface OnShareResult
{
	void OnSuccess();

	void OnFailed();
}
