/*
 * Fixes the promoted package to FACE_CHANGER2's, so the generic promo screen never reads the
 * intent's package extra.
 */
package com.ixneren.photosuite.drawer;

import com.ixneren.common.android.IxnerenAppInfo;

/**
 * The promo screen of the FACE_CHANGER2 app.
 */
public class FaceChanger2PromoActivity extends GenericPromoActivity {
	@Override
	protected String getPromotedPackage() {
		return IxnerenAppInfo.FACE_CHANGER2.getPackageName();
	}
}
