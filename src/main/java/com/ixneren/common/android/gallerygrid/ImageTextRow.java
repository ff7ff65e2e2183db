/*
 * Shows a bitmap with a title and subtitle in an ImageTextHolder and, when a listener is set,
 * makes the whole container clickable, routing its clicks through this row to that listener.
 */
package com.ixneren.common.android.gallerygrid;

import android.graphics.Bitmap;
import android.view.View;

public class ImageTextRow extends BaseItem implements View.OnClickListener {
    private String title;
    private String subtitle;
    private Bitmap bitmap;
    private View.OnClickListener clickListener = null;

    public ImageTextRow(Bitmap bitmap, String title, String subtitle) {
        super(1);
        this.bitmap = bitmap;
        this.title = title;
        this.subtitle = subtitle;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void bind(ItemViewHolder viewHolder) {
        // The holder must be an ImageTextHolder.
        ImageTextHolder imageTextHolder = (ImageTextHolder)viewHolder;

        imageTextHolder.getImageView().setImageBitmap(bitmap);
        imageTextHolder.getTitleView().setText(title);
        imageTextHolder.getSubtitleView().setText(subtitle);

        // Checked at bind time, so a listener set later takes effect only on the next bind.
        if (clickListener == null) {
            imageTextHolder.container.setClickable(false);
            imageTextHolder.container.setOnClickListener(null);
        } else {
            imageTextHolder.container.setClickable(true);
            imageTextHolder.container.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View view) {
        clickListener.onClick(view);
    }
}
