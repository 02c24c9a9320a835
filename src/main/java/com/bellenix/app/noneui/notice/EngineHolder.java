/*
 * Public holder of an engine reference with a counter that starts at zero.
 */
package com.bellenix.app.noneui.notice;

public class EngineHolder
{
	public int count;
	final BMSShortDataEngine engine;

	public EngineHolder(BMSShortDataEngine eng)
	{
		this.engine = eng;
		count = 0;
	}
}
