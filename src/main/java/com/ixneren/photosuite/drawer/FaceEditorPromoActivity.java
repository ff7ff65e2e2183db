/*
 * Fixes the promoted package to FACE_EDITOR's, so the generic promo screen never reads the
 * intent's package extra.
 */
package com.ixneren.photosuite.drawer;

import com.ixneren.common.android.IxnerenAppInfo;

/**
 * The promo screen of the FACE_EDITOR app.
 */
public class FaceEditorPromoActivity extends GenericPromoActivity {
	@Override
	protected String getPromotedPackage() {
		return IxnerenAppInfo.FACE_EDITOR.getPackageName();
	}
}
