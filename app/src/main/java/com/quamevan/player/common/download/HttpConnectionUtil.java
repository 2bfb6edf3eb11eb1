/*
 * Downloads one URL to a local file in a single blocking call. The path is passed through
 * StringEncodeFunction.UrlEncode and fetched with HttpURLConnection, using the caller's request
 * method and 15-second connect and read timeouts. The body is streamed to disk in 1 KB chunks.
 * Only a 200, 201 or 202 response is read, and success also needs the byte count to reach the
 * reported content length. Every exception, including any Throwable, is caught, so callers only
 * ever see true or false.
 */
package com.quamevan.player.common.download;

import com.quamevan.player.common.StringEncodeFunction;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class HttpConnectionUtil {
	
	/**
	 * 下载文件
	 * @param urlPath 文件路径
	 * @param downloadFile 本地保存路径
	 * @param strMethod 请求方法
	 * @return 是否下载成功
	 */
	public static boolean downloadFile(String urlPath, String downloadFile, String strMethod) {
		boolean bRet = false;
        HttpURLConnection httpURLConnection = null;
		try {
			String strUrlEncode = StringEncodeFunction.UrlEncode(urlPath);
			URL url = new URL(strUrlEncode);
            URLConnection urlConnection = url.openConnection();
            httpURLConnection = (HttpURLConnection) urlConnection;
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("connection", "Keep-Alive");
            httpURLConnection.setRequestMethod(strMethod);
            httpURLConnection.setReadTimeout(15 * 1000);
            httpURLConnection.setConnectTimeout(15 * 1000);
            httpURLConnection.connect();
            int nResponse = httpURLConnection.getResponseCode();
            // Any other status code skips the body and leaves the result false.
            if(nResponse == 200 || nResponse== 201 || nResponse == 202 )
            {
	            int fileLength = httpURLConnection.getContentLength();
	
	            URLConnection con = url.openConnection();
	            
	            con.setReadTimeout(15 * 1000);
	            InputStream is = httpURLConnection.getInputStream();
	            if (is != null) {
	                BufferedInputStream bin = new BufferedInputStream(is);
	                File file = new File(downloadFile);
	                // FileOutputStream cannot create missing directories, so the parent chain is
	                // made first.
	                if (!file.getParentFile().exists())
	                {
	                    file.getParentFile().mkdirs();
	                }
	                OutputStream out = new FileOutputStream(file);
	                int size = 0;
	                int len = 0;
	                byte[] buf = new byte[1024];
	                // len counts the bytes actually written so they can be checked against the
	                // header length below.
	                while((size = bin.read(buf)) != -1) {
	                    len += size;
	                    out.write(buf, 0, size);
	                }
	                bin.close();
	                out.close();
	                // getContentLength returns -1 when the server sends no length, so any body
	                // passes then; e.g. 3000 bytes read against a 3000-byte header gives true,
	                // while 2048 against 3000 gives false.
	                if(len >= fileLength && file.exists())
	                {
	                	bRet = true;
	                }
	            }
            }
			//关闭链接
			httpURLConnection.disconnect();
		} catch (MalformedURLException e) {
            e.printStackTrace();
		} catch (IOException e) {
            e.printStackTrace();
		} catch (Throwable e) {
			// 其他异常直接返回当前结果
		}
		return bRet;
    }
}
