package com.ixneren.content.assets;

import com.ixneren.common.MultiTypeMap;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ErrorReporter;
import com.ixneren.common.android.ErrorReporter2;
import com.ixneren.common.android.media.model.AssetUri;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Represents an asset.
 *
 */
public class Asset {
	private static final String TAG = Asset.class.getSimpleName();
	
	private String id;
	private String type;
	private AssetUri assetUri;
	private MultiTypeMap attributes;
	
	public static final String ATTRIBUTE_MONOCHROME = "monochrome";
	public static final String ATTRIBUTE_NATURAL_WIDTH = "naturalWidth";
	
	/**
	 * Construct an Asset.
	 */
	Asset() {
	}

	/**
	 * Construct an Asset.
	 * 
	 * @param id
	 * @param type
	 * @param assetUri
	 * @param attributes
	 */
	public Asset(String id, String type, AssetUri assetUri,
			MultiTypeMap attributes) {
		super();
		this.id = id;
		this.type = type;
		this.assetUri = assetUri;
		this.attributes = attributes;
	}

	/**
	 * Parses an asset from JSON.
	 * @param json the json
	 * @return the asset. Null if there was an error.
	 */
	public static Asset fromJson(String json) {
		// Any missing key ("id", "type", "attributes", or "uri" inside "assetUri") or malformed
		// JSON throws. The method then returns null rather than a partly filled asset.
		Asset asset = new Asset();
		try {
			JSONObject jsonObject = new JSONObject(json);
			
			asset.id = jsonObject.getString("id");
			asset.assetUri = AssetUri.fromString(jsonObject.getJSONObject("assetUri").getString("uri"));
			asset.type = jsonObject.getString("type");
			JSONObject jsonAttributes = jsonObject.getJSONObject("attributes");
			MultiTypeMap attributes = new MultiTypeMap();
			
			Iterator<String> iterator = jsonAttributes.keys();
			while(iterator.hasNext()) {
				String key = iterator.next();
				Object value = jsonAttributes.get(key);
				// Every value is stored in its string form, whatever its JSON type. For example 12
				// becomes "12" and true becomes "true".
				attributes.put(key, String.valueOf(value));
			}
			asset.attributes = attributes;
			
		} catch (Throwable t) {
			ErrorReporter reporter = ErrorReporter2.getInstance();
			// The raw input is logged before the throwable is reported, so the report carries the
			// JSON that failed.
			reporter.logMessage("json: " + json);
			reporter.logException(t);
			DebugLog.logInfo(TAG, "Error parsing asset: " + t.getMessage());
			return null;
		}
		return asset;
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
		return attributes;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the tags
	 */
	public String[] getTags() {
		// Reads the "tags" attribute, so attributes must be non-null. The no-argument constructor
		// leaves it null until fromJson or setAttributes fills it.
		return attributes.getStringArray("tags");
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param assetUri the assetUri to set
	 */
	public void setAssetUri(AssetUri assetUri) {
		this.assetUri = assetUri;
	}

	/**
	 * @param attributes the attributes to set
	 */
	public void setAttributes(MultiTypeMap attributes) {
		this.attributes = attributes;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return String.format(
				"Asset [id=%s, type=%s, assetUri=%s, attributes=%s]", id, type,
				assetUri, attributes);
	}

}
