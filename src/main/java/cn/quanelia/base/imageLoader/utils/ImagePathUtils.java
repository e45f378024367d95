package cn.quanelia.base.imageLoader.utils;

/**
 * Turns a path into the uri ImageLoader reads: 1 a local file, 4 a drawable resource id;
 * anything else is returned as it is.
 */
public final class ImagePathUtils {

	private ImagePathUtils() {
	}

	public static String getImagePath(int type, String path) {
		switch (type) {
			case 1:
				return "file://" + path;
			case 4:
				return "drawable://" + path;
			default:
				return path;
		}
	}
}
