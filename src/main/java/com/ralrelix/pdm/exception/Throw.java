/*
 * Logs a message as a PDMException stack trace without rethrowing.
 */
package com.ralrelix.pdm.exception;

/**
 * 抛出异常后记录到日志
 * 
 */
public class Throw {

	public static void show(String msg) {
		try {
			throw new PDMException(msg);
		} catch (PDMException e) {
			e.printStackTrace();
		}
	}
}
