package com.ixneren.content.catalog;

import android.content.Context;

import com.ixneren.common.DateUtils;
import com.ixneren.common.android.ConfigKeys;
import com.ixneren.common.android.ErrorReporter2;
import com.ixneren.common.android.media.model.AssetUri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Represents a content pack.
 *
 */
public class ContentPack {
	/**
	 * Value of unlockDayOfYear when the pack has no unlock day.
	 */
	public static final int NO_UNLOCK_DAY = 0;

	private String id;
	private String description;
    private String descriptionResName;
	private AssetUri iconUri;
	private List<String> unlockDates;
	private int unlockDayOfYear = NO_UNLOCK_DAY;
	private List<ContentItem> items;
	private String tag;
	private boolean isShownInStickerPicker = true;
	private boolean isLocked = false;
	private int unlockPeriodDuration = 0;
	private boolean isInstallAutomatically = false;
	private boolean isPreInstalled = false;
	private String dateAdded = null;
	private boolean isHidden = false;
	private String backgroundColor;

	/**
	 * Construct an ContentPack.
	 */
	public ContentPack() {
	}

	/**
	 * Construct a hidden ContentPack with no items.
	 *
	 * @param backgroundId
	 * @param shownInStickerPicker whether the pack is shown in the sticker picker
	 */
	public ContentPack(String backgroundId, boolean shownInStickerPicker) {
		this.id = backgroundId;
		this.isHidden = true;
		this.isShownInStickerPicker = shownInStickerPicker;
		this.items = new ArrayList<ContentItem>();
	}

	public ContentPack(String placeholderId, ContentItem[] contentItems) {
		this.id = placeholderId;
		this.isHidden = true;
		this.isShownInStickerPicker = false;

		// The list wraps the caller's array: it is fixed-size, and changes to either one show in
		// the other. add and remove throw UnsupportedOperationException.
		items = Arrays.asList(contentItems);
	}

    /**
	 * Construct an ContentPack.
	 * 
	 * @param id
	 * @param description
	 * @param iconUri
	 * @param unlockDayOfYear
	 * @param unlockDates
	 * @param unlockPeriodDuration
	 * @param items
	 */
	ContentPack(String id, String description, AssetUri iconUri, 
			int unlockDayOfYear, List<String> unlockDates, 
			int unlockPeriodDuration, List<ContentItem> items) {
		super();
		this.id = id;
		this.description = description;
		this.iconUri = iconUri;
		this.unlockDayOfYear = unlockDayOfYear;
		this.unlockDates = unlockDates;
		this.unlockPeriodDuration = unlockPeriodDuration;
		this.items = items;
	}
	
	public boolean addedAfter(long dateMs) {
		// Packs without dateAdded never count as added after any date.
		if (dateAdded == null) {
			return false;
		}
		// The comparison is strict, so a pack added exactly at dateMs returns false.
		return (DateUtils.parseDate(dateAdded, Locale.US).getTime() > dateMs);
	}

    /**
	 * @return the backgroundColor
	 */
	public String getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * @return the dateAdded
	 */
	public String getDateAdded() {
		return dateAdded;
	}

	/**
	 * @return the description
	 */
	public String getDescription(Context c) {
		// A resource name takes precedence over the plain description. Without one, description is
		// returned as is, possibly null.
		if (descriptionResName == null) {
			return description;
		}

		// getIdentifier returns 0 when the name is not found. getString(0) then throws, which is
		// reported below, and an empty string is returned.
		int stringResId = c.getResources().getIdentifier(descriptionResName, "string", ConfigKeys.getPackageName(c));

		String result;
		try {
			result = c.getResources().getString(stringResId);
		} catch (Exception e) {
			String uiError = String.format("nonexistingPackDescriptionResName. id=%s, res=%s", id, descriptionResName);
			IllegalStateException t = new IllegalStateException(uiError, e);
			ErrorReporter2.getInstance().logException(t);
			result = "";
		}
		return result;
	}

	/**
	 * @return the iconUri
	 */
	public AssetUri getIconUri() {
		return iconUri;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the items
	 */
	public List<ContentItem> getItems() {
		return items;
	}

	/**
	 * @return the tags
	 */
	public List<String> getTags() {                                    
		// Tags are ';'-separated; "new;holiday" gives ["new", "holiday"]. Trailing empty parts are
		// dropped, so "a;" gives ["a"]. A null tag gives a new modifiable empty list; otherwise
		// the list is unmodifiable.
		return tag == null ? new ArrayList<String>() : Collections.unmodifiableList(Arrays.asList(tag.split(";"))); 
	}

	/**
	 * @return the unlockDates
	 */
	public List<String> getUnlockDates() {
		return unlockDates;
	}
	
	/**
	 * @return the unlockDayOfYear, or 0 if there isn't one.
	 */
	public int getUnlockDayOfYear() {
		return unlockDayOfYear;
	}
	
	/**
	 * @return the unlockPeriodDuration, or 0 if there isn't one.
	 */
	public int getUnlockPeriodDuration() {
		return unlockPeriodDuration;
	}	

	/**
	 * Returns true if this pack has the queried tag.
	 */
	public boolean hasTag(String tag) {
		if (this.tag == null) {
			return false;
		}
		
		// Uses the same split and matches exactly, with no trimming. "a; b" has the tag " b", not
		// "b".
		return Arrays.asList(this.tag.split(";")).contains(tag);
	}

	public boolean isHidden() {
		return isHidden;
	}

	/**
	 * @return the isInstallAutomatically
	 */
	public boolean isInstallAutomatically() {
		return isInstallAutomatically;
	}

	/**
	 * @return the isLocked
	 */
	public boolean isLocked() {
		return isLocked;
	}

	/**
	 * @return the isPreInstalled
	 */
	public boolean isPreInstalled() {
		return isPreInstalled;
	}

	/**
	 * @return the isShownInStickerPicker
	 */
	public boolean isShownInStickerPicker() {
		return isShownInStickerPicker;
	}
	
	@Override
	public String toString() {
		return String.format(
						"ContentPack [id=%s, description=%s, descriptionResName=%s, iconUri=%s, tag=%s, unlockDayOfYear=%s, unlockDates=%s, unlockPeriodDuration=%s, items=%s, isInstallAutomatically=%s, dateAdded=%s]", 
						id, description, descriptionResName, iconUri, tag, unlockDayOfYear, unlockDates, unlockPeriodDuration, items, isInstallAutomatically, dateAdded);
	}	
	
}
