/*
 * Looks up the image, title and subtitle views once, when the holder is made, so binding a row
 * reuses them without searching the view tree.
 */
package com.ixneren.common.android.gallerygrid;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder of a title row (type 1): an image beside a title and a subtitle.
 */
public class ImageTextHolder extends ItemViewHolder {
	private ImageView imageView;
	private TextView titleView;
	private TextView subtitleView;

	public ImageTextHolder(ViewGroup container) {
		super(container);
		// The layout must hold all three ids; a missing one makes its getter return null.
		imageView = container.findViewById(R.id.image);
		titleView = container.findViewById(R.id.title);
		subtitleView = container.findViewById(R.id.subtitle);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getSubtitleView() {
		return subtitleView;
	}
}
