/*
 * Checked exception carrying only a message; Throw creates and logs it.
 */
package com.ralrelix.pdm.exception;

public class PDMException extends Exception {

	private static final long serialVersionUID = 6413973455078435130L;

	public PDMException(String msg) {
		super(msg);
	}
}
