/*
 * Distinct request codes, 100 through 105, for the marking, uploading and labelling screens and
 * for the avatar camera, album and crop steps.
 */
package com.quariria.show.core.common;

public interface RequestCode {
	
	public static final int REQ_MAIN_TO_MARK = 100;
	public static final int REQ_UPLOAD_TO_MARK = 101;
	public static final int REQ_REGISTER_AVATAR_CAMEAR = 102;
	public static final int REQ_REGISTER_AVATAR_ALBUM = 103;
	public static final int REQ_REGISTER_AVATAR_CROP = 104;
	public static final int REQ_UPLOAD_TO_LABEL = 105;
	
}
