/*
 * Unchecked exception with an optional message, so callers need not declare it.
 */
package com.veltavo.lol.doubi.module.data;

public class ImageLoadException extends RuntimeException {
	public ImageLoadException() {
	}
	
	public ImageLoadException(String err) {
		super(err);
	}
}
