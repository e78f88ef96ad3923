/*
 * Takes one float reading and returns its filtered value.
 */
package com.oblavex.smartdevice.interfaces;

public interface FilterService
{
	float filter( float nowDis );
}
