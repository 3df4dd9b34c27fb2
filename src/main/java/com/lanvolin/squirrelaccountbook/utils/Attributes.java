/*
 * Defines a two-value selection mode enum, Single or Multiple.
 */
package com.lanvolin.squirrelaccountbook.utils;

public class Attributes {
	public enum Mode {
		Single, Multiple,
	}
}
