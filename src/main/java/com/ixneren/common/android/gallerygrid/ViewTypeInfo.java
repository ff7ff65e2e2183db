/*
 * Pairs a view type id with the factory that makes its holders; both are set once in the
 * constructor and only read afterwards.
 */
package com.ixneren.common.android.gallerygrid;

/**
 * A registered view type: its id, which the adapter reports, and the factory of its holders.
 */
public class ViewTypeInfo {
	private int viewType;
	private ViewHolderFactory factory;

	public ViewTypeInfo(int viewType, ViewHolderFactory factory) {
		this.viewType = viewType;
		this.factory = factory;
	}

	public int getViewType() {
		return viewType;
	}

	public ViewHolderFactory getFactory() {
		return factory;
	}
}
