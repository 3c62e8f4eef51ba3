/*
 * Declares an empty public class with no fields or methods.
 */
package com.games.gp.sdk;

public class test
{
	
}
