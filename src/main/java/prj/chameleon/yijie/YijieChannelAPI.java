/*
 * Adapts the SFOnlineHelper SDK to the single-SDK channel API. Lifecycle calls are forwarded to
 * the SDK, and its init, login, payment and exit callbacks are turned into numeric IDispatcherCb
 * result codes. The class registers itself as the login listener only after init succeeds. The
 * listener methods answer whichever callback the last login call saved. logout stores its callback
 * so that onLogout can tell a requested logout from one the SDK starts itself. mIsLogout lets the
 * next login call skip a fresh SDK login after onLoginSuccess has detected an account switch.
 */
package prj.chameleon.yijie;

import android.app.Activity;
import android.util.Base64;

import com.ijunhai.sdk.common.util.Log;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineInitListener;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.IAccountActionListener;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.JsonMaker;
import prj.chameleon.channelapi.SingleSDKChannelAPI;
import prj.chameleon.channelapi.UserInfo;

public class YijieChannelAPI extends SingleSDKChannelAPI.SingleSDK implements SFOnlineLoginListener {
	/**
	 * loginCb is replaced on every login call. logoutCb is non-null only between logout and the
	 * onLogout that answers it.
	 */
	private IDispatcherCb loginCb, logoutCb;
	/**
	 * Set by onLoginSuccess on an account switch and cleared by the next login call.
	 */
	private boolean mIsLogout;

	@Override
	public void init(final Activity activity, boolean isLandscape, final IDispatcherCb cb) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

			}
		});
		Log.d("yijie init");
		// Code 0 means success and 4 means failure; any type other than success or fail leaves cb
		// unanswered.
		SFOnlineHelper.onCreate(activity, new SFOnlineInitListener() {
			@Override
			public void onResponse(String type, String message) {
				if (type.equalsIgnoreCase("success")) {
					Log.d("yijie init success");
					cb.onFinished(0, null);

					// Registered only on success, so this object receives login results once init
					// has succeeded.
					SFOnlineHelper.setLoginListener(activity, YijieChannelAPI.this);
				} else if(type.equalsIgnoreCase("fail")) {
					Log.d("yijie init fail,the error msg is " + message);
					cb.onFinished(4, null);
				}
			}
		});
	}

	@Override
	public void initCfg() {
		super.initCfg();
		// RATE is later parsed to an int in charge; productName is only logged in buy.
		JSONObject jsonObject = getConfigJson();
		config.rate = jsonObject.optString("RATE");
		config.productName = jsonObject.optString("PRODUCT_NAME");
	}

	@Override
	public void login(Activity activity, IDispatcherCb cb, IAccountActionListener lis) {
		Log.d("yijie login");
		// loginCb is saved after the superclass call so onLoginSuccess or onLoginFailed can answer
		// it.
		super.login(activity, cb, lis);
		this.loginCb = cb;
		// After an account switch only the flag is cleared, and SFOnlineHelper.login is not
		// called.
		if (mIsLogout){
			mIsLogout = false;
		}else {
			SFOnlineHelper.login(activity, "Login");
		}
	}

	@Override
	public void logout(Activity activity, IDispatcherCb logoutCb) {
		Log.d("yijie logout");
		// Cleared once onLogout answers it, so a later logout from the SDK goes to the account
		// listener.
		this.logoutCb = logoutCb;
		SFOnlineHelper.logout(activity, "LoginOut");
	}

	@Override
	public void charge(Activity activity, String productName, String productPrice, String uid,
					   String productExternalID, String productCount, String productID, int payDialogStyle,
					   int payScreenOrientation, boolean mDebug, String payCode, final IDispatcherCb cb) {
		Log.d("yijie charge");
		// Success answers 0 and failure 11; onOderNo only logs the order number without answering
		// cb.
		SFOnlineHelper.charge(activity, productCount, Integer.parseInt(config.rate), 1, productName, payCode, new SFOnlinePayResultListener() {
			@Override
			public void onSuccess(String s) {
				Log.d("yijie charge success," + s);
				cb.onFinished(0, null);
			}

			@Override
			public void onFailed(String s) {
				Log.d("yijie charge fail," + s);
				cb.onFinished(11, null);
			}

			@Override
			public void onOderNo(String s) {
				Log.d("yijie charge onOderNo : " + s);
			}
		});
	}

	@Override
	public void buy(Activity activity, String orderId, String roleId,
					String roleName, String serverId, String productName,
					String productId, String productDesc, int productCount,
					int payMoney, String notifyURL,
					final IDispatcherCb cb) {
		Log.d("yijie buy,productName = " + config.productName);
		// payMoney, orderId and notifyURL are passed with a fixed 1; results map as in charge, 0
		// for success and 11 for failure.
		SFOnlineHelper.pay(activity, payMoney, productName, 1, orderId, notifyURL, new SFOnlinePayResultListener() {
			@Override
			public void onSuccess(String s) {
				Log.d("yijie buy success," + s);
				cb.onFinished(0, null);
			}

			@Override
			public void onFailed(String s) {
				Log.d("yijie buy fail," + s);
				cb.onFinished(11, null);
			}

			@Override
			public void onOderNo(String s) {
				Log.d("yijie buy onOderNo : " + s);
			}
		});
	}

	@Override
	public void onDestroy(Activity activity) {
		// Each lifecycle hook runs the superclass first, then forwards the same activity to the
		// SDK.
		super.onDestroy(activity);
		SFOnlineHelper.onDestroy(activity);
	}

	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		SFOnlineHelper.onPause(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		super.onRestart(activity);
		SFOnlineHelper.onRestart(activity);
	}

	@Override
	public void onResume(Activity activity, IDispatcherCb cb) {
		super.onResume(activity, cb);
		SFOnlineHelper.onResume(activity);
	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
		SFOnlineHelper.onStop(activity);
	}

	@Override
	public void uploadUserData(Activity activity, JSONObject jsonObject) {
		super.uploadUserData(activity, jsonObject);
		// optString returns an empty string for a missing key, so every field is still sent when
		// the caller omits it.
		String serverId = jsonObject.optString("serverID");
		String serverName = jsonObject.optString("serverName");
		String roleid = jsonObject.optString("roleID");
		String roleName = jsonObject.optString("roleName");
		String roleLevel = jsonObject.optString("roleLevel");
		String balance = jsonObject.optString("balance");
		String partyName = jsonObject.optString("partyName");
		String role_create_time = jsonObject.optString("role_create_time");
		String role_update_time = jsonObject.optString("role_update_time");
		String vipLevel = jsonObject.optString("vipLevel");

		// Renames fields to the SDK's names: for example serverID becomes zoneId, vipLevel becomes
		// vip and role_update_time becomes roleLevelMTime.
		JSONObject obj = new JSONObject();
		try {
			obj.put("roleId", roleid);
			obj.put("roleName", roleName);
			obj.put("roleLevel", roleLevel);
			obj.put("zoneId", serverId);
			obj.put("zoneName", serverName);
			obj.put("balance", balance);
			obj.put("vip", vipLevel);
			obj.put("partyName", partyName);
			obj.put("roleCTime", role_create_time);
			obj.put("roleLevelMTime", role_update_time);
		} catch (JSONException e) {
			// A put failure is only printed, and the partly filled object is still sent below.
			e.printStackTrace();
		}
		// A missing action reads as 0 and falls to default, so nothing is sent. Action 2, for
		// example, sends the object under createrole.
		int action = jsonObject.optInt("action");
		switch (action) {
			case 1://enterServer
				Log.d("yijie enterServer");
				// Only entering a server also sets role data on the SDK, before the event is sent.
				SFOnlineHelper.setRoleData(activity, roleid, roleName, roleLevel, serverId,
						serverName);
				SFOnlineHelper.setData(activity, "enterServer", obj.toString());
				break;
			case 2://createrole
				Log.d("yijie createrole");
				SFOnlineHelper.setData(activity, "createrole", obj.toString());
				break;
			case 3://levelup
				Log.d("yijie levelup");
				SFOnlineHelper.setData(activity, "levelup", obj.toString());
				break;
			default:
				break;
		}
	}

	@Override
	public void exit(Activity activity, final IDispatcherCb cb) {
		// Code 25 carries the user's choice, with content 32 for quitting and 33 for continuing;
		// code 26 answers onNoExiterProvide with no data.
		SFOnlineHelper.exit(activity, new SFOnlineExitListener() {
			@Override
			public void onSDKExit(boolean isExit) {
				try{
					JSONObject obj = new JSONObject();
					if(isExit){
						obj.put("msg", "退出游戏");
						obj.put("content", 32);
					}else {
						obj.put("msg", "继续游戏");
						obj.put("content", 33);
					}
					obj.put("extra", "");
					cb.onFinished(25, obj);
				}catch (Exception e){}
			}

			@Override
			public void onNoExiterProvide() {
				cb.onFinished(26, null);
			}
		});
	}

	@Override
	public void onLoginSuccess(SFOnlineUser sfOnlineUser, Object o) {
		Log.d("yijie onLoginSuccess");
		// a different account than the previous one means the old one was logged out
		if (userInfo != null && userInfo.uid != null && !userInfo.uid.equals(sfOnlineUser.getChannelUserId())){
			accountActionListener.onAccountLogout();
			mIsLogout = true;
			try {
				// Blocks the calling thread for 300 ms between the logout notice and the new login
				// result.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		userInfo = new UserInfo();
		// Concatenating with an empty string stores a null id as the text null.
		userInfo.uid = "" + sfOnlineUser.getChannelUserId();
		userInfo.name = sfOnlineUser.getUserName();
		// Braces and hyphens are removed, so {ab-12} becomes ab12.
		String channelId = sfOnlineUser.getChannelId().replace("{", "").replace("-", "").replace("}", "");
		String productId = sfOnlineUser.getProductCode().replace("{", "").replace("-", "")
				.replace("}", "");
		String token = sfOnlineUser.getToken();
		// The token is replaced by a placeholder in the log.
		Log.d("session = " + channelId + "#" + productId + "#<token>");
		// The session is channelId#productId#token, Base64-encoded URL-safe without line breaks.
		userInfo.sessionID = Base64.encodeToString((channelId + "#" + productId + "#" + token).getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
		Log.d("userInfo = " + userInfo);
		JSONObject cpResponse = JsonMaker.makeLoginResponse(userInfo.uid,
				userInfo.name, userInfo.sessionID, mChannelId, false, "");
		// Answers the callback saved by the most recent login call, including after an account
		// switch.
		loginCb.onFinished(0, cpResponse);
	}

	@Override
	public void onLoginFailed(String s, Object o) {
		Log.d("yijie onLoginFailed, s = " + s + " o = " + o);
		// Failure uses code 4, the same code as an init failure.
		loginCb.onFinished(4, null);
	}

	@Override
	public void onLogout(Object o) {
		Log.d("yijie onLogout, " + o);
		// A pending logoutCb means the logout was requested, so it gets 22 once and is cleared.
		// Otherwise the account listener is told.
		if (logoutCb != null) {
			logoutCb.onFinished(22, null);
			logoutCb = null;
		} else
			accountActionListener.onAccountLogout();

	}
}
