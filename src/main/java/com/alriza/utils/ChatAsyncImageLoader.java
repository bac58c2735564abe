/*
 * Loads chat images as Drawables, first from an in-memory map of soft references, otherwise by
 * downloading on a thread pool and delivering the result through a Handler callback. Downloads are
 * also saved as files in the app cache directory. The static loaders therefore decode from disk
 * when the file exists and go to the network only when it is missing.
 */
package com.alriza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alriza.utils.commonUtils.logUtils.Logs;
import com.alriza.utils.commonUtils.urlUtils.TripleDESTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ChatAsyncImageLoader {
	private final static String TAG = "Chen";

	/**
	 * Soft references let the garbage collector reclaim images under memory pressure; a cleared
	 * reference counts as a miss.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

    private BlockingQueue queue = new LinkedBlockingQueue();
	
    /**
     * With an unbounded LinkedBlockingQueue the pool never grows past its one core thread, so
     * downloads run one at a time in submission order.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 50, 3 * 60, TimeUnit.SECONDS, queue);

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Returns the cached Drawable at once, or returns null after queueing a download; that result,
	 * possibly null, reaches imageCallback on the calling thread's Looper.
	 */
	public Drawable loadDrawable(final Context context, final String imageUrl,
			final ImageCallback imageCallback) {
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			}
		}

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};

		executor.execute(new Runnable() {

			@Override
			public void run() {
				
				Drawable drawable = loadImageFromUrl(context, imageUrl);
				// Stored even when the download failed; a reference to null reads as a miss next
				// time, so the image is retried.
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		});
		
		return null;
	}

	/**
	 * Downloads byte by byte into the cache file and then decodes it; an existing file is decoded
	 * with no network access. Returns null for a null URL, a failed download, or a file that does
	 * not decode.
	 */
	public static Drawable loadImageFromUrl(Context context, String imageUrl) {
		if (imageUrl == null) {
			return null;
		}
		if (imageUrl == null || imageUrl.length() == 0){
		}
		
		Drawable d = null;
		File file = null;
		try {
			// The file name is TripleDESTest.Base64encoding of the URL bytes, so the same URL maps
			// to the same cache file on every call.
			file = new File(context.getCacheDir(), TripleDESTest.Base64encoding(imageUrl.getBytes(), 0));
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		if(!file.exists() && !file.isDirectory()){
			try {
				FileOutputStream fos = new FileOutputStream(file);
				InputStream is = new URL(imageUrl).openStream();
				int b = is.read();
				while (b != -1) {
					fos.write(b);
					b = is.read();
				}
				fos.close();
				is.close();
				d = Drawable.createFromPath(file.toString());
			} catch (IOException e1) {
				Logs.e(e1.toString()+"图片下载及保存时出现异常！");
				// An empty or partial file would be decoded from now on; the next call downloads again.
				file.delete();
			}
		}else{
			d = Drawable.createFromPath(file.toString());
		}
		return d;
	}
	
	/**
	 * Follows the same disk-then-network path as loadImageFromUrl but decodes to a Bitmap with
	 * BitmapFactory.
	 */
	public static Bitmap loadBitMapFromUrl(Context context, String imageUrl) {
		if (imageUrl == null) {
			return null;
		}
		if (imageUrl == null || imageUrl.length() == 0){
		}
		Bitmap bitmap = null;
		File file = null;
		try {
			file = new File(context.getCacheDir(), TripleDESTest.Base64encoding(imageUrl.getBytes(), 0));
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		if(!file.exists() && !file.isDirectory()){
		try {
			FileOutputStream fos = new FileOutputStream(file);
			InputStream is = new URL(imageUrl).openStream();
			int b = is.read();
			while (b != -1) {
				fos.write(b);
				b = is.read();
			}
			fos.close();
			is.close();
			bitmap = BitmapFactory.decodeFile(file.toString());
		} catch (IOException e1) {
			Log.e(TAG,e1.toString()+"图片下载及保存时出现异常！");
			file.delete();
		}
		}else{
			bitmap = BitmapFactory.decodeFile(file.toString());
		}
		return bitmap;
	}
}
