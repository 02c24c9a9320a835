/*
 * advance() increments count and returns true once count reaches limit and on every call after;
 * with limit 3 it returns false, false, true.
 */
package com.bellenix.app.util;

/**
 * 用于循环计数的类
 *
 */
public class LoopCounter {
	public int count = 0;

	public int limit = 0;

	public LoopCounter(int limit) {
		count = 0;
		this.limit = limit;
	}

	public boolean advance() {
		count++;
		return count >= limit;
	}
}
