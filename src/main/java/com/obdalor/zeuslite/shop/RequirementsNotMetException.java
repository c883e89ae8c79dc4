/*
 * Checked exception carrying a message for unmet shop requirements.
 */
package com.obdalor.zeuslite.shop;

public class RequirementsNotMetException extends Exception {
	 private static final long serialVersionUID = 620871783971017332L;
	public RequirementsNotMetException(String string) {
		super (string);
	}
}
