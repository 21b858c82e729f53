package audio;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Uploads and downloads voice files over HTTP, each request on its own thread, and reports the HTTP
 * status to the callback given to init (-1 when the request itself failed).
 */
public class HttpProcessor {
	
	// log前缀
	private static String TAG = "cocos2d-x debug(java)";
	private static HttpProcessor sInstance = null;
	
	// 传送结果回调
	private ProcessResultNotify callbackNotifier = null;
	
	public static HttpProcessor getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new HttpProcessor();
		}
		return sInstance;
	}
	
	/**
	 * @brief 初始化
	 * @param callback 传送结果回调
	 */
	public void init(ProcessResultNotify callback,Activity act)
	{
		callbackNotifier = callback;
	}
	
	/**
	 * @brief 生成请求参数
	 * @return "?k=v&k=v" in the JSON's key order, keys and values URL-encoded; "" for no keys
	 */
	public String makeHttpParams(JSONObject params)
	{
		StringBuilder sb = new StringBuilder();
		Iterator<String> keys = params.keys();
		try {
			while (keys.hasNext())
			{
				String key = keys.next();
				sb.append(sb.length() == 0 ? "?" : "&");
				sb.append(URLEncoder.encode(key, "UTF-8")).append("=");
				sb.append(URLEncoder.encode(params.optString(key), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
	
	/**
	 * @brief 上传文件, the file's bytes are the POST body; the callback gets the status and the
	 * response body
	 */
	public void httpPostFile(final String url,final String filePath,final String requestId)
	{
		new Thread(new Runnable() 
		{
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/octet-stream");
					FileInputStream fin = new FileInputStream(filePath);
					OutputStream out = conn.getOutputStream();
					copy(fin, out);
					fin.close();
					out.close();
					int code = conn.getResponseCode();
					String body = readBody(conn, code);
					conn.disconnect();
					callbackNotifier.HttpUploadResult(requestId, code, body);
				} catch (IOException e) {
					Log.e(TAG, "upload failed: " + e);
					callbackNotifier.HttpUploadResult(requestId, -1, e.toString());
				}
			}
		}).start();
	}
	
	/**
	 * @brief 下载文件, on 200 the body is saved to savePath and the callback gets that path;
	 * otherwise it gets the status and the response body
	 */
	public void httpDownload(final String url,final String savePath,final String questId)
	{
		new Thread(new Runnable() 
		{
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK)
					{
						InputStream in = conn.getInputStream();
						FileOutputStream fos = new FileOutputStream(savePath);
						copy(in, fos);
						in.close();
						fos.close();
						callbackNotifier.HttpDownloadResult(questId, code, savePath);
					}
					else
					{
						callbackNotifier.HttpDownloadResult(questId, code, readBody(conn, code));
					}
					conn.disconnect();
				} catch (IOException e) {
					Log.e(TAG, "download failed: " + e);
					callbackNotifier.HttpDownloadResult(questId, -1, e.toString());
				}
			}
		}).start();
	}
	
	/**
	 * The response body as UTF-8 text; an error status has it on the error stream, which is null
	 * when the server sent none.
	 */
	private static String readBody(HttpURLConnection conn, int code) throws IOException
	{
		InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
		if (in == null)
		{
			return "";
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		copy(in, bos);
		in.close();
		return bos.toString("UTF-8");
	}
	
	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1)
		{
			out.write(buffer, 0, count);
		}
	}
}
