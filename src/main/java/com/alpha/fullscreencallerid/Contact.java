/*
 * Name and number pair, stored as JSON in preferences.
 */
package com.alpha.fullscreencallerid;

public class Contact {

	public String name;
	public String phNumber;

}
