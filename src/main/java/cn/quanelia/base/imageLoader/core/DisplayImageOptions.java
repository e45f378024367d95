/*
 * Immutable display settings built with Builder and read directly by ImageLoader through the
 * package-private fields. A resource id of 0 means none, and both cache flags stay false unless
 * set, so new Builder().build() gives no placeholder and makes ImageLoader skip storing the result
 * in memory and on disk.
 */
package cn.quanelia.base.imageLoader.core;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * How ImageLoader shows an image: the drawables while loading, for an empty uri and on failure.
 */
public final class DisplayImageOptions {

	final int imageResOnLoading;
	final int imageResForEmptyUri;
	final int imageResOnFail;
	final boolean cacheInMemory;
	final boolean cacheOnDisk;

	private DisplayImageOptions(Builder builder) {
		imageResOnLoading = builder.imageResOnLoading;
		imageResForEmptyUri = builder.imageResForEmptyUri;
		imageResOnFail = builder.imageResOnFail;
		cacheInMemory = builder.cacheInMemory;
		cacheOnDisk = builder.cacheOnDisk;
	}

	/**
	 * 0 means no failure image, giving null without a resource lookup.
	 */
	public Drawable getImageOnFail(Resources res) {
		return imageResOnFail != 0 ? res.getDrawable(imageResOnFail) : null;
	}

	public static class Builder {
		private int imageResOnLoading;
		private int imageResForEmptyUri;
		private int imageResOnFail;
		private boolean cacheInMemory;
		private boolean cacheOnDisk;

		public Builder showImageOnLoading(int imageRes) {
			imageResOnLoading = imageRes;
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes) {
			imageResForEmptyUri = imageRes;
			return this;
		}

		public Builder showImageOnFail(int imageRes) {
			imageResOnFail = imageRes;
			return this;
		}

		public Builder cacheInMemory(boolean cacheInMemory) {
			this.cacheInMemory = cacheInMemory;
			return this;
		}

		public Builder cacheOnDisk(boolean cacheOnDisk) {
			this.cacheOnDisk = cacheOnDisk;
			return this;
		}

		/**
		 * Copies the builder's current values, so later builder calls do not change options
		 * already built.
		 */
		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
}
