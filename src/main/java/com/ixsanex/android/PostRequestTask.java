/*
 * POSTs postValues to url and reports back through handler. On HTTP 200 it sends what 100 with the
 * response body as a String. When any exception is thrown it sends what 400 with no payload. A
 * response with any other status sends no message. The finally block closes each stream
 * separately, so a failure closing one does not skip the others.
 */
package com.ixsanex.android;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

final class PostRequestTask implements Runnable{
	private final String url;
	private final String postValues;
	private final Handler handler;

	PostRequestTask(String url, String postValues, Handler handler){
		this.url = url;
		this.postValues = postValues;
		this.handler = handler;
	}

	@Override
	public final void run() {
		OutputStreamWriter out = null;
		OutputStream os = null;
		InputStream is = null;
		try{
			HttpURLConnection httpConnection = DownloadManager.openConnection(url);
			httpConnection.setDoOutput(true);
			httpConnection.setDoInput(true);
			httpConnection.setConnectTimeout(5 * 1000);
			httpConnection.setReadTimeout(5*1000);
			httpConnection.setUseCaches(false);
			httpConnection.setRequestMethod("POST");
			httpConnection.connect();
			os = httpConnection.getOutputStream();
			out = new OutputStreamWriter(os);
			// Written with the platform default charset; no Content-Type header is set here.
			out.write(postValues);
			out.flush();
			int resCode = httpConnection.getResponseCode();
			if(resCode == HttpURLConnection.HTTP_OK)
			{
				is = httpConnection.getInputStream();
				byte[] body = Md5Util.readStream(is);
				Message msg = Message.obtain();
				msg.what = 100;
				// Decoded with the platform default charset.
				msg.obj = new String(body);
				handler.sendMessage(msg);
			}
		}catch(MalformedURLException e){
			Message msg = Message.obtain();
			msg.what = 400;
			handler.sendMessage(msg);
			Log.w("", "httpURLConnection reconnect failed,Is trying to reconnect >>>");
			e.printStackTrace();
		}catch(IOException e){
			Message msg = Message.obtain();
			msg.what = 400;
			handler.sendMessage(msg);
			Log.w("", "httpURLConnection reconnect failed,Is trying to reconnect >>>");
			e.printStackTrace();
		}catch(Exception e){
			Message msg = Message.obtain();
			msg.what = 400;
			handler.sendMessage(msg);
			Log.w("", "httpURLConnection reconnect failed,Is trying to reconnect >>>");
			e.printStackTrace();
		}finally{
			try {
				if(out != null)
				{
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if(os != null)
				{
					os.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if(is != null)
				{
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
