/*
 * Checks CameraManager's photo flows through AppActivity's activity results: a camera shot is
 * scaled and reported, an album pick is sent to a crop activity and then reported, and canceled
 * results show a toast. ShadowCameraManager records each path passed to nativeCapturedNotify in
 * place of the native call, and MediaProvider is registered under the MediaStore authority before
 * the activity is built. No camera exists in the test, so the capture test writes the photo file
 * itself before it answers the camera intent.
 */
package com.veltevio.jni.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import ccc.mhws.guopan.AppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraManagerTest.ShadowCameraManager.class)
public class CameraManagerTest {
    /**
     * Robolectric swaps in this class's nativeCapturedNotify, so the test reads the notified paths
     * from sPaths.
     */
    @Implements(CameraManager.class)
    public static class ShadowCameraManager {
        /**
         * Static and shared by all tests, so setUp clears it before each one.
         */
        static final List<String> sPaths = new ArrayList<String>();

        @Implementation
        protected static void nativeCapturedNotify(String path) {
            sPaths.add(path);
        }
    }

    /** Stands in for the media provider that Intent asks to scan the camera's file Uri (targetSdk < 30). */
    public static class MediaProvider extends ContentProvider {
        /**
         * Ignores method and answers every call with the file Uri of the path in arg, under
         * EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        /**
         * The other provider operations do nothing and return null or 0.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private AppActivity activity;

    @Before
    public void setUp() {
        ShadowCameraManager.sPaths.clear();
        // Registered before the activity is built so it is in place for the whole test.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles through CropThread's 1 s wait (at most 5 s) until done. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 100 polls of 50 ms give at most 5 s; it returns quietly on timeout and the following
        // assertions catch the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    @Test
    public void cameraShotIsScaledAndNotified() throws Exception {
        // Writes a 1600x1200 JPEG at quality 90 to the capture file as if the camera had saved it
        // there.
        FileOutputStream out = new FileOutputStream(CameraManager.getCaptureFile());
        Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

        CameraManager.openCamera();
        // The camera intent's EXTRA_OUTPUT must point at the capture file that was just written.
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(CameraManager.getCaptureFile()),
                camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Null data is enough because the photo is read from the capture file, not from the
        // result.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        await(() -> !ShadowCameraManager.sPaths.isEmpty());

        String path = CameraManager.getOutputFile().getPath();
        // Exactly one notification, carrying the output path.
        assertEquals(List.of(path), ShadowCameraManager.sPaths);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the dimensions, not the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        assertEquals(CameraManager.OUTPUT_SIZE, options.outWidth);
        // The 1600x1200 input is 4:3, so a width of OUTPUT_SIZE gives a height of OUTPUT_SIZE*3/4
        // under integer division.
        assertEquals(CameraManager.OUTPUT_SIZE * 3 / 4, options.outHeight);
    }

    @Test
    public void albumPickIsCroppedThenNotified() throws Exception {
        CameraManager.openPhotoAlbum();
        IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        // Any content Uri will do; the crop intent must pass it through unchanged as its data.
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // A one-element array lets the lambda keep the intent it found.
        IntentForResult[] crop = new IntentForResult[1];
        // The crop activity starts only after CropThread's wait, so it is polled for rather than
        // read at once.
        await(() -> (crop[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals("com.android.camera.action.CROP", crop[0].intent.getAction());
        assertEquals(picked, crop[0].intent.getData());
        assertEquals(Uri.fromFile(CameraManager.getOutputFile()),
                crop[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        shadowOf(activity).receiveResult(crop[0].intent, Activity.RESULT_OK, null);
        // After the crop returns OK a single idle is enough for the notification.
        idle();
        assertEquals(List.of(CameraManager.getOutputFile().getPath()),
                ShadowCameraManager.sPaths);
    }

    @Test
    public void failedPickOrShotToastsWithCode() {
        // 997 is answered with the album-pick failure toast and 998 with the camera-shot one;
        // RESULT_CANCELED is 0, matching the (0) in both expected texts.
        shadowOf(activity).callOnActivityResult(997, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("选择图片失败(0)", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).callOnActivityResult(998, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("拍照失败(0)", ShadowToast.getTextOfLatestToast());
    }
}
