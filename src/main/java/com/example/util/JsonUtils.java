/*
 * Checks for a connected network and fetches a URL's body as UTF-8 text, turning any IOException
 * into a logged error and an empty string.
 */
package com.example.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info=cm.getActiveNetworkInfo();
		return info!=null && info.isConnected();
	}

	/**
	 * GETs the URL and returns its body, or "" when the request fails.
	 */
	public static String getJSONString(String url) {
		HttpURLConnection conn=null;
		try
		{
			conn=(HttpURLConnection) new URL(url).openConnection();
			// getInputStream throws an IOException for error statuses such as 404, so those also
			// yield "".
			BufferedReader reader=new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder body=new StringBuilder();
			String line;
			while((line=reader.readLine())!=null)
			{
				// readLine strips line ends, so each line gets a '\n' back and a non-empty body
				// always ends with one.
				body.append(line).append('\n');
			}
			reader.close();
			return body.toString();
		}
		catch(IOException e)
		{
			Log.e("JsonUtils", "Request failed: "+url, e);
			return "";
		}
		finally
		{
			if(conn!=null)
			{
				conn.disconnect();
			}
		}
	}
}
