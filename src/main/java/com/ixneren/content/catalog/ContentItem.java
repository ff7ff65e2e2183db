package com.ixneren.content.catalog;

import com.ixneren.common.MultiTypeMap;
import com.ixneren.common.android.ErrorReporter2;
import com.ixneren.common.android.media.model.AnimatedStickerMedia;
import com.ixneren.common.android.media.model.AssetUri;
import com.ixneren.common.android.media.model.FacePartMedia;
import com.ixneren.common.android.media.model.MediaAsset;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a content item.
 *
 */
public class ContentItem {
	private String id;
	private String type;
	private AssetUri assetUri;
	private AssetUri iconUri;
	private String[] linkedPacks;
	private String description;
	private String contentPackId;
	private MultiTypeMap attributes;
	/**
	 * Only the seven-argument constructor can set this; there is no setter.
	 */
	private boolean hidden = false;

	/**
	 * Construct a ContentItem.
	 */
	public ContentItem() {
	}

	/**
	 * Construct a ContentItem.
	 * 
	 * @param id
	 * @param type
	 * @param assetUri
	 * @param iconUri
	 * @param contentPackId 
	 * @param attributes
	 */
	public ContentItem(String id, ContentType type, AssetUri assetUri, AssetUri iconUri, 
			String contentPackId, MultiTypeMap attributes) {
		// Items built this way are never hidden.
		this(id, type, assetUri, iconUri, contentPackId, attributes, false);
	}

	/**
	 * Construct a ContentItem. This is the method to use when you want to set `hidden` on construction
	 *
	 * @param id
	 * @param type
	 * @param assetUri
	 * @param iconUri
	 * @param contentPackId
	 * @param attributes
     * @param hidden
     */
	public ContentItem(String id, ContentType type, AssetUri assetUri, AssetUri iconUri,
					   String contentPackId, MultiTypeMap attributes, boolean hidden) {
		this.id = id;
		// The enum's string value is stored, not the enum; getType maps it back. A null type
		// throws here.
		this.type = type.getValue();
		this.assetUri = assetUri;
		this.iconUri = iconUri;
		this.attributes = attributes;
		this.contentPackId = contentPackId;
		this.hidden = hidden;
	}

	/**
	 * @param media
	 * @return the content type of an instance of sticker media.
	 */
	public static ContentType getStickerType(MediaAsset media) {
		// The subclass checks come before the STICKER fallback. Any other MediaAsset, and null,
		// counts as a plain sticker.
		if (media instanceof FacePartMedia) {
			return ContentType.FACE_PART;
		}

		if (media instanceof AnimatedStickerMedia) {
			return ContentType.ANIMATED_STICKER;
		}

		return ContentType.STICKER;
	}

	/**
	 * @return the assetUri
	 */
	public AssetUri getAssetUri() {
		return assetUri;
	}

	/**
	 * @return the attributes
	 */
	public MultiTypeMap getAttributes() {
		// Creates and keeps an empty map on first use, so callers never get null and their puts
		// persist.
		if (attributes == null) {
			attributes = new MultiTypeMap(); 
		}
		
		return attributes;
	}
	
	/**
	 * @return pack Id.
	 */
	public String getContentPackId() {
		return contentPackId;
	}
	
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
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

    public String[] getLinkedPacks() {
        return linkedPacks;
    }

    /**
	 * @return the type
	 */
	public ContentType getType() {
		// Never returns null: a missing or unrecognised type yields UNKNOWN. The error is reported
		// again on every call.
		ContentType result = ContentType.UNKNOWN;
		if (type != null) {
			ContentType typeFromValue = ContentType.fromValue(type);
			if (typeFromValue != null) {
				result = typeFromValue;
			} else {
				ErrorReporter2.getInstance().logException(new IllegalArgumentException("Bad type [" + type + "] for content item " + id));
			}
		} else {
			ErrorReporter2.getInstance().logException(new IllegalArgumentException("No type for content item " + id));
		}
		return result;
	}

	public boolean isHidden() { return hidden; }

	/**
	 * @param contentPackId the contentPackId to set
	 */
	public void setContentPackId(String contentPackId) {
		this.contentPackId = contentPackId;
	}

	@Override
	public String toString() {
		return String
				.format("ContentItem [id=%s, type=%s, assetUri=%s, iconUri=%s, description=%s, contentPackId=%s, attributes=%s, hidden=%b]",
						id, type, assetUri, iconUri, description, contentPackId, attributes, hidden);
	}

	public enum ContentType {
		STICKER("stickers"),
		ANIMATED_STICKER("animated_stickers"),
		FACE_PART("faceparts"),
		SOUND("sounds"),
		FRAME("frames"),
		FONT("fonts"),
		TEXTURE("textures"),
		PHOTO("photos"),
		VIDEO("videos"),
		UNKNOWN("UNKNOWN");

		private String value;
		/**
		 * Built once when the enum initialises. Lookup is exact and case-sensitive, so "Stickers"
		 * does not match "stickers".
		 */
		private static Map<String, ContentType> typesByValue;
		static {
			ContentType[] types = ContentType.values();
			typesByValue = new HashMap<>(types.length);
			for (ContentType type : types) {
				// Values must stay unique; a duplicate would replace the earlier constant in the
				// map.
				typesByValue.put(type.value, type);
			}
		}

		private ContentType(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}

		public static ContentType fromValue(String value) {
			// Returns null for any string not listed above. "UNKNOWN" maps to UNKNOWN itself.
			return typesByValue.get(value);
		}
	}
}
