/*
 * startUpdate checks the address and storage on the UI thread, shows a progress dialog and starts
 * a worker thread. The worker connects, streams the body into a file and posts progress back. It
 * then ends with fail, which dismisses the dialog and shows a toast, or by opening the saved file
 * with the package installer. mActivity and mDialog are shared by both threads; the dialog is made
 * before the worker starts, so every later post finds it.
 */
package com.veltevio.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.veltevio.utils.LanguageHelper;
import com.veltevio.utils.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/**
 * Downloads the new package from the address the game gives into the app's external files folder
 * and hands it to the package installer.
 */
public class UpdateManager {
    private static UpdateManager sInstance = null;

    /**
     * Replaced on every getInstance call, so the UI posts and toasts use the activity that asked
     * last.
     */
    private Activity mActivity;
    /**
     * Set by startUpdate and dismissed either by fail or by the install step.
     */
    private ProgressDialog mDialog;

    private UpdateManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Keeps one UpdateManager, which works with the activity of the latest call.
     */
    public static UpdateManager getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new UpdateManager(activity);
        }
        // Reassigned even when the instance already exists.
        sInstance.mActivity = activity;
        return sInstance;
    }

    /**
     * Looks the resource up by name, then takes its localized text, so the names passed to fail
     * must exist as string resources.
     */
    private String getString(String name) {
        return LanguageHelper.getString(ResourceUtils.getStringId(mActivity, name));
    }

    /**
     * Refuses an address that does not name an .apk, otherwise shows the progress dialog and
     * downloads on a worker thread.
     */
    public void startUpdate(final String address) {
        // The toasts and the dialog are created here on the UI thread, whichever thread calls
        // startUpdate.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String path = Uri.parse(address).getPath();
                if (path == null || !path.toLowerCase(Locale.US).endsWith(".apk")) {
                    Toast.makeText(mActivity, getString("gy_update_no_apk"), Toast.LENGTH_LONG).show();
                    return;
                }
                // Returns null when external storage is not available, so the update stops before
                // any dialog is shown.
                final File dir = mActivity.getExternalFilesDir(null);
                if (dir == null) {
                    Toast.makeText(mActivity, getString("gy_no_storage"), Toast.LENGTH_LONG).show();
                    return;
                }

                mDialog = new ProgressDialog(mActivity);
                mDialog.setTitle(getString("gy_update_title"));
                mDialog.setMessage(getString("gy_update_msg"));
                mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Not cancelable, so the dialog stays up until fail or the install step dismisses
                // it.
                mDialog.setCancelable(false);
                mDialog.show();

                // The network and file work runs here, off the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                        download(address, dir);
                    }
                }.start();
            }
        });
    }

    /**
     * Runs on the worker thread; each error ends the update with the toast of the string that
     * names it.
     */
    private void download(String address, File dir) {
        HttpURLConnection connection;
        try {
            URLConnection urlConnection = new URL(address).openConnection();
            // A non-HTTP scheme such as file: opens another kind of connection and is reported as
            // an address error.
            if (!(urlConnection instanceof HttpURLConnection)) {
                fail("gy_update_url_error");
                return;
            }
            connection = (HttpURLConnection) urlConnection;
            // getResponseCode makes the request, so a connection failure shows up as the
            // IOException below.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                fail("gy_update_connect_failed");
                return;
            }
        } catch (MalformedURLException e) {
            fail("gy_update_url_error");
            return;
        } catch (IOException e) {
            fail("gy_update_connect_failed");
            return;
        }

        // The file is named after the last segment of the URL's path, e.g. /pkg/game.apk gives
        // game.apk; an existing file of that name is overwritten.
        final File file = new File(dir, new File(connection.getURL().getPath()).getName());
        OutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            // The finally block further down is not reached from here, so the connection is closed
            // by hand.
            connection.disconnect();
            fail("gy_update_create_file_error");
            return;
        }

        // Is -1 when the server sends no length; the percentage then stays 0 for the whole
        // download.
        int length = connection.getContentLength();
        try {
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            long total = 0;
            int shown = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                total += count;
                // 进度按百分比显示, only posted when it changes
                final int percent = length > 0 ? (int) (total * 100 / length) : 0;
                // total is a long, so total * 100 cannot overflow. For example, 5,000,000 of
                // 20,000,000 bytes gives 25, and a post is made only when the value changes, so
                // there are at most about 100 posts.
                if (percent != shown) {
                    shown = percent;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.setProgress(percent);
                        }
                    });
                }
            }
            in.close();
        } catch (IOException e) {
            // The finally block still closes the connection and the file before this return
            // completes.
            fail("gy_update_download_error");
            return;
        } finally {
            connection.disconnect();
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Runs only after the finally block has closed the file, so the installer sees it
        // complete.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                // The installer is started with this flag as a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
            }
        });
    }

    private void fail(final String name) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // fail is only reached from download, after startUpdate has created the dialog.
                mDialog.dismiss();
                Toast.makeText(mActivity, getString(name), Toast.LENGTH_LONG).show();
            }
        });
    }
}
