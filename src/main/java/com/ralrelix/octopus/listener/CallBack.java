/*
 * Single-method callback taking no arguments and returning nothing.
 */
package com.ralrelix.octopus.listener;

public interface CallBack {
	
	void run();
	
}
