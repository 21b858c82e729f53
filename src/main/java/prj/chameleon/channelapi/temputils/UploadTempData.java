/*
 * Reports lifecycle step codes (init, login, destroy and exit, with their variants) as an
 * asynchronous HTTP POST that also carries device, channel and game identifiers. sendData takes
 * one of the code constants and drops the report once the current time passes a fixed cutoff.
 */
package prj.chameleon.channelapi.temputils;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.ijunhai.sdk.common.util.DeviceInfo;
import com.ijunhai.sdk.common.util.SdkInfo;

import java.util.Date;

import prj.chameleon.channelapi.ChannelInterface;

public class UploadTempData {
    /**
     * Static, so every sendData call shares this one client.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static String url = "http://api.sdkhost.example/data/convertDebug";

    /**
     * Two-digit codes: the first digit names the step, and the second separates its variants (for
     * example not initialized 0, initialized 1; login success 0, failure 1).
     */
    public static final String INIT = "10";
    public static final String NO_INIT_LOGIN = "20";
    public static final String INIT_LOGIN = "21";
    public static final String LOGIN_SUCCESS = "30";
    public static final String LOGIN_FAIL = "31";
    public static final String NOT_INIT_DESTROY = "40";
    public static final String INIT_DESTROY = "41";
    public static final String NOT_INIT_EXIT = "50";
    public static final String INIT_EXIT = "51";

    public static void sendData(Context context, String code){
        Log.d("UploadTempData", "UploadTempData sendData, code= "+code);
        Date date = new Date();
        // only reports before 2016-05-01
        if(date.after(new Date(116, 4, 1, 0, 0))){
            Log.d("UploadTempData", "after...........");
            return;
        }else{
            Log.d("UploadTempData", "before...........");
        }
        RequestParams paramsPost = new RequestParams();
        paramsPost.put("device_id", DeviceInfo.getInstance(context).getDeviceUUID());
        paramsPost.put("code", code);
        paramsPost.put("channel_id", ChannelInterface.getChannelID());
        paramsPost.put("game_id", SdkInfo.getInstance().getGameId());

        // The post is asynchronous, so sendData returns before the server replies, and the handler
        // overrides nothing.
        client.post(url, paramsPost, new JsonHttpResponseHandler() {
        });
    }


}
