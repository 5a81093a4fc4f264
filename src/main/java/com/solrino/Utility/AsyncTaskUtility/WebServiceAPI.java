/*
 * Performs the app's HTTP traffic. APIHttpRequest scrambles a JSON request with
 * Validation.ZconEncode, sends it as the auth_token query parameter and returns the body text. On
 * any failure it returns "FalseNetwork", which Validation.CheckAPI recognizes. UrlToInputStream
 * opens the connection and InputStreamToString drains it, and the map-search call and image loader
 * reuse them.
 */
package com.solrino.Utility.AsyncTaskUtility;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WebServiceAPI  {

	/**
	 * type is appended directly to the base path, so it must begin with a slash. The request
	 * travels only in the query string, because no body is written even for POST.
	 */
	public static String APIHttpRequest(String method,String type , String jsonString){
		// The request's content and its token carry the password or the login token, so the log
		// gets the method and path only.
		Log.i("jsonString", method + " " + type);
		String auth_token = Validation.ZconEncode(jsonString);
		Log.i("auth_token", auth_token.length() + " chars");

        String SendURL = "http://www.service.example/api" + type;

		String str = null;
		String URL = null;
		try {
			// Base64 can contain +, / and =, which would change meaning in a query unless encoded.
			URL = SendURL + "?auth_token=" + URLEncoder.encode(auth_token,"utf-8");

            Log.i("URL_進入串流前", SendURL);
			InputStream is = UrlToInputStream(URL,method);
            Log.i("URL_is", is.toString());
			str = InputStreamToString(is, "UTF-8");
            Log.i("URL_str", str);
		
		} catch (Exception e) {
			// Any failure, including an HTTP error status, becomes the "FalseNetwork" marker
			// instead of an exception.
			Log.i("error", String.valueOf(e.getMessage()));
			str = "FalseNetwork";
		}
		System.out.println("URL_進入串流後 => " + SendURL);
		System.out.println("串流解析的字串 => " + str);
		
		return str;
	}
	/**
	 * parameter is appended verbatim, so it must carry its own encoding. Failures return
	 * "FalseNetwork" without logging.
	 */
	public static String BaiduAPIHttpRequest(String method,String type , String parameter){

		String SendURL = "http://api.map.baidu.com/geosearch/v3" + type;
		
		String str = "FalseNetwork";
		try {
			str = InputStreamToString(UrlToInputStream(SendURL + parameter,method), "UTF-8");
		} catch (Exception e) {
		}
		System.out.println("BaiduAPIHttpRequest => " + str);
		
		return str;
	}

	/**
	 * Returns at once and sets the image later on the main thread. A failed download sets null,
	 * which clears the view.
	 */
	public static void getURLImg(final ImageView imageView, String url) {

	    // 在背景做事情
	    new AsyncTask<String, Void, Bitmap>() {
			
	        @Override
	        protected Bitmap doInBackground(String... params) {
	            // 取得背景工作傳入的第一個參數
	            String url = params[0];
	            return getBitmapFromURL(url);
	        }
				 
	        @Override
	        protected void onPostExecute(Bitmap result) {
	            // 此時已在主執行緒中，把下載好的圖示秀在ImageView中
				imageView.setImageBitmap(result);
	            super.onPostExecute(result);
	        }			
	    }.execute(url);	    
	}

	/**
	 * Blocking, so it must run off the main thread. Returns null when the connection fails or the
	 * bytes are not a decodable image.
	 */
	public static Bitmap getBitmapFromURL(String imageUrl) {
	    Bitmap bitmap = null;
	    try {
	      URL   url         =    new URL(imageUrl);
	      HttpURLConnection connection = (HttpURLConnection)url.openConnection();
	      connection.setDoInput(true);
	      connection.connect();
	      
	      InputStream input = connection.getInputStream();
	      bitmap            = BitmapFactory.decodeStream(input);
	      input.close();
	      connection.disconnect();
	    } catch (IOException e) {
	      e.printStackTrace();
	    }
	    return bitmap;
	}

	/**
	 * Opening the input stream sends the request. For an error status, HttpURLConnection throws
	 * IOException here.
	 */
	public static InputStream UrlToInputStream(String url,String method)
	        throws Exception
	{
		URL mUrl = new URL(url);

		// Without the query, which carries the request's token.
		Log.i("UrlToInputStream_mUrl:",url.split("\\?")[0]);
		
		
		HttpURLConnection connection = (HttpURLConnection) mUrl.openConnection();
		
		connection.setRequestMethod(method);
				
		InputStream is = connection.getInputStream();
		
	    return  is;
	    
	}

	/**
	 * Reads 20 chars at a time until end of stream. The finally block closes the stream even if
	 * decoding fails.
	 */
	public static String InputStreamToString(InputStream is , String encoding)
	        throws Exception
	{
	 
		Reader reader = new InputStreamReader(is, encoding); 
	    StringBuilder  builder = new StringBuilder();
	    int    len = 0;
	    char[] c   = new char[20];
	    try {
	        while ((len = reader.read(c)) > -1) 
	        { 
	            builder.append(c, 0, len); 
	        }
	    } finally {
	        reader.close(); 
	    }
	    return builder.toString();
	}

	/**
	 * Not cancelable, so the owner must dismiss it.
	 */
	public static ProgressDialog createProgressDialog(Context mContext,
			String message) {
		ProgressDialog dialog = new ProgressDialog(mContext,
				android.R.style.Theme_Holo_Dialog);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setMessage(message);
		dialog.setCancelable(false);
		return dialog;
	}

}
