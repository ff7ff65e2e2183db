/*
 * Base for rows of the content grid. Each item resolves its view type from ViewTypeRegistry when
 * constructed, supplies a top margin, and binds its data into a recycled ItemViewHolder.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.View;

public abstract class BaseItem {
	private int topMargin = 0;
	private ViewTypeInfo type;
	private BindCallback bindCallback = null;

	public BaseItem(int type) {
		// Returns null if the id is not registered, so a custom type must be registered before
		// items using it are created.
		this.type = ViewTypeRegistry.getType(type);
	}
	
	public int getTopMargin() {
		return topMargin;
	}
	
	public void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}
	
	public abstract void bind(ItemViewHolder viewHolder);
	
	/**
	 * ContentAdapter calls this after bind and skips a null callback.
	 */
	BindCallback getBindCallback() {
		return bindCallback;
	}
	
	public ViewTypeInfo getType() {
		return type;
	}
	
	public interface BindCallback {
		void onBind(View containerView);
	}
}
