/*
 * Implementations return the outline as a Path for a screen of the given pixel size.
 */
package com.ixneren.photosuite.editor.plugins;

import android.graphics.Path;

/**
 * A shape a tool outlines on the screen with the crawling dashed indicator.
 */
public interface IndicatorShape {
  Path createPath(int screenWidth, int screenHeight);
}
