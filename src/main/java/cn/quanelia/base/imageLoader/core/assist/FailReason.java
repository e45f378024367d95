/*
 * Pairs a FailType with the throwable behind a failed load; ImageLoader only ever uses IO_ERROR,
 * with a null cause for an empty uri.
 */
package cn.quanelia.base.imageLoader.core.assist;

/**
 * Why an image failed to load.
 */
public class FailReason {

	public enum FailType {
		IO_ERROR
	}

	private final FailType type;
	private final Throwable cause;

	public FailReason(FailType type, Throwable cause) {
		this.type = type;
		this.cause = cause;
	}

	public FailType getType() {
		return type;
	}

	public Throwable getCause() {
		return cause;
	}
}
