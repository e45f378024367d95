/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package cn.quanelia.base.exception;

/**
 * Thrown by a request when no network is connected.
 */
public class NetworkAvailableException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetworkAvailableException(String message) {
		super(message);
	}
}
