package com.ixneren.common.android.gallerygrid;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class ItemViewHolder extends RecyclerView.ViewHolder {
	private int viewType;
	public ViewGroup container;
	
	public ItemViewHolder(ViewGroup container) {
		super(container);
		
		this.container = container;
	}
	
	/**
	 * createHolder stores the parent width less both edge paddings here, not a registry id.
	 */
	protected final void setViewType(int viewType) {
		this.viewType = viewType;
	}
	
	public int getViewType() {
		return viewType;
	}

	public ViewGroup getContainer() {
		return container;
	}
}
