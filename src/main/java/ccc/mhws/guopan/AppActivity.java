/*
 * Hands each lifecycle step to ChannelInterface after the base class has run it, except onDestroy,
 * where the channel is told first. The back key goes to the channel's exit flow, and only the
 * answers checked in onBackPressed go on to the user system's gameEnd.
 */
package ccc.mhws.guopan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.veltevio.GYBaseActivity;
import com.veltevio.jni.usersystem.UserSystemManager;
import com.veltevio.utils.LanguageHelper;

import org.json.JSONObject;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IDispatcherCb;

/**
 * The launcher: loads the user system and forwards the lifecycle and the back key to the channel.
 */
public class AppActivity extends GYBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An exception from load is only printed, so onCreate still returns normally and the
        // activity stays open.
        try {
            UserSystemManager.sharedInstance().load(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ChannelInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChannelInterface.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChannelInterface.onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ChannelInterface.onRestart(this);
    }

    @Override
    protected void onDestroy() {
        // The order here is the reverse of the other callbacks, so the channel is told before the
        // base class tears the activity down.
        ChannelInterface.onDestroy(this);
        super.onDestroy();
    }

    /**
     * Code 26: the channel has no exit dialog, so the game shows its own; code 25: the channel's
     * dialog answered, content 32 to quit and 33 to keep playing.
     */
    @Override
    public void onBackPressed() {
        ChannelInterface.exit(this, new IDispatcherCb() {
            @Override
            public void onFinished(int code, JSONObject json) {
                // For example, with code 26 the game builds a dialog from its own localized
                // strings, because the channel shows none.
                if (code == 26) {
                    new AlertDialog.Builder(AppActivity.this)
                            .setTitle(LanguageHelper.getString(R.string.gy_hint))
                            .setMessage(LanguageHelper.getString(R.string.gy_quit))
                            .setPositiveButton(LanguageHelper.getString(R.string.gy_confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirm is the only button, so leaving the dialog by
                                            // the back key or a touch outside it keeps the game
                                            // running.
                                            dialog.dismiss();
                                            UserSystemManager.sharedInstance().getUserSystem().gameEnd();
                                        }
                                    })
                            .create().show();
                } else if (code == 25 && json != null && json.optInt("content") == 32) {
                    // Reached only for code 25 with content 32; content 33 keeps playing. A null
                    // json, a missing content key (optInt gives 0) or any other code also leaves
                    // the game running.
                    UserSystemManager.sharedInstance().getUserSystem().gameEnd();
                }
            }
        });
    }
}
