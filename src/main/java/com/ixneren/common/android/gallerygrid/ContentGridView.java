/*
 * Vertical RecyclerView that shows a list of BaseItem rows. addRows, setRow and setRows edit the
 * adapter's list and refresh every row. The adapter asks each item for its view type id and builds
 * holders with the factory registered in ViewTypeRegistry for that id. It then lets the item bind
 * itself and applies padding and margins.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ContentGridView extends RecyclerView {
	
	private ContentAdapter adapter;
	
	public ContentGridView(Context context) {
		super(context);
		// The adapter is created before init because init attaches it.
		this.adapter = new ContentAdapter();
		init(context);
	}
	
	public ContentGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.adapter = new ContentAdapter();
		init(context);
	}
	
	public ContentGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.adapter = new ContentAdapter();
		init(context);
	}
	
	private void init(Context context) {
		// A LinearLayoutManager built with only a context lays rows out vertically.
		setLayoutManager(new LinearLayoutManager(context));
		
		setAdapter(adapter);		
	}

	/**
	 * Appends after the existing rows. notifyDataSetChanged rebinds all visible rows instead of
	 * animating the insert.
	 */
	public void addRows(List<BaseItem> rows) {
		adapter.items.addAll(rows);
		adapter.notifyDataSetChanged();
	}
	
	public void setRow(BaseItem item) {
		adapter.items.clear();
		adapter.items.add(item);
		adapter.notifyDataSetChanged();		
	}
	
	public void setRows(List<BaseItem> items) {
		adapter.setItems(items);
	}
	
	public class ContentAdapter extends RecyclerView.Adapter<ItemViewHolder> {
		/**
		 * The outer methods edit this list directly, and every change must be followed by a notify
		 * call.
		 */
		private List<BaseItem> items = new ArrayList<BaseItem>();

		@Override
		public void onBindViewHolder(ItemViewHolder holder, int position) {
			BaseItem item = items.get(position);
			// The item binds first, so the padding and margin set below override whatever it set
			// on the container.
			item.bind(holder);
			
			View container = holder.getContainer();
			// getPaddingTop and getPaddingBottom resolve to the enclosing grid view, as the
			// adapter has no such methods. Every row therefore copies the grid's vertical padding
			// while keeping the edge padding set by the factory.
			container.setPadding(container.getPaddingLeft(), getPaddingTop(),
					container.getPaddingRight(), getPaddingBottom());

			// The cast requires the container's layout params to be RecyclerView.LayoutParams.
			RecyclerView.LayoutParams containerLayoutParams = (RecyclerView.LayoutParams) container.getLayoutParams();
			containerLayoutParams.setMargins(containerLayoutParams.leftMargin, item.getTopMargin(),
					containerLayoutParams.rightMargin, containerLayoutParams.bottomMargin);
			
			BaseItem.BindCallback bindCallback = item.getBindCallback();
			if (bindCallback != null) {
				bindCallback.onBind(holder.getContainer());
			}
		}

		public void setItems(List<BaseItem> items) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();			
		}
		
		@Override
		public int getItemCount() {
			return items.size();
		}
		
		@Override
		public int getItemViewType(int position) {
			BaseItem item = items.get(position);
			// This id is passed back to onCreateViewHolder, so it must have a registered factory.
			return item.getType().getViewType();			
		}

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return ViewTypeRegistry.getType(viewType).getFactory().createHolder(parent);
		}
	}
}
