/*
 * Holds one collage's state: its layout, background, the images placed in layout holes, floating
 * images, and styling values such as margin, corner rounding, area shrink, border, sound,
 * animation and title. The layout is kept both as an id and as an optional Layout object.
 * setLayout copies the object's id, setLayoutId drops the object, and getLayoutId prefers the
 * object's id. The margin, rounding and shrink setters pass values through RangeMapper.clamp.
 * clone builds a copy with cloned layout, background and images.
 */
package com.ixneren.common.android.collagemaker.model;

import android.graphics.Color;

import com.ixneren.common.Proguard;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.math.RangeMapper;

import java.util.ArrayList;
import java.util.List;

public class Collage implements Proguard.Keep {
	private String layoutId;
	private Background background;
	private List<Image> imagesInHoles;
	private List<Image> floatingImages;
	private Layout layout;
	private float marginFactor; //in range 0 to 1
	private float roundCornerFactor; //in range 0 to 1
	private float areaShrinkFactor; //in range 0 to 0.25
	private String soundId;
	private String animationId;
	/**
	 * Unlike the factor fields, its setter does not clamp it.
	 */
	private float borderWidthRatio;
	private int borderColor;
	private boolean fromTemplate;
	private String title;
	
	/**
	 * Layout id "0" with no Layout object.
	 */
	public Collage() {
		this("0");
	}

	/**
	 * The Layout object stays null until setLayout. Other defaults are no margin, shrink or
	 * rounding, and a white border at ratio 0.015.
	 */
	public Collage(String layoutId) {
		this.background = new Background();
		this.imagesInHoles = new ArrayList<Image>();
		this.floatingImages = new ArrayList<Image>();
		this.marginFactor = 0f;
		this.areaShrinkFactor = 0f;
		this.roundCornerFactor = 0f;
		this.borderWidthRatio = 0.015f;
		this.borderColor=Color.WHITE;
		this.layoutId = layoutId;
	}

	public void addFloatingImage(Image image) {
		this.floatingImages.add(image);
	}

	public void addImageInHole(Image image) {
		this.imagesInHoles.add(image);
	}

	public void clearFloatingImages() {
		this.floatingImages.clear();
	}

	public void clearImagesInHoles() {
		this.imagesInHoles.clear();
	}

	@Override
	public Collage clone() {
		// Takes the id from the layout when one is set; ret.layout is then replaced by a clone
		// that has the same id.
		Collage ret = new Collage(this.getLayoutId());
		if (this.layout != null) {
			ret.layout = this.layout.clone();
		}
		ret.background = this.background.clone();
		ret.borderColor = this.borderColor;
		ret.borderWidthRatio = this.borderWidthRatio;
		

		// Each image is cloned, so editing the copy's images leaves this collage untouched.
		for (Image imageInHole : this.imagesInHoles) {
			ret.imagesInHoles.add(imageInHole.clone());
		}

		for (Image floatingImage : this.floatingImages) {
			ret.floatingImages.add(floatingImage.clone());
		}

		ret.marginFactor = this.marginFactor;
		ret.soundId = this.soundId;
		ret.animationId = this.animationId;
		ret.fromTemplate = this.fromTemplate;
		ret.areaShrinkFactor = this.areaShrinkFactor;
		ret.roundCornerFactor = this.roundCornerFactor;
		ret.title = this.title;
		return ret;
	}

	public String getAnimationId() {
		return animationId;
	}

	public float getAreaShrinkFactor() {
		return areaShrinkFactor;
	}

	public Background getBackground() {
		return this.background;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public float getBorderWidthRatio() {
		return borderWidthRatio;
	}

	/**
	 * Returns the live list; changes through it change the collage.
	 */
	public List<Image> getFloatingImages() {
		return this.floatingImages;
	}

	public List<Image> getImagesInHoles() {
		return this.imagesInHoles;
	}

	public Layout getLayout() {
		return this.layout;
	}
	
	public String getLayoutId() {
	    // Example: after setLayoutId("a") it returns "a", and after setLayout with a layout whose
	    // id is "b" it returns "b".
	    return this.layout != null ? this.layout.getId() : this.layoutId;
	}

	public float getMarginFactor() {
		return marginFactor;
	}

	public float getRoundCornerFactor() {
		return roundCornerFactor;
	}

	public String getSoundId() {
		return soundId;
	}

	public String getTitle() {
		return title;
	}

	public boolean isFromTemplate() {
		return fromTemplate;
	}

	/**
	 * Per List.remove(Object), this removes the first equal element and does nothing if there is
	 * none.
	 */
	public void removeImageInHole(Image image) {
		this.imagesInHoles.remove(image);
	}

	public void setAnimationId(String animationId) {
		this.animationId = animationId;
	}
	
	public void setAreaShrinkFactor(float areaShrinkFactor) {
		this.areaShrinkFactor = RangeMapper.clamp(areaShrinkFactor, 0f, 0.25f);
	}


	public void setBackground(Background background) {
		this.background = background;
	}

	public void setBorderColor(int color) {
		this.borderColor = color;
	}

	public void setBorderWidthRatio(float ratio) {
		this.borderWidthRatio = ratio;
	}

	public void setFromTemplate(boolean fromTemplate) {
		this.fromTemplate = fromTemplate;
	}

	/**
	 * layout must not be null, because getId is called on it at once.
	 */
	public void setLayout(Layout layout) {
		this.layout = layout;
		this.layoutId = this.layout.getId();
	}

	/**
	 * Dropping the Layout keeps getLayoutId returning the new id; a matching Layout must be
	 * supplied again through setLayout if one is needed.
	 */
	public void setLayoutId(String layoutId) {
		this.layoutId=layoutId;
		layout=null;
	}

	public void setMarginFactor(float marginFactor) {
		this.marginFactor = RangeMapper.clamp(marginFactor, 0f, 1f);
	}

	public void setRoundCornerFactor(float roundCornerFactor) {
		this.roundCornerFactor = RangeMapper.clamp(roundCornerFactor, 0f, 1f);
	}

	public void setSoundId(String soundId) {
		this.soundId = soundId;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
