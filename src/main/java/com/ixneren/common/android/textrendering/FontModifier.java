/*
 * Four face styles; bold and italic together are a value of their own.
 */
package com.ixneren.common.android.textrendering;

/**
 * The style of a font's face.
 */
public enum FontModifier {
	REGULAR, BOLD, ITALIC, BOLD_ITALIC
}
