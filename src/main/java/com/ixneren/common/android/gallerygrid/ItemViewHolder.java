/*
 * RecyclerView holder whose item view is a ViewGroup container that items fill on bind, plus the
 * usable row width computed when the holder is created.
 */
package com.ixneren.common.android.gallerygrid;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class ItemViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Zero until setRowWidth runs, and negative if the parent had no width yet.
	 */
	private int rowWidth;
	public ViewGroup container;
	
	public ItemViewHolder(ViewGroup container) {
		super(container);
		
		this.container = container;
	}
	
	/**
	 * createHolder stores the parent width less both edge paddings here.
	 */
	protected final void setRowWidth(int rowWidth) {
		this.rowWidth = rowWidth;
	}
	
	public int getRowWidth() {
		return rowWidth;
	}

	public ViewGroup getContainer() {
		return container;
	}
}
