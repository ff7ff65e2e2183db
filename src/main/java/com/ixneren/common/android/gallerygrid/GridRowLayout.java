/*
 * Builds one gallery row of a fixed number of equal-width cells, each filled by a CellItem
 * subclass that names its layout resource and binds its own data onto the inflated view. Callers
 * create a GridRowLayout with a column count, place items with setItem and may set spacing and row
 * height. bind then empties the holder's container, inflates one view per column (a blank View for
 * unset columns), sizes them all, and only afterwards calls each item's bindView.
 * CellItem.bindView wires clicks, and each subclass calls super before filling in its own child
 * views.
 */
package com.ixneren.common.android.gallerygrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixneren.common.android.ThemeUtil;
import com.ixneren.common.android.image.ImageLoader;

import java.io.File;
import java.net.URL;

/**
 * A row that can have a generic layout (with a given number of columns)
 */
public class GridRowLayout extends BaseItem {

    /**
     * Base cell: holds the layout resource that GridRowLayout.bind inflates for this column, plus
     * the click listeners applied to that cell's root view.
     */
    public static class CellItem {
        private View.OnClickListener clickListener = null;
        private View.OnLongClickListener longClickListener = null;

        private int layoutResId;

        public CellItem(int layoutResId) {
            this.layoutResId = layoutResId;
        }

        public void setClickListener(View.OnClickListener listener) {
            clickListener = listener;
        }

        public void setLongClickListener(View.OnLongClickListener listener) {
            longClickListener = listener;
        }

        /**
         * Both listeners are set even when null so the view always matches this item; clickable is
         * then forced to follow only whether a click listener exists.
         */
        protected void bindView(View v) {
            v.setOnClickListener(clickListener);
            v.setOnLongClickListener(longClickListener);
            v.setClickable(clickListener!=null);
        }
    }

    /**
     * Button cell with an optional icon and optional text; a zero icon id or null text hides that
     * part, so ButtonItem(int) shows only an icon and ButtonItem(String) only text.
     */
    public static class ButtonItem extends CellItem {
        int iconResId = 0;
        String text = null;
        /**
         * Null means the theme default from ThemeUtil is looked up at bind time.
         */
        Integer backgroundColor;

        public ButtonItem(int iconResId) {
            this(iconResId, null);
        }

        public ButtonItem(String text) {
            this(0, text);
        }

        public ButtonItem(int iconResId, String text) {
            super(R.layout.gallery_row_items_button);
            this.iconResId = iconResId;
            this.text = text;
        }

        public void setBackgroundColor(int color) {
            backgroundColor = color;
        }

        @Override
        protected void bindView(View v) {
            super.bindView(v);
            ImageView icon = v.findViewById(R.id.icon);
            TextView textView = v.findViewById(R.id.text);
            View backgroundView = v.findViewById(R.id.background);

            if (iconResId == 0) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setImageResource(iconResId);
            }

            if (text == null) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setText(text);
            }

            if (backgroundColor != null) {
                backgroundView.setBackgroundColor(backgroundColor);
            } else {
                backgroundView.setBackgroundColor(ThemeUtil.getDefaultBackgroundColor(v.getContext()));
            }
        }
    }

    /**
     * Image cell whose picture source depends on the constructor used; the protected constructors
     * let subclasses supply a layout, which must hold an image view with id image and may hold one
     * with id overlay.
     */
    public static class ImageItem extends CellItem {

        private int imageResId;
        private File imageFile;
        private Bitmap bitmap;
        private int overlayResId;
        private URL url;
        private ImageLoader imageLoader;
        /**
         * Zero means no id; bindView tests it against 0.
         */
        private long imageId;

        /**
         * Degrees applied to the image view on every bind; 0 unless setRotation is called.
         */
        private int rotation;

        protected ImageItem(int layoutResId, int imageResId) {
            super(layoutResId);
            this.imageResId = imageResId;
        }

        /**
         * Used by SelectableImageItem; the path is wrapped in a File so bindView can check that it
         * still exists.
         */
        protected ImageItem(int layoutResId, ImageLoader imageLoader, String file) {
            super(layoutResId);
            this.imageLoader = imageLoader;
            this.imageFile = new File(file);
        }

        protected ImageItem(int resourceId, ImageLoader imageLoader, long imageId) {
            super(resourceId);
            this.imageLoader = imageLoader;
            this.imageId = imageId;
        }

        public ImageItem(int imageResId) {
            this(R.layout.gallery_row_items_image, imageResId);
        }

        public ImageItem(ImageLoader imageLoader, long imageId) {
            this(R.layout.gallery_row_items_image, imageLoader, imageId);
        }

        public void setRotation(int degrees) {
            rotation = degrees;
        }

        @Override
        protected void bindView(View v) {
            super.bindView(v);
            ImageView imageView = v.findViewById(R.id.image);
            // Sources are tried in a fixed order: an existing file, a nonzero imageId, a nonzero
            // resource, a bitmap, a URL, then the missing-thumbnail drawable; a file that no
            // longer exists falls through to the later checks.
            if (imageFile != null && imageFile.exists()) {
                imageLoader.clear();
                imageLoader.loadFile(imageFile.getAbsolutePath(), imageView);
            } else if (imageId != 0) {
                imageLoader.loadId(imageId, imageView);
            } else if (imageResId != 0) {
                imageView.setImageResource(imageResId);
            } else if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else if (url != null) {
                imageLoader.loadUrl(url.toExternalForm(), imageView);
            } else {
                imageView.setImageResource(R.drawable.gallery_missing_thumbnail);
            }
            imageView.setRotation(rotation);

            ImageView overlayImageView = v.findViewById(R.id.overlay);
            // The overlay view is optional in the layout; layouts without it skip this step.
            if (overlayImageView!= null) {
                if (overlayResId == 0) {
                    overlayImageView.setVisibility(View.GONE);
                } else {
                    overlayImageView.setVisibility(View.VISIBLE);
                    overlayImageView.setImageResource(overlayResId);
                }
            }
        }
    }

    /**
     * Image cell loaded from a file, with a selection marker view (id selected) in its layout.
     */
    public static class SelectableImageItem extends ImageItem {
        private boolean selected;

        /**
         * Marker view from the latest bind, kept so setSelected can update the screen without a
         * rebind; null until the first bind.
         */
        private View selectedView;

        public SelectableImageItem(ImageLoader imageLoader, String file, boolean selected) {
            super(R.layout.gallery_row_items_selectable_image, imageLoader, file);
            this.selected = selected;
        }

        @Override
        protected void bindView(View v) {
            super.bindView(v);
            selectedView = v.findViewById(R.id.selected);
            selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        /**
         * Before any bind only the flag is stored, and bindView applies it later.
         */
        public void setSelected(boolean selected) {
            this.selected = selected;
            if (selectedView != null) {
                selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
            }
        }

    }

    /**
     * This imageResId is separate from ImageItem's and only drives the small annotation image; the
     * main image is loaded by imageId.
     */
    public static class AnnotatedImageItem extends ImageItem {
        private String text;
        private int imageResId;


        /**
         * The main image is loaded by imageId through imageLoader; text and imageResId fill the
         * annotation views, each hidden when null or 0.
         */
        public AnnotatedImageItem(ImageLoader imageLoader, long imageId, String text, int imageResId) {
            super(R.layout.gallery_row_items_annotated_image, imageLoader, imageId);
            this.text = text;
            this.imageResId = imageResId;
        }

        @Override
        protected void bindView(View v) {
            super.bindView(v);
            TextView textView = v.findViewById(R.id.annotation_text);
            if (text != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            } else {
                textView.setVisibility(View.GONE);
            }
            ImageView imageView = v.findViewById(R.id.annotation_image);
            if (imageResId != 0) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(imageResId);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Image cell from a drawable resource with an optional title, using the
     * gallery_row_items_extension layout.
     */
    public static class TitleItem extends ImageItem {
        private String title;

        public TitleItem(int imageResId, String title) {
            super(R.layout.gallery_row_items_extension, imageResId);

            this.title = title;
        }

        @Override
        protected void bindView(View v) {
            super.bindView(v);

            TextView titleView = v.findViewById(R.id.title);
            if (title == null) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One slot per column; a null slot becomes a blank placeholder View of the same size.
     */
    private CellItem[] items;

    private int columnSpacing = 0;
    /**
     * -1 makes every cell square (height equals the computed width); any other value is used as a
     * fixed pixel height.
     */
    private int rowHeight = -1;
    private int columnCount;
    private View[] rowViews;

    /**
     * Width of one cell when the row has columnCount columns, after removing padding on both
     * edges and the gaps between columns. Example: rowWidth 1000, edge padding 20, 3 columns,
     * spacing 10 gives (1000 - 40 - 20) / 3 = 313, with the leftover pixel dropped.
     */
    public static int computeItemWidth(Context c, int rowWidth, int columnCount, int columnSpacing) {
        return (rowWidth - 2 * ViewHolderFactory.getEdgePadding(c) - (columnCount - 1) * columnSpacing) / columnCount;
    }

    /**
     * columnCount sets the length of items and must be positive, because bind divides the row
     * width by it.
     */
    public GridRowLayout(int columnCount) {
        super(5);
        this.columnCount = columnCount;
        items = new CellItem[columnCount];
    }

    /**
     * Sets the item at the column's index
     */
    public void setItem(int column, CellItem item) {
        // column must lie in 0 to columnCount - 1 or the array access throws; a change shows only
        // on the next bind.
        items[column] = item;
    }

    @Override
    public void bind(ItemViewHolder viewHolder) {
        // The holder must be an ImageRowHolder; its container is emptied because bind rebuilds all
        // cell views each time.
        ViewGroup container = ((ImageRowHolder)viewHolder).container;
        container.removeAllViews();
        rowViews = new View[columnCount];

        // The holder carries the row width in pixels.
        int rowWidth = viewHolder.getRowWidth();
        // Example: rowWidth 1000, 3 columns, spacing 10 gives (1000 - 20) / 3 = 326, leaving the
        // remaining 2 pixels unused.
        int itemWidth = (rowWidth - (columnCount - 1) * columnSpacing) / columnCount;

        // first, add the item views to the row and set their sizes
        for (int i=0; i<columnCount; i++) {
            CellItem item = items[i];
            View v;
            if (item == null) {
                v = new View(container.getContext());
            } else {
                // Inflating with the container as parent but not attaching gives the view layout
                // params made by the container, as addView does for the placeholder; the cast
                // below expects these to be LinearLayout.LayoutParams.
                v = LayoutInflater.from(container.getContext()).inflate(item.layoutResId, container, false);
            }
            rowViews[i] = v;
            container.addView(v);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)v.getLayoutParams();
            lp.width = itemWidth;

            if (rowHeight == -1) {
                lp.height = itemWidth;
            } else {
                lp.height = rowHeight;
            }

            // Only columns after the first get a left margin, so n columns have n - 1 gaps,
            // matching the width formula above.
            lp.setMargins(i == 0? 0 : columnSpacing, 0, 0, 0);
        }

        // now that everything's got a size, bind the items
        for (int i=0; i<columnCount; i++) {
            CellItem cellItem = items[i];
            // Null slots keep their blank placeholder and are never bound.
            if (cellItem != null) {
                cellItem.bindView(rowViews[i]);
            }
        }

    }

    /**
     * Sets the spacing (in pixels) between two adjacent columns (i.e. there is no spacing before
     * the first column and after the last column)
     */
    public void setColumnSpacing(int columnSpacing) {
        this.columnSpacing = columnSpacing;
    }

    /**
     * Pixel height for every cell; passing -1 returns to square cells.
     */
    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }
}
