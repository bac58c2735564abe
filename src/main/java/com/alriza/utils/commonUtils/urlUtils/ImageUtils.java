/*
 * Fetches a URL with 10-second connect and read timeouts and decodes the body as a bitmap.
 */
package com.alriza.utils.commonUtils.urlUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a picture; null when it can't be had.
 */
public class ImageUtils {

	public static Bitmap getBitMap(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			try {
				// decodeStream gives null when the bytes are no decodable image.
				return BitmapFactory.decodeStream(in);
			} finally {
				// Runs even if decoding throws, releasing the stream and the connection.
				in.close();
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
