package com.veltevio.jni.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.veltevio.GYBaseActivity;
import com.veltevio.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Starts the photo album and the camera for the native side, crops or scales the picture to a
 * square output image and hands its path back on the GL thread.
 */
public class CameraManager implements Constants {
    /** Side in pixels of the output image. */
    public static final int OUTPUT_SIZE = 256;

    private static final String CAPTURE_FILE_NAME = "capture.jpg";
    private static final String OUTPUT_FILE_NAME = "output.jpg";

    private static Activity sActivity = null;

    static native void nativeCapturedNotify(String path);

    public static void initFromJava(Activity activity) {
        sActivity = activity;
    }

    /**
     * The file the camera writes its shot into.
     */
    public static File getCaptureFile() {
        return new File(sActivity.getExternalFilesDir(null), CAPTURE_FILE_NAME);
    }

    /**
     * The cropped or scaled image the native side gets.
     */
    public static File getOutputFile() {
        return new File(sActivity.getExternalFilesDir(null), OUTPUT_FILE_NAME);
    }

    /**
     * Called by the native side (GL thread); the result comes back as request 997.
     */
    public static void openPhotoAlbum() {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                sActivity.startActivityForResult(intent, REQUEST_CODE_PHOTO_ALBUM);
            }
        });
    }

    /**
     * Called by the native side (GL thread); the shot is written to the capture file and the result
     * comes back as request 998.
     */
    public static void openCamera() {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCaptureFile()));
                sActivity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
            }
        });
    }

    /**
     * An album Uri goes to the system crop activity (result 999); null, a camera shot, is scaled down
     * from the capture file to fit OUTPUT_SIZE and then afterResize is called.
     */
    public static void resizeOrCrop(Uri uri) {
        if (uri != null) {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", OUTPUT_SIZE);
            intent.putExtra("outputY", OUTPUT_SIZE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getOutputFile()));
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            sActivity.startActivityForResult(intent, REQUEST_CODE_CROP);
            return;
        }

        String capturePath = getCaptureFile().getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(capturePath, options);
        // 先按2的幂缩小解码, then scale to fit exactly
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= OUTPUT_SIZE
                && options.outHeight / (sampleSize * 2) >= OUTPUT_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(capturePath, options);
        float scale = Math.min(1f, (float) OUTPUT_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        try {
            FileOutputStream out = new FileOutputStream(getOutputFile());
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        ((GYBaseActivity) sActivity).afterResize();
    }

    /**
     * Hands the output image's path to the native side on the GL thread.
     */
    public static void capturedNotify() {
        final String path = getOutputFile().getPath();
        Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeCapturedNotify(path);
            }
        });
    }
}
