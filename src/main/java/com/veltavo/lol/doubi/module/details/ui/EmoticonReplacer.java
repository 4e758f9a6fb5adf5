/*
 * Replaces each HTML img tag in a message with the text placeholder [表情].
 */
package com.veltavo.lol.doubi.module.details.ui;

public class EmoticonReplacer {
	public static String replaceImageTags(String origin) {
		return origin.replaceAll("<img[^>]*>", "[表情]");
	}
}
