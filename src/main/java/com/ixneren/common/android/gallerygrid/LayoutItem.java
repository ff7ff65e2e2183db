/*
 * Grid row of view type 4 that fills its container by inflating a layout resource or by moving a
 * given ViewGroup into it. It then sets the container's click and touch listeners.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Use to put Gallery Grid items
 *
 */
public class LayoutItem extends BaseItem{
	private enum SourceType { RESOURCE, VIEWGROUP };
	
	private View.OnClickListener clickListener;
	private View.OnTouchListener touchListener;
	private int layoutRes;
	private ViewGroup sourceView;
	private SourceType sourceType;
	
	public LayoutItem(int layoutRes) {
		super(4);
		this.layoutRes = layoutRes;	
		sourceType = SourceType.RESOURCE;
	}
	
	public LayoutItem(ViewGroup view) {
		super(4);
		this.sourceView = view;
		sourceType = SourceType.VIEWGROUP;
	}
	
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void bind(ItemViewHolder itemViewHolder) {
		// The cast requires the holder made by the factory registered for type 4.
		LayoutViewHolder holder = (LayoutViewHolder) itemViewHolder;

		ViewGroup container = holder.getContainer();
		// Clearing first stops views from an earlier bind or a recycled item from piling up.
		container.removeAllViews();		

		if (sourceType == SourceType.RESOURCE) {
			LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
			// A non-null root attaches the inflated views to the container, and a fresh copy is
			// inflated on every bind.
			layoutInflater.inflate(layoutRes, container);
		} else {
			ViewGroup parent = (ViewGroup) sourceView.getParent();
			// A view can have only one parent, so it is detached first. Binding the same item
			// again moves that one view to the newest container.
			if (parent != null) {
				parent.removeView(sourceView);
			}
			
			container.addView(sourceView);
		}
		
		// set the click listener on the container, not on the root view
		holder.getContainer().setClickable(clickListener != null);
		holder.getContainer().setOnClickListener(clickListener);
		holder.getContainer().setOnTouchListener(touchListener);
	}
	
}
