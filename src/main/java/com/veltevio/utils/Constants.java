package com.veltevio.utils;

/**
 * Request codes of the activities that CameraManager starts; GYBaseActivity handles their results.
 */
public interface Constants {
    public static final int REQUEST_CODE_PHOTO_ALBUM = 997;
    public static final int REQUEST_CODE_CAMERA = 998;
    public static final int REQUEST_CODE_CROP = 999;
}
