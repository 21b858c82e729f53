/*
 * Wraps the iFlytek SpeechRecognizer and its RecognizerDialog behind one instance that getInstance
 * creates on its first call. initFromJave must run first: it builds the recognizer, dialog and
 * toast, and stores the Handler that receives results. starListening applies fixed dictation
 * parameters, sets the audio save path and shows the dialog. The dialog listener gathers partial
 * JSON results keyed by their sn field and, on the last one, posts the joined text to the handler
 * as a VOICE_RECONIZE_COMPLETE message. Errors are posted under the same message code, carrying a
 * reason instead of content.
 */
package com.jalvero.hxty.libvoice;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import audio.JoyAudioConfig;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechReconize {
	
	/**
	 * Holds the instance that getInstance creates on its first call and returns on every later
	 * call.
	 */
	static SpeechReconize sr=null;
	
	private SpeechRecognizer mIat;
	Activity mActivity = null;
	private RecognizerDialog mIatDialog = null;
	/**
	 * LinkedHashMap keeps insertion order, so the joined text follows the order in which each sn
	 * first arrived; a repeated sn replaces its earlier text in place.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	private Toast mToast;

	// engine type
	private String mEngineType = "cloud";
	
	String fullPath;
	public String getFullPath()
	{
		return fullPath;
	} 
	
	/**
	 * Assigned in initFromJave; while it is null, results and errors reach only the toast and are
	 * never posted.
	 */
	Handler handler=null;

	public static SpeechReconize getInstance()
	{
		if(sr==null)
			sr=new SpeechReconize();
		return sr;
	}
	
	/**
	 * 初始化监听。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			// 0 表示初始化成功
			if (code != 0) {
				showTip("初始化失败，错误码：" + code);
			}
		}
	};

	/**
	 * 听写UI监听器
	 */
	private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
		// Every partial result is merged into mIatResults, but the joined text is sent only when
		// isLast is true, with an empty strRecReason marking success.
		public void onResult(RecognizerResult results, boolean isLast) {
			String content = printResult(results);
			if (isLast){
				if(handler!=null){
					Bundle b = new Bundle();
					b.putString("strRecReason","");
					b.putString("content",content);
					Message msg = handler.obtainMessage();
					msg.what = JoyAudioConfig.JoyAudioNativeInterface.VOICE_RECONIZE_COMPLETE.ordinal();
					msg.obj = b;
					handler.sendMessage(msg);
					
					// Clearing after the send lets the next session start empty; starListening
					// clears the map again after showing the dialog.
					mIatResults.clear();
				}
			}
		}

		/**
		 * 识别回调错误.
		 */
		public void onError(SpeechError error) {
			String strReason=error.getErrorDescription();
			showTip(strReason+ "(点击继续)");
			if(handler!=null){
				Bundle b = new Bundle();
				// Errors reuse VOICE_RECONIZE_COMPLETE but send no "content", so the receiver must
				// check strRecReason first.
				b.putString("strRecReason",strReason);
				Message msg = handler.obtainMessage();
				msg.what = JoyAudioConfig.JoyAudioNativeInterface.VOICE_RECONIZE_COMPLETE.ordinal();
				msg.obj = b;
				handler.sendMessage(msg);
			}

		}

	};

	public SpeechRecognizer getSpeechRecognizer() {
		return mIat;
	}
	
	/**
	 * Must be called before starListening, stopListening, onDestroy or showTip, because those use
	 * mIat, mIatDialog and mToast without null checks.
	 */
	public void initFromJave(Activity activity,Handler handler) {
		mActivity = activity;
		mIat = SpeechRecognizer.createRecognizer(mActivity, mInitListener);
		mIatDialog = new RecognizerDialog(mActivity, mInitListener);

		mToast = Toast.makeText(mActivity, "", Toast.LENGTH_SHORT);
		this.handler=handler;
	}
	public void onDestroy() {
		mIat.cancel();
		mIat.destroy();
	}
	
	/**
	 * 参数设置
	 */
	void setParam() {
		// 清空参数
		mIat.setParameter("params", null);

		// 设置听写引擎
		mIat.setParameter("engine_type", mEngineType);
		// 设置返回结果格式
		mIat.setParameter("result_type", "json");

		
			// 设置语言
			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", "mandarin");

		// 设置采样率
		mIat.setParameter("sample_rate", "8000");
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", "6000");
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mIat.setParameter("vad_eos", "5000");
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt", "1");
		
		// 设置保存音频格式
		mIat.setParameter("audio_format", "pcm");
	}
	
	/**
	 * setParam resets all parameters by passing null for "params", so the save path has to be set
	 * after it or it would be erased.
	 */
	public void starListening(String fullPath){
		setParam();
		this.fullPath=fullPath;
		// 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		mIat.setParameter("asr_audio_path",
				fullPath);
		
		if (mIatDialog != null) {
			// 显示听写对话框
			mIatDialog.setListener(mRecognizerDialogListener);
			mIatDialog.show();
			mIatDialog.setCanceledOnTouchOutside(false);
			showTip("开始录音");
	

			mIatResults.clear();
		}
	}
	public void stopListening(){
		Log.e("jalvero","讯飞,stopListening");
		mIat.stopListening();
	}
	/**
	 * For example, a chunk with sn "1" and text "你好" followed by one with sn "2" and text "。"
	 * returns "你好。" on the second call.
	 */
	private String printResult(RecognizerResult results) {
		String text = JsonParser.parseIatResult(results.getResultString());

		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If parsing fails, sn stays null and the text is stored under a null key, which
		// LinkedHashMap accepts.
		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}

		return resultBuffer.toString();
	}

	/**
	 * Reuses the one toast made in initFromJave, so each tip replaces the text that is currently
	 * shown.
	 */
	private void showTip(final String str) {
		mToast.setText(str);
		mToast.show();
	}

}
