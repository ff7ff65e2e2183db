/*
 * Fixes the promoted package to COLLAGE_MAKER's, so the generic promo screen never reads the
 * intent's package extra.
 */
package com.ixneren.photosuite.drawer;

import com.ixneren.common.android.IxnerenAppInfo;

/**
 * The promo screen of the COLLAGE_MAKER app.
 */
public class PhotoCollageMakerPromoActivity extends GenericPromoActivity {
	@Override
	protected String getPromotedPackage() {
		return IxnerenAppInfo.COLLAGE_MAKER.getPackageName();
	}
}
