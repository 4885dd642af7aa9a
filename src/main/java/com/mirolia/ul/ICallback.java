/*
 * Single callback with no arguments and no result, run by whoever holds it.
 */
package com.mirolia.ul;

public interface ICallback {
	void doCallback();
}
