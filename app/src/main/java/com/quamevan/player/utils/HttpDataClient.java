/*
 * Sends HTTP requests for the app and turns each outcome into a byte array, a ResponseResult or a
 * success flag. get uses xUtils HttpUtils synchronously with 15-second timeouts and returns the
 * body bytes or null. The report and request202 methods POST through HttpURLConnection with
 * 8-second timeouts and hand the connection to handleAlteViaPostResult, which reads the body and
 * sets the result code. The code is 0 for a readable reply, -2 for an "error" key whose value is
 * not NONE, -1 for an IOException while getting the reply, -3 for other failures such as a bad URL
 * or a failed write, and otherwise the HTTP status. The report methods count success only when the
 * code is 0 and the body is exactly "OK".
 */
package com.quamevan.player.utils;

import com.quamevan.player.common.AppUrls;
import com.quamevan.player.common.HttpDataWrap;
import com.quamevan.player.common.TextUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class HttpDataClient {

	/**
	 * Http error code: Can not resovled Host
	 */
	public static int E_Code_Can_Not_Resolve_Host = -5;

	/**
	 * HTTP请求加密方式定义
	 * 
	 */
	public enum ENC_TYPE {
		COMMON(0), // 一般
		SHM(1); // 加密码方式

		private ENC_TYPE(int _value) {
			value = _value;
		}

		private int value; // 编码方式

		public int getValue() {
			return value;
		}
	}

	/**
	 * 当前请求的返回值
	 */
	private String _responseString = null;

	Map<String, Object> _mapReturn = null;

	/**
	 * 根据Rom的Hash构造查询参数
	 * 
	 * @param mapCallbackExtraParams
	 *            提供 rom_id 与 rom_weak_hash
	 */
	public void getRomInfoFromServer(String strGetRomInfoUrl,
			String ParamString, HashMap<String, String> mapCallbackExtraParams) {
		HashMap<String, String> querymap = new HashMap<String, String>();
		querymap.put("action", "get");
		querymap.put("rom_hash", mapCallbackExtraParams.get("rom_id"));
		querymap.put("rom_weak_hash",
				mapCallbackExtraParams.get("rom_weak_hash"));
	}

	/**
	 * Blocks until the body is read; any exception, from the request or the read, makes it return
	 * null rather than partial data.
	 */
	public static byte[] get(String strUrl, boolean isAddParams) {
		HttpURLConnection conn = null;
		ResponseStream rps = null;
		ByteArrayOutputStream sb = null;
		try {
			String url = strUrl;
			if (isAddParams) {
				// Appends a fixed query, e.g. a base URL U becomes U?timestamp=<current
				// millis>&channel=v4&lang=zh_CN.
				url = String.format(Locale.getDefault(), "%s?%s=%d&%s=%s&%s=%s",
						strUrl, "timestamp", System.currentTimeMillis(),
						"channel", "v4", "lang", "zh_CN");
			}
			HttpUtils hu = new HttpUtils();
			hu.configSoTimeout(15000);
			hu.configTimeout(15000);
			rps = hu.sendSync(HttpRequest.HttpMethod.GET, url);
			sb = new ByteArrayOutputStream();

			byte[] ioBuffer = new byte[4096];
			int nRead;
			int nTotal = 0;
			// Loops until read returns 0 or -1; a short read copies only nRead bytes, so the stale
			// tail of the buffer is never appended.
			while ((nRead = rps.read(ioBuffer)) > 0) {
				if (nRead < ioBuffer.length) {
					sb.write(ioBuffer, 0, nRead);
				} else {
					sb.write(ioBuffer);
				}
				nTotal += nRead;
			}
			return sb.toByteArray();
		} catch (Exception e) {
		} finally {
			finishConnection(conn, sb, rps);
		}
		return null;
	}

	/**
	 * 与统计服务器建立http连接
	 * 
	 * @param vPName
	 * @param vPVersion
	 * @param iActionType
	 * @param iPlatformId
	 * @return true–成功发送，false——发送失败
	 */
	public boolean report(String vPName, String vPVersion,
			String iActionType, String iPlatformId) {
		boolean fRet = false;

		// Values go into the JSON text as given, e.g. vPName a and iPlatformId 1000 give
		// iVersion=1&logs=[{"vPName":"a",…,"iPlatformId":"1000"}].
		String params = "iVersion=1" + "&logs=[{" + "\"vPName\":\"" + vPName
				+ "\"" + ",\"vPVersion\":\"" + vPVersion + "\""
				+ ",\"iActionType\":\"" + iActionType + "\""
				+ ",\"iPlatformId\":\"" + iPlatformId + "\"}]";

		HttpURLConnection connection = null;
		ResponseResult rp = new ResponseResult();
		rp.code = 0;
		try {
			byte[] bData = params.getBytes();
			URL url = new URL(AppUrls.Report());
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(8000);
			DataOutputStream os = new DataOutputStream(
					connection.getOutputStream());
			os.write(bData);
			os.flush();
			os.close();

			rp = handleAlteViaPostResult(connection, rp);
		} catch (Exception e) {
			// Failures opening the URL or writing the body end as -3, which the check below reads
			// as failure.
			rp.code = -3;
		} finally {
			if (connection != null)
				connection.disconnect();
		}

		// A reply of {"error":"NONE"} keeps code 0 but is not "OK", so this still returns false.
		if (rp != null && rp.code == 0 && rp.result != null
				&& rp.result.equals("OK")) {
			fRet = true;
		}

		return fRet;
	}

	/**
	 * Posts without a body and returns the ResponseResult for the caller to inspect code and
	 * result.
	 */
	public static ResponseResult request202(String url) {
		HttpURLConnection connection = null;
		ResponseResult rp = new ResponseResult();
		rp.code = 0;

		try {
			URL url_test = new URL(url);
			connection = (HttpURLConnection) url_test.openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(8000);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			rp = handleAlteViaPostResult(connection, rp);

		} catch (Exception e) {
			rp.code = -3;
		} finally {
			if (connection != null)
				connection.disconnect();
		}

		return rp;
	}

	public static ResponseResult request202(String url, String params) {
		HttpURLConnection connection = null;
		ResponseResult rp = new ResponseResult();
		rp.code = 0;

		try {
			URL url_test = new URL(url);
			connection = (HttpURLConnection) url_test.openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(8000);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			// The body is written only for non-empty params, so empty params send the same request
			// as the one-argument overload.
			if (!TextUtil.isEmpty(params)) {
				connection.setDoOutput(true);
				DataOutputStream os = new DataOutputStream(
						connection.getOutputStream());
				os.write(params.getBytes());
				os.flush();
				os.close();
			}
			rp = handleAlteViaPostResult(connection, rp);

		} catch (Exception e) {
			rp.code = -3;
		} finally {
			if (connection != null)
				connection.disconnect();
		}

		return rp;
	}

	public static boolean report(String url, String iVersion,
			Map<String, Object> params) {
		boolean fRet = false;

		String paramsStr = HttpDataWrap.getJsonStrByDataType(params);
		try {
			// If UTF-8 encoding throws, paramsStr keeps the unencoded JSON.
			paramsStr = URLEncoder.encode(paramsStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}

		String sParam = null;
		// iVersion "1" gives iVersion=1&params=<encoded JSON>; null sends only params=<encoded
		// JSON>.
		if (iVersion != null) {
			sParam = "iVersion=" + iVersion + "&" + "params=" + paramsStr;
		} else {
			sParam = "params=" + paramsStr;
		}

		ResponseResult rp = request202(url, sParam);

		if (rp != null && rp.code == 0 && rp.result != null
				&& rp.result.equals("OK")) {
			fRet = true;
		}

		return fRet;
	}

	/**
	 * For HTTP 200 or 206 it reads the body and leaves rp.code as passed unless the body signals
	 * an error; any other status is copied into rp.code. It disconnects in its finally, so the
	 * connection is finished when it returns.
	 */
	private static ResponseResult handleAlteViaPostResult(
			HttpURLConnection connection, ResponseResult rp) {
		try {
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK
					|| connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
				InputStream is = connection.getInputStream();
				ByteArrayOutputStream sb = new ByteArrayOutputStream();

				byte[] ioBuffer = new byte[4096];
				int nRead;
				int nTotal = 0;
				while ((nRead = is.read(ioBuffer)) > 0) {
					sb.write(ioBuffer, 0, nRead);
					nTotal += nRead;
				}
				byte[] result = sb.toByteArray();
				String response = new String(result);

				String errCode = "\"error\"";

				// 直接查找字符串，不做Json解析
				boolean fFound = response.contains(errCode);
				// An "error" key means -2 unless its value is NONE, with or without a space after
				// the colon: {"error": "E1"} gives -2, {"error": "NONE"} keeps 0, and a bare OK
				// has no key and keeps 0. The raw body is stored either way.
				if (fFound) {
					String omitSpace = "\"error\": \"NONE\"";
					if (!response.contains(omitSpace)
							&& !response.contains("\"error\":\"NONE\"")) {
						rp.code = -2;
					}
					rp.result = response;// 返回原始返回数据
				} else {
					rp.result = response;
				}

			} else {
				rp.code = connection.getResponseCode();
			}
		} catch (IOException e) {
			rp.code = -1;
		} finally {
			finishConnection(connection, null, null);
		}
		return rp;
	}

	public String get_responseStr() {
		return _responseString;
	}

	public void set_responseStr(String _responseString) {
		this._responseString = _responseString;
	}

	/**
	 * Null arguments are skipped and close errors are ignored, so disconnect still runs.
	 */
	private static void finishConnection(HttpURLConnection connection,
			OutputStream os, InputStream is) {
		if (null != os) {
			try {
				os.close();
			} catch (IOException e2) {
			}
		}

		if (null != is) {
			try {
				is.close();
			} catch (IOException e2) {
			}
		}

		if (null != connection) {
			connection.disconnect();
		}
	}
}
