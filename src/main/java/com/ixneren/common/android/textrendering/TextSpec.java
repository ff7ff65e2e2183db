package com.ixneren.common.android.textrendering;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixneren.common.Proguard;

/**
 * Text style consumed by TextRenderer. Every field takes part in clone, equals, hashCode and
 * writeToParcel, so a new field must be added to all four.
 */
public class TextSpec implements Parcelable, Proguard.Keep {
	public static final int ALIGN_LEFT = 0;
	public static final int ALIGN_CENTER = 1;
	public static final int ALIGN_RIGHT= 2;
	private String hint;
	private String text;
	private String fontName;
	/**
	 * Stored as the stable id string, not the enum. setFontModifier turns null into REGULAR, so a
	 * value set through the setter is never null.
	 */
	String fontModifierId = FontModifier.REGULAR.getStableId();
	private int textColor;
	private int strokeColor;
	private float relativeStrokeWidth;
	private int frameResId;
	/** @see #ALIGN_CENTER **/
	private int textAlign;
	private int padding;
	private int bubbleId;
	private int bubbleColor = Color.WHITE;
	private int bubbleStrokeColor = Color.TRANSPARENT;
	private float bubbleWidthFactor = 1;
	private boolean bubbleMirror = false;
	
	public static final Creator<TextSpec> CREATOR = new TextSpecCreator();
	
	@Override
	public TextSpec clone() {
		// A field-by-field copy. The String references are shared, but String is immutable, so
		// editing one copy never changes the other.
		TextSpec c = new TextSpec();
		c.text = text;
		c.hint = hint;
		c.fontName = fontName;
		c.fontModifierId = fontModifierId;
		c.textColor = textColor;
		c.strokeColor = strokeColor;
		c.relativeStrokeWidth = relativeStrokeWidth;
		c.frameResId = frameResId;
		c.textAlign = textAlign;
		c.padding = padding;
		c.bubbleId = bubbleId;
		c.bubbleColor = bubbleColor;
		c.bubbleStrokeColor = bubbleStrokeColor;
		c.bubbleWidthFactor = bubbleWidthFactor;
		c.bubbleMirror = bubbleMirror;
		return c;
	}
	
	/**
	 * The parcel holds no file descriptors, so no content flags are reported.
	 */
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || TextSpec.class != o.getClass()) {
			return false;
		}

		TextSpec textSpec = (TextSpec) o;

		if (textColor != textSpec.textColor) {
			return false;
		}
		if (strokeColor != textSpec.strokeColor) {
			return false;
		}
		// Float.compare counts NaN as equal to NaN and 0.0f as different from -0.0f, which == does
		// not.
		if (Float.compare(textSpec.relativeStrokeWidth, relativeStrokeWidth) != 0) {
			return false;
		}
		if (frameResId != textSpec.frameResId) {
			return false;
		}
		if (textAlign != textSpec.textAlign) {
			return false;
		}
		if (padding != textSpec.padding) {
			return false;
		}
		if (bubbleId != textSpec.bubbleId) {
			return false;
		}
		if (bubbleColor != textSpec.bubbleColor) {
			return false;
		}
		if (bubbleStrokeColor != textSpec.bubbleStrokeColor) {
			return false;
		}
		if (Float.compare(textSpec.bubbleWidthFactor, bubbleWidthFactor) != 0) {
			return false;
		}
		if (bubbleMirror != textSpec.bubbleMirror) {
			return false;
		}
		if (text != null ? !text.equals(textSpec.text) : textSpec.text != null) {
			return false;
		}
		if (hint != null ? !hint.equals(textSpec.hint) : textSpec.hint != null) {
			return false;
		}
		if (fontName != null ? !fontName.equals(textSpec.fontName) : textSpec.fontName != null) {
			return false;
		}
		return fontModifierId != null ? fontModifierId.equals(textSpec.fontModifierId) : textSpec.fontModifierId == null;

	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = text != null ? text.hashCode() : 0;
		result = 31 * result + (hint != null ? hint.hashCode() : 0);
		result = 31 * result + (fontName != null ? fontName.hashCode() : 0);
		result = 31 * result + (fontModifierId != null ? fontModifierId.hashCode() : 0);
		result = 31 * result + textColor;
		result = 31 * result + strokeColor;
		// Both +0.0f and -0.0f hash to 0 here. Specs that equals tells apart can therefore share a
		// hash, which the hashCode contract allows.
		result = 31 * result + (relativeStrokeWidth != +0.0f ? Float.floatToIntBits(relativeStrokeWidth) : 0);
		result = 31 * result + frameResId;
		result = 31 * result + textAlign;
		result = 31 * result + padding;
		result = 31 * result + bubbleId;
		result = 31 * result + bubbleColor;
		result = 31 * result + bubbleStrokeColor;
		result = 31 * result + (bubbleWidthFactor != +0.0f ? Float.floatToIntBits(bubbleWidthFactor) : 0);
		result = 31 * result + (bubbleMirror ? 1 : 0);
		return result;
	}
	
	/**
	 * General bubble color. 
	 * 
	 * Applied to the center of a bubble that supports a central color.  By default its -1 (white)
	 * 
	 * @return bubble color
	 */
	public int getBubbleColor() {
		return bubbleColor;
	}

	/**
	 * Returns the bubble id, can be 0 for "no bubble"
	 * 
	 * @return 
	 */
	public int getBubbleId() {
		return bubbleId;
	}
	
	/**
	 * Returns the bubble stroke color. If the bubble is customized to support a stroke. 
	 * By default, its transparent.
	 * 
	 * @return
	 */
	public int getBubbleStrokeColor() {
		return bubbleStrokeColor;
	}

	public float getBubbleWidthFactor() {
		return bubbleWidthFactor;
	}

	/**
	 * Converts the stored id back to a FontModifier on every call.
	 */
	public FontModifier getFontModifier() {
		return FontModifier.fromStableId(fontModifierId);
	}

	/**
	 * Name of the loaded font
	 * 
	 * @return the name of the font
	 */
	public String getFontName() {
		return fontName;
	}

	/**
	 * @return the frameResId. can be 0 for "no frame"
	 */
	public int getFrameResId() {
		return frameResId;
	}

	public String getHint() {
		return hint;
	}

	/**
	 * @return the padding
	 */
	public int getPadding() {
		return padding;
	}

	public float getRelativeStrokeWidth() {
		return relativeStrokeWidth;
	}
	public int getStrokeColor() {
		return strokeColor;
	}

	public String getText() {
		return text;
	}

	/**
	 * @return the textAlign. One of the ALIGN_* constants
	 * @see #ALIGN_CENTER
	 */
	public int getTextAlign() {
		return textAlign;
	}
	
	public int getTextColor() {
		return textColor;
	}
	
	/**
	 * True only if the bubble should be mirrored left/right
	 * 
	 * @return
	 */
	public boolean isBubbleMirror() {
		return bubbleMirror;
	}
	
	/**
	 * General bubble color. 
	 * 
	 * Applied to the center of a bubble that supports a central color.  By default its -1 (white)
	 * 
	 * @param bubbleColor
	 */
	public void setBubbleColor(int bubbleColor) {
		this.bubbleColor = bubbleColor;
	}
	
	/**
	 * Sets the bubble id, can be 0 for "no bubble"
	 */
	public void setBubbleId(int bubbleId) {
		this.bubbleId = bubbleId;
	}
	
	/**
	 * True only if the bubble should be mirrored left/right
	 * 
	 * @param bubbleMirror
	 */
	public void setBubbleMirror(boolean bubbleMirror) {
		this.bubbleMirror = bubbleMirror;
	}
	
	/**
	 * Sets the bubble stroke color. If the bubble is customized to support a stroke. 
	 * By default, its transparent.
	 * 
	 * @param bubbleStrokeColor
	 */
	public void setBubbleStrokeColor(int bubbleStrokeColor) {
		this.bubbleStrokeColor = bubbleStrokeColor;
	}
	
	public void setBubbleWidthFactor(float f) {
		bubbleWidthFactor = f;
	}

	public void setFontModifier(FontModifier fontModifier) {
		// Null falls back to REGULAR rather than being stored.
		if (fontModifier == null) {
			fontModifier = FontModifier.REGULAR;
		}
		fontModifierId = fontModifier.getStableId();
	}
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}
	
	/**
	 * @param frameResId the frameResId to set
	 */
	public void setFrameResId(int frameResId) {
		this.frameResId = frameResId;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	/**
	 * @param padding the padding to set
	 */
	public void setPadding(int padding) {
		this.padding = padding;
	}

	public void setRelativeStrokeWidth(float relativeStrokeWidth) {
		this.relativeStrokeWidth = relativeStrokeWidth;
	}
	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @param textAlign the textAlign to set. One of the ALIGN_* constants
	 * @see #ALIGN_CENTER
	 */
	public void setTextAlign(int textAlign) {
		this.textAlign = textAlign;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * A Parcel is read back strictly in sequence, so CREATOR must read these values in exactly
	 * this order, with fontModifierId last.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(text);
		out.writeString(hint);
		out.writeString(fontName);
		out.writeInt(textColor);
		out.writeInt(strokeColor);
		out.writeFloat(relativeStrokeWidth);
		out.writeInt(frameResId);
		out.writeInt(textAlign);
		out.writeInt(padding);
		out.writeInt(bubbleId);
		out.writeInt(bubbleColor);
		out.writeInt(bubbleStrokeColor);
		out.writeFloat(bubbleWidthFactor);
		// The boolean travels as a single byte, 1 or 0.
		out.writeByte((byte)(bubbleMirror ? 1 : 0));
		out.writeString(fontModifierId);
	}
}
