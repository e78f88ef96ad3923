/*
 * Mutable holder for a progress message and a percentage, starting empty and zero.
 */
package com.oblavex.smartdevice.interfaces;

public class Progress
{
	public Progress()
	{

	}

	public String message = "";

	public int percent = 0;
}
