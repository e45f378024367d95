/*
 * Contract for a shared service object: an identity number and a recycle call.
 */
package cn.quanelia.base.ui.inject;

/**
 * A service object the Injector hands out. 0 is the identity of the default instance.
 */
public interface Identity {
	int getIdentityID();

	void recycle();
}
