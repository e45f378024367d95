/*
 * Single shared loader that maps the framework's uris to Picasso requests and applies
 * DisplayImageOptions to them. picasso() lazily sets Picasso's singleton with a memory cache kept
 * here, which clearMemoryCache can empty; every public method goes through it. displayImage
 * handles an empty uri itself, otherwise builds the request, applies placeholder, error image and
 * cache policies, and adapts Picasso's callback to ImageLoadingListener; loadImage only fetches
 * into the caches.
 */
package cn.quanelia.base.imageLoader.core;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import cn.quanelia.base.imageLoader.core.assist.FailReason;
import cn.quanelia.base.imageLoader.core.imageaware.ImageAware;
import cn.quanelia.base.imageLoader.core.listener.ImageLoadingListener;
import cn.quanelia.base.ui.inject.Injector;

import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Shows images by uri (http(s)://, file://, content://, drawable://id) through Picasso, which
 * caches them, drops an older request for the same view and calls back on the main thread.
 */
public class ImageLoader {

	private static ImageLoader instance;

	private LruCache memoryCache;
	private File diskCacheDir;

	public static synchronized ImageLoader getInstance() {
		if (instance == null)
			instance = new ImageLoader();
		return instance;
	}

	/**
	 * Setup repeats until an Application is available: when Injector gives null, memoryCache stays
	 * null and the next call tries again.
	 */
	private synchronized Picasso picasso() {
		if (memoryCache == null) {
			Application app = Injector.instance().getDefaultInstance(Application.class);
			if (app != null) {
				memoryCache = new LruCache(app);
				diskCacheDir = new File(app.getCacheDir(), "picasso-cache");
				try {
					Picasso.setSingletonInstance(new Picasso.Builder(app).memoryCache(memoryCache).build());
				} catch (IllegalStateException e) {
					// Picasso was set up already; its own caches are used
				}
			}
		}
		return Picasso.get();
	}

	public void displayImage(String uri, ImageView view) {
		displayImage(uri, view, null, null);
	}

	public void displayImage(String uri, ImageView view, DisplayImageOptions options) {
		displayImage(uri, view, options, null);
	}

	public void displayImage(String uri, ImageAware imageAware, DisplayImageOptions options, ImageLoadingListener listener) {
		// The wrapped view must be an ImageView, or the cast throws ClassCastException.
		displayImage(uri, (ImageView) imageAware.getWrappedView(), options, listener);
	}

	public void displayImage(final String uri, final ImageView view, DisplayImageOptions options, final ImageLoadingListener listener) {
		if (uri == null || uri.length() == 0) {
			// Cancelling first stops an earlier request for this recycled view from overwriting
			// the empty image later.
			picasso().cancelRequest(view);
			// Example: options with empty-uri image 0 and a fail image show the fail image; no
			// options, or both ids 0, clear the view.
			int empty = options == null ? 0 : options.imageResForEmptyUri != 0 ? options.imageResForEmptyUri : options.imageResOnFail;
			if (empty != 0)
				view.setImageResource(empty);
			else
				view.setImageDrawable(null);
			// The reported failure has type IO_ERROR and a null cause.
			if (listener != null)
				listener.onLoadingFailed(uri, view, new FailReason(FailReason.FailType.IO_ERROR, null));
			return;
		}
		RequestCreator request = request(uri);
		if (options != null) {
			if (options.imageResOnLoading != 0)
				request.placeholder(options.imageResOnLoading);
			if (options.imageResOnFail != 0)
				request.error(options.imageResOnFail);
			// NO_STORE still reads copies already cached; it only stops this result from being
			// stored.
			if (!options.cacheInMemory)
				request.memoryPolicy(MemoryPolicy.NO_STORE);
			if (!options.cacheOnDisk)
				request.networkPolicy(NetworkPolicy.NO_STORE);
		}
		// Without a listener no callback is passed. On success the bitmap is read back from the
		// view, since Picasso's callback carries none; it is null when the drawable is not a
		// BitmapDrawable.
		request.into(view, listener == null ? null : new Callback() {
			@Override
			public void onSuccess() {
				Drawable drawable = view.getDrawable();
				Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
				listener.onLoadingComplete(uri, view, bitmap);
			}

			@Override
			public void onError(Exception e) {
				listener.onLoadingFailed(uri, view, new FailReason(FailReason.FailType.IO_ERROR, e));
			}
		});
	}

	/**
	 * Fetches the image into the caches; the listener is told when it is done.
	 */
	public void loadImage(final String uri, final ImageLoadingListener listener) {
		if (uri == null || uri.length() == 0)
			return;
		// Same uri handling as displayImage but nothing is shown; an empty uri is dropped without
		// telling the listener, and the listener gets a null view and bitmap.
		request(uri).fetch(listener == null ? null : new Callback() {
			@Override
			public void onSuccess() {
				listener.onLoadingComplete(uri, null, null);
			}

			@Override
			public void onError(Exception e) {
				listener.onLoadingFailed(uri, null, new FailReason(FailReason.FailType.IO_ERROR, e));
			}
		});
	}

	private RequestCreator request(String uri) {
		if (uri.startsWith("drawable://"))
			return picasso().load(Integer.parseInt(uri.substring("drawable://".length())));
		return picasso().load(uri);
	}

	public void clearMemoryCache() {
		// picasso() runs first so the cache fields are set before they are read.
		picasso();
		if (memoryCache != null)
			memoryCache.clear();
	}

	public void clearDiskCache() {
		picasso();
		// Only entries directly inside picasso-cache are deleted; with no Application yet,
		// diskCacheDir is null and nothing happens.
		File[] files = diskCacheDir == null ? null : diskCacheDir.listFiles();
		if (files != null)
			for (File file : files)
				file.delete();
	}
}
