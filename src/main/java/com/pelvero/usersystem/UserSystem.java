/*
 * Bridges the game's user-system calls to the channel SDK. initSDK starts SDK initialization,
 * login and logout open the channel's account flows, extraAPI reports role data or forwards a
 * login check, and purchase starts a payment. mInitStep tracks initialization: initJunhaiSDK sets
 * it to 2 while running, and its callback sets 3 on success or 1 on failure. login depends on that
 * state, retrying init after a failure and refusing while an attempt is running. Results go back
 * to the native side through UserSystemCallback, and a failed init ends in a dialog that closes
 * the activity and kills the process.
 */
package com.pelvero.usersystem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.veltevio.jni.usersystem.UserSystemBase;
import com.veltevio.jni.usersystem.UserSystemCallback;
import com.veltevio.jni.usersystem.UserSystemConfig;
import com.veltevio.jni.usersystem.UserSystemManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.exception.JunhaiRuntimeException;

public class UserSystem extends UserSystemBase {

	private int mInitStep = 0; // 0:未初始化; 1:代表初始化失败，2:初始化中，3:代表初始化成功

	@Override
	public void login() {
		super.login();

		// While an init is in flight, only a toast is shown and the login request is dropped, not
		// queued.
		if (mInitStep == 2) {
			Toast.makeText(mActivity, "正在初始化中...", Toast.LENGTH_LONG).show();
			return ;
		} else if (mInitStep == 1) {
			// 初始化动作
			initJunhaiSDK(new InitCallback() {
				@Override
				public void onSuccess() {
					LogUtil.getInstance().showLog("再次初始化成功，自动调用登陆接口");
					UserSystemManager.login();
				}

				@Override
				public void onFailed() {
					// runOnUiThread moves dialog creation onto the activity's UI thread, whichever
					// thread delivered the callback.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
							builder.setTitle("提示");
							builder.setMessage("初始化失败，请退出游戏再次尝试。");
							builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
									if (!mActivity.isFinishing()) {
										mActivity.finish();
									}
									// The process is killed even when the activity is already
									// finishing, so the app exits fully.
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							});
							builder.create().show();
						}
					});
				}
			});
			return ;
		}
		// Reached when mInitStep is 0 or 3, since only states 1 and 2 return early above.
		try {
			LogoutListener listener = LogoutListener.getInstance();
			// The listener is a singleton shared across calls, so it is given the current activity
			// before each login.
			listener.init(mActivity);
			LogUtil.getInstance().showLog("调用sdk登陆接口");
			ChannelInterface.login(mActivity, LoginListener.getInstance(), listener);
		} catch (JunhaiRuntimeException e) {
			// junhaiException handle
			LogUtil.getInstance().showLog("这不科学啊，初始化成功了怎么还跑到这边..,君海的同学该面壁啦!!");
			// The exception is logged and, if LogUtil has an activity, toasted; this path sends no
			// login result to the game.
			LogUtil.getInstance().showJunhaiException(e);
		}
	}
	
	@Override
	public String getRealAgent() {
		// The agent reported to the game is the channel ID from the SDK.
		return ChannelInterface.getChannelID();
	}
	
	@Override
	public void logout() {
		final LogUtil util = LogUtil.getInstance();
		try {
			util.showLog("logout from lua!");
			//只有支持切账号才调用switchAccount
			if (ChannelInterface.isSupportSwitchAccount()) {
				util.showLog("渠道支持切账号");
				ChannelInterface.switchAccount(mActivity, new IDispatcherCb() {
					@Override
					public void onFinished(int code, JSONObject jsonObject) {
						util.showLog("切换结果code=" + code + ", json=" + jsonObject);
						// Only result code 0 is reported back; any other code is just logged and
						// the game hears nothing.
						if (code == 0) {
							JSONObject js = new JSONObject();
							try {
								// The game sees this as an extra-API event of type logoutCallback,
								// not as kActionLogout.
								js.put("type", "logoutCallback");
								UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, UserSystemConfig.USStatusCode.kStatusSuccess, js.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						else {
							util.showLog("switch account failed!");
						}
					}
				});
			} else {
				//立即登出
				util.showLog("is not SupportSwitchAccount");
				// Here the result code is ignored: the game always gets logoutCallback with
				// success status.
				ChannelInterface.logout(mActivity, new IDispatcherCb() {
					@Override
					public void onFinished(int code, JSONObject json) {
						JSONObject js = new JSONObject();
						try {
							js.put("type", "logoutCallback");
							UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionExtraApi, UserSystemConfig.USStatusCode.kStatusSuccess, js.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (JunhaiRuntimeException e) {
			LogUtil.getInstance().showJunhaiException(e);
		}
	}

	@Override
	public void initSDK() {
		// LogUtil gets the activity first so that later SDK exceptions can show a toast.
		LogUtil.getInstance().init(mActivity);
		LogUtil.getInstance().showLog("initSDK");
		// initJunhaiSDK overwrites this with 2 right away; later values come from the init
		// callback.
		mInitStep = 1;
		// Success does nothing here; login reads mInitStep to decide what to do.
		initJunhaiSDK(new InitCallback() {
			@Override
			public void onSuccess() {
			}
			@Override
			public void onFailed() {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
						builder.setTitle("提示");
						builder.setMessage("初始化失败，请退出游戏再次尝试。");
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
								if (!mActivity.isFinishing()) {
									mActivity.finish();
								}
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						});
						builder.create().show();
					}
				});
			}
			});

        // onCreate runs right after init is started, without waiting for its callback.
        ChannelInterface.onCreate(mActivity);
	}

	@Override
	public void openUserCenter() {
		// 没有用户中心
		return ;
	}

	@Override
	public boolean hasUserCenter() {
		// 没有用户中心
		return false;
	}

	@Override
	public void extraAPI(int actionCode, String jsonString) {
		LogUtil.getInstance().showLog(String.format("flag: %d", actionCode));
		switch (actionCode) {
		// The three role events share one parse-and-upload path and differ only in the action
		// number sent.
		case ConstantDefines.SDK_RECORD_CREATE_ROLE://创建角色
		case ConstantDefines.SDK_RECORD_ENTER_SERVER://进入服务器
		case ConstantDefines.SDK_RECORD_LEVEL_UPDATE: {//升级
			try {
				// A missing key throws JSONException, which skips the upload and only prints a
				// stack trace.
				JSONObject jsonObj = new JSONObject(jsonString);
				String	uServerId		= jsonObj.getString("uServerId");//服务器ID
				String	serverName		= jsonObj.getString("serverName");//服务器名
				String	roleId			= jsonObj.getString("roleId");	  //角色ID
				String	roleName		= jsonObj.getString("roleName");  //角色名
				String	roleLevel		= jsonObj.getString("roleLevel"); //角色等级
				String  roleCreateTime  = jsonObj.getString("roleCreateTime"); //角色创建时间
    		    String  serverTime 		= jsonObj.getString("serverTime");		// 服务器时间
				HashMap<String, Object> datas = new HashMap<String, Object>();
				// Mapping: 100 (create role) sends 2, 101 (enter server) sends 1, and 102 (level
				// up) sends 3. The default cannot be reached, because only these codes enter this
				// block.
				int action = 2;
				switch (actionCode) {
				case ConstantDefines.SDK_RECORD_CREATE_ROLE:
					action = 2;
					break;
				case ConstantDefines.SDK_RECORD_ENTER_SERVER:
					action = 1;
					break;
				case ConstantDefines.SDK_RECORD_LEVEL_UPDATE:
					action = 3;
					break;
				default:
					action = 2;
					break;
				}
				datas.put("action", action);
				datas.put("serverID", uServerId);
				datas.put("serverName", serverName);
				datas.put("roleID", roleId);
				datas.put("roleName", roleName);
				datas.put("roleLevel", roleLevel);
				// vipLevel, balance and partyName are sent as fixed values, not read from the
				// JSON.
				datas.put("vipLevel", 1);
				datas.put("balance", 100);
				datas.put("partyName", "unknown");
				// Both times must be decimal integer strings, such as "12345", for Long.parseLong;
				// otherwise it throws NumberFormatException, which neither catch here handles.
				datas.put("role_create_time", Long.parseLong(roleCreateTime));
				datas.put("role_update_time", Long.parseLong(serverTime));

				LogUtil.getInstance().showLog(String.format("name: %s flag: %d roleCreateTime: %s serverTime: %s", roleName, actionCode, roleCreateTime, serverTime));

				try {
					ChannelInterface.uploadUserData(mActivity, datas);
				} catch (JunhaiRuntimeException e) {
					LogUtil.getInstance().showJunhaiException(e);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        break;
		}
		// jsonString is passed to the SDK unparsed as the login response.
		case ConstantDefines.SDK_LOGIN_VERIFICATION: {
			// Verify login token
			LogUtil.getInstance().showLog("登陆验证");
			try {
				ChannelInterface.onLoginRsp(jsonString);
			} catch (JunhaiRuntimeException e) {
				LogUtil.getInstance().showJunhaiException(e);
			}
		}
		// Any other code, including SDK_RECORD_PAY, is only logged by the format call at the top.
		break;

		}
	}

	// 补充支持的支付类型
	@Override
	public UserSystemConfig.USPayType[] getSupportPayType() {
		// Returns null, not an empty array.
		return null;
	}

	@Override
	public void purchase(String productInfo, int payType) {
		// A null productInfo is logged, and the method returns without starting a payment.
		if (productInfo == null) {
			LogUtil.getInstance().showLog("productInfo expected!");
			return ;
		}
		try {
			JSONObject jobj = new JSONObject(productInfo);
			String roleId = jobj.getString("roleId");//角色ID
			String roleName = jobj.getString("roleName");//角色名
			String serverId = jobj.getString("serverId");//服务器ID
			String orderId = jobj.getString("orderId");//订单号
			String productId = jobj.getString("productId");//商品ID
			String productName = jobj.getString("productName");//商品名
			String productDesc = jobj.getString("productDesc");//商品描述
			// The JSON amount is multiplied by 100, so a payMoney of 6 is sent to the SDK as 600.
			int payMoney = 100 * jobj.getInt("payMoney");//消费金额
			int productCount = jobj.getInt("productCount");//商品个数
			String notifyURL = jobj.getString("notifyURL");//回调地址
			// In debug mode the amount is forced to 10, whatever the product price.
			if(isDebugMode) payMoney = 10;
			LogD(String.format("支付参数: %s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n%s\n", orderId, roleId, roleName, serverId, productName, productId, productDesc, payMoney, notifyURL));

			try {
				// Payment results arrive at PayListener, not through a return value here.
				ChannelInterface.buy(mActivity, orderId, roleId, roleName, serverId,
						productName, productId, productDesc, productCount, payMoney, notifyURL,
						PayListener.getInstance());
			} catch (JunhaiRuntimeException e) {
				// junhaiException handle
				LogUtil.getInstance().showJunhaiException(e);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initJunhaiSDK(InitCallback cb){
		// Set before ChannelInterface.init so that a login arriving during initialization sees
		// state 2.
		mInitStep = 2;
		ChannelInterface.init(mActivity, true, new IDispatcherCb() {
			@Override
			public void onFinished(int code, JSONObject json) {
				LogUtil util = LogUtil.getInstance();
				util.showLog("init retCode:" + code);
				util.showLog("init json: " + json);
				util.showLog("init, channel_id: " + ChannelInterface.getChannelID());
				
				// Code 0 is the only success value; every other code counts as failure and lets
				// login retry.
				if (code == 0) {
					mInitStep = 3;
					util.showLog("独代sdk初始化成功!");
					// cb may be null, in which case only mInitStep and the log change.
					if (cb != null) {
						cb.onSuccess();
					}
				}
				else {
					mInitStep = 1;
					util.showLog("独代sdk初始化失败!");
					// The toast is posted to the UI thread, and cb.onFailed then runs on the
					// callback's own thread.
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mActivity, "初始化失败!", Toast.LENGTH_LONG).show();
						}
					});
					if (cb != null) {
						cb.onFailed();
					}
				}
			}
		});
	}
}
