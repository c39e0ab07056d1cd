/*
 * Loads a bitmap over HTTP on a new thread for each call and posts it to the main looper, which
 * sets it on the view only if that view's latest wanted URL in the shared map still equals this
 * one. download clears the view and records the wanted URL before the thread starts. A later call
 * for the same view therefore wins over any earlier fetch still in flight.
 */
package com.branevel.holzman.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Fetches images off the UI thread and sets each on its view, unless the view has asked for
 * another URL since (adapters recycle rows). A failed fetch leaves the view without an image.
 */
public class ImageDownloader {
	
	/** The URL each view wants now; shared by every downloader, since views move between them. */
	private static final Map<ImageView, String> s_wantedURLs = new WeakHashMap<ImageView, String>();
	
	/**
	 * Bound to the main looper so that every view update runs on the UI thread.
	 */
	private final Handler m_handler;
	
	public ImageDownloader(Context context) {
		m_handler = new Handler(context.getMainLooper());
	}
	
	public void download(final String url, final ImageView view) {
		view.setImageDrawable(null);
		synchronized (s_wantedURLs) {
			s_wantedURLs.put(view, url);
		}
		
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = fetch(url);
				if (bitmap == null)
					return;
				
				m_handler.post(new Runnable() {
					public void run() {
						synchronized (s_wantedURLs) {
							// Reads the map under the same lock that download writes with, so a
							// late result for a view that now wants another URL is dropped.
							if (url.equals(s_wantedURLs.get(view)))
								view.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}
	
	private static Bitmap fetch(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				// Any status other than 200 yields null, and the view stays empty.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				InputStream in = connection.getInputStream();
				// decodeStream returns null for data it cannot decode, which the caller treats
				// like a failed fetch.
				return BitmapFactory.decodeStream(in);
			} finally {
				// Runs after the decode has read the stream, so the connection is released on
				// every path, the early return included.
				connection.disconnect();
			}
		} catch (Exception e) {
			Utils.printStackTrace(e);
			return null;
		}
	}
}
