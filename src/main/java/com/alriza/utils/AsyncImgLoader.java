/*
 * Fetches image bytes over HTTP on a background thread and caches them in a map supplied by the
 * caller, keyed by image path. loadDrawable returns cached bytes at once when they are non-null.
 * Otherwise it returns null and starts a thread that downloads through loadImageFromUrl, stores
 * the result and posts it through a Handler, so the callback runs on the thread that called
 * loadDrawable. getInstance keeps one shared instance.
 */
package com.alriza.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncImgLoader {

	/**
	 * Created by the first getInstance call; later calls return it and ignore their arguments, so
	 * the first map passed stays the cache.
	 */
	private static AsyncImgLoader instance = null;

	private Map<String, byte[]> imageCache = null;

	public AsyncImgLoader(Context context, HashMap<String, byte[]> pictures){
		// The synchronized wrapper lets download threads put entries while callers read; it writes
		// through to the caller's map.
		imageCache = Collections.synchronizedMap(pictures);
	}

	public static AsyncImgLoader getInstance(Context context, HashMap<String, byte[]> pictures){
		if(instance == null){
			instance = new AsyncImgLoader(context,pictures);
		}

		return instance;
	}

	public interface ImageCallback {
		public void imageLoaded(byte[] pictures, String imageUrl);
	}

	public byte[] loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		if ((imageUrl != null) && (!imageUrl.trim().equals(""))) {
			byte[] pictures;
			// A cached null, which a failed download leaves behind, counts as a miss, so the image
			// is fetched again.
			if (imageCache.containsKey(imageUrl)) {
				pictures = imageCache.get(imageUrl);
				if (pictures != null) {
					return pictures;
				}
			}
			// Created on the calling thread, so it binds to that thread's Looper; the caller needs
			// one, normally the UI thread, and the callback runs there.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					byte[] pic = (byte[]) message.obj;
					imageCallback.imageLoaded(pic, imageUrl);
				}
			};
			new Thread() {
				@Override
				public void run() {
					byte[] drawable = loadImageFromUrl(imageUrl);
					imageCache.put(imageUrl, drawable);
					// The bytes travel to handleMessage as message.obj and may be null.
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);
				}

			}.start();
		}else{
			return null;
		}

		return null;

	}


	/**
	 * Requests the path appended to the StringsUtils prefix and reads the whole body into memory
	 * in 100 KB chunks. A null or empty path returns null, and so does any exception, because it
	 * is swallowed.
	 */
	protected byte[] loadImageFromUrl(String imageUrl) {
		if ((imageUrl == null) || (imageUrl.equals(""))) {
			return null;
		}
		byte[] pictures = null;
		byte buff[] = new byte[1024 * 100];
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			String geturl = StringsUtils.DOWNLAODPROFILE_IMG_URLSUFFIX + imageUrl;
			HttpGet httpGet;
			httpGet = new HttpGet(geturl);
			httpGet.addHeader("referer", "http://t.alriza.com" );
			HttpResponse httpResponse;
			httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity;

				httpEntity = httpResponse.getEntity();
				InputStream is;
				is = httpEntity.getContent();
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				int ch;
				while ((ch = is.read(buff)) != -1){
					bytestream.write(buff, 0, ch);
				}
				pictures = bytestream.toByteArray();

				bytestream.close();
				is.close();
				httpEntity.consumeContent();
		} catch (Exception e) {
		}

		return pictures;
	}



	/**
	 * Reads the stream to its end and closes it; if a read fails, the bytes read before the
	 * failure are returned.
	 */
	public byte[] readInputStream(InputStream is) {
		//用ByteArrayOutputStream保存读取到的字节
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		//保存读取到的字节
		int length = 0;
		try {
			while ((length = is.read(buffer)) != -1) {
				baos.write(buffer, 0, length);
			}
			baos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] data = baos.toByteArray();
		try {
			is.close();
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}
}
