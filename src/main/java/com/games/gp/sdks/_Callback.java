/*
 * One-method callback whose result arrives as a plain Object, so receivers cast it themselves.
 */
package com.games.gp.sdks;

public interface _Callback
{
	void OnResult(Object obj);
}
