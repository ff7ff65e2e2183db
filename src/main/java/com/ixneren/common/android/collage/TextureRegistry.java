/*
 * Keeps a process-wide registry of textures keyed by name, where the first registration for a name
 * wins and hidden textures are stored but left out of the visible list.
 */
package com.ixneren.common.android.collage;

import android.content.Context;

import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.collagemaker.model.Texture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TextureRegistry {

	private static final String TAG = "TextureRegistry";
	
	private static Map<String,Texture> texturesById = new HashMap<String, Texture>();
	private static List<Texture> textureList = new ArrayList<Texture>();

	
	public static void register(Texture texture) {
		String id = texture.getName();
		// A duplicate name is logged and ignored, so the first texture registered keeps the name.
		if (texturesById.containsKey(id)) {
			DebugLog.logError(TAG, "Texture already defined:" + id);
			return;
		}
		texturesById.put(id, texture);
		// Hidden textures can still be found by name through getTexture, but they are not added to
		// textureList.
		if (!texture.isHidden()) {
			textureList.add(texture);
		}
	}
	
	public String resolveName(Context context, String textureName) {
		return null;
	}
	
	public Texture getTexture(Context context, String textureName) {
		return texturesById.get(textureName);
	}
	
}
