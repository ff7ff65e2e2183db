/*
 * Static table from view type id to ViewTypeInfo, each pairing the id with the ViewHolderFactory
 * that builds holders for it. Items look up their type when constructed, and the grid adapter
 * looks it up again by id to create holders.
 */
package com.ixneren.common.android.gallerygrid;

import java.util.HashMap;
import java.util.Map;

public class ViewTypeRegistry {
	private static Map<Integer, ViewTypeInfo> types;
	
	static {
		// Ids 0 to 5 and 8 are built in. For 6, 7 and any other id, getType returns null until the
		// id is registered.
		types = new HashMap<Integer, ViewTypeInfo>();
		
		types.put(0, new ViewTypeInfo(0, new TextHolderFactory()));
		types.put(1, new ViewTypeInfo(1, new TitleHolderFactory()));
		types.put(2, new ViewTypeInfo(2, new SeparatorHolderFactory()));
		types.put(3, new ViewTypeInfo(3, new SwitchHolderFactory()));
		types.put(4, new ViewTypeInfo(4, new LayoutHolderFactory()));
		types.put(5, new ViewTypeInfo(5, new ContainerHolderFactory()));
		types.put(8, new ViewTypeInfo(8, new ClickHolderFactory()));
	}
	
	public static ViewTypeInfo getType(int typeId) {
		return types.get(typeId);
	}
	
	/**
	 * Replaces any existing entry for the id, built-in ones included.
	 */
	public static void registerType(int typeId, ViewHolderFactory factory) {
		types.put(typeId, new ViewTypeInfo(typeId, factory));
	}
}
