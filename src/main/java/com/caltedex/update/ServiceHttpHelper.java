/*
 * Fetches update information and posts form requests over HTTP, then hands the results to the
 * caller through the ServiceHttpInterface callback. sendVersionRequest issues a blocking GET,
 * reads the whole body as UTF-8, pulls named fields out of it and passes them by position with a
 * null first argument. sendRequest POSTs a URL-encoded form and passes the parsed JSONObject plus
 * the request ID. Both methods run the network call and the callback on the calling thread, and
 * both require the given Context to implement ServiceHttpInterface. Failures are logged and
 * swallowed, so on error the callback is never invoked.
 */
package com.caltedex.update;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * http 请求辅助类
 * 
 */
public class ServiceHttpHelper
{

	/**
	 * 获取新版本信息请求
	 * 
	 * @param url_version  地址
	 * @param requestID  目标页面ID
	 */
	public static void sendVersionRequest(Context context,String url_version,int requestID)
	{
		// Declared outside the try so the finally block can close the stream and disconnect even
		// when reading fails midway.
		InputStream is = null;
		HttpURLConnection urlConnection =null;
		try {
			LogUtil.d("Service Http","--------->>>net input (version url) : "+url_version);
			URL url = new URL(url_version);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true); 						
			is = urlConnection.getInputStream();
			// Copies the body into memory in 1024-byte chunks; read returns -1 only at end of
			// stream, and only cc bytes are written each pass because a chunk may be partly
			// filled.
			int cc;
			byte[] b = new byte[1024];
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while (((cc = is.read(b)) != -1)) {
				bos.write(b, 0, cc);
			}
			// Decoding once on the full byte array keeps a multibyte UTF-8 character that was
			// split across two chunks intact.
			String response_msg = new String(bos.toByteArray(), "UTF-8");
			bos.close();			
			
				String version_code_string = StringUtils.parseString(response_msg, "versionCode");
				String version_size_string = StringUtils.parseString(response_msg, "size");
				String newVersionInfo = StringUtils.parseString(response_msg, "info");
				String newVersionNameString = StringUtils.parseString(response_msg, "versionName");
				// The info text uses '#' as a line separator; for example "fix A#fix B" becomes
				// two lines for display.
				newVersionInfo = newVersionInfo.replace("#", "\n");
				
				// -1 marks a field that came back null or empty; a value that is not a valid
				// integer throws NumberFormatException, which the outer catch logs, so no callback
				// is made.
				int newVersionCode = -1;
				int newVersionSize = -1;
				
				if(version_code_string!=null && !version_code_string.equals("")){
					newVersionCode = Integer.parseInt(version_code_string);
				}
				if(version_size_string!=null && !version_size_string.equals("")){
					newVersionSize = Integer.parseInt(version_size_string);
				}
				
				// The callback then receives null in place of JSON, the request ID, version code,
				// this URL, size, info and version name, in that order, so the receiver must read
				// its arguments by position.
				String newDownloadURL = StringUtils.parseString(response_msg, "url");
				LogUtil.d("newDownloadURL-->", newDownloadURL);
					
					((ServiceHttpInterface) context).doHttpResponse(null,requestID,newVersionCode,
						newDownloadURL,
						newVersionSize,
						newVersionInfo,
						newVersionNameString);					

			LogUtil.d("NoticeService", ">>>>>>net output : " + response_msg);
		
	} catch (Exception e) {
		// Any failure ends here without a callback, including a ClassCastException when the
		// context does not implement ServiceHttpInterface.
		e.printStackTrace();
	} finally {
		// Cleanup runs on every path; the null checks cover a failure that happened before the
		// connection or stream was obtained.
		try
		{
			if(is!=null){
				is.close();
			}
			if(urlConnection!=null){
				urlConnection.disconnect();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}		
		
	}
	}	
	
	
	/**
	 * 根据url 和 请求参数 请求 返回 内容
	 * 
	 * @param baseURL
	 * @param parames
	 *            参数可为null
	 */
	public static void sendRequest(Context context, String baseURL, HashMap<String, String> parames, int requestID) {

		// A null parames map yields an empty form body; entries are added in HashMap iteration
		// order, which is not fixed.
		HttpPost httpPost = new HttpPost(baseURL);
		List<NameValuePair> formparams = new ArrayList<NameValuePair>();
		Set<String> set = null;
		if (parames != null) {
			set = parames.keySet();
		}
		if (set != null) {
			for (Iterator<String> it = set.iterator(); it.hasNext();) {
				String name = it.next();
				formparams.add(new BasicNameValuePair(name, parames
						.get(name)));
			}
		}
		LogUtil.d("NoticeService", ">>>>>>net input : " + parames);
		try {
			// 添加请求参数到请求对象
			httpPost.setEntity(new UrlEncodedFormEntity(formparams, HTTP.UTF_8));

			// The request blocks this thread until a response arrives or the client gives up;
			// 30000 is passed to NetUtils unchanged.
			HttpClient httpClient = NetUtils.getHttpClient(30000);
			// 发送请求
			HttpResponse response = httpClient.execute(httpPost);
			// 得到响应信息
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// Only a 200 status reaches the callback; any other status code is logged and the
				// caller gets nothing.
				String jsonString = getJsonString(response);
				try {
					((ServiceHttpInterface) context).doHttpResponse(
							new JSONObject(jsonString), requestID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				LogUtil.e("HttpTask", "Error Response: "
						+ response.getStatusLine().toString());
			}
		} catch (ClientProtocolException e) {
			LogUtil.i("HttpTask", e.toString());
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			LogUtil.i("HttpTask", e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.i("HttpTask", e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			// Aborting on every path releases the connection, either after the body has been read
			// into memory or after a failure.
			httpPost.abort();
		}
	}

	/**
	 * 处理请求结果
	 * 
	 * @param response
	 * @return
	 */
	private static String getJsonString(HttpResponse response) {
		String jsonString = null;
		try {
			HttpEntity entity = response.getEntity();
			// Buffering the entity lets its whole content be read into a byte array in one call.
			BufferedHttpEntity buffHttpEntity = new BufferedHttpEntity(entity);
			jsonString = byteToString(EntityUtils.toByteArray(buffHttpEntity));
			
		} catch (Exception e) {
			e.printStackTrace();				
		}	

		LogUtil.d("NoticeService", ">>>>>>net output : " + jsonString);
		// Null when reading the entity failed.
		return jsonString;
	}

	/**
	 * 
	 * @param data
	 * @return
	 */
	private static String byteToString(byte[] data) {
		String body = null;
		try {
			// The charset is fixed to UTF-8, so body stays null only if that charset name is
			// rejected.
			body = new String(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			LogUtil.e("NoticeService", e.toString());
		}
		return body;
	}
}
