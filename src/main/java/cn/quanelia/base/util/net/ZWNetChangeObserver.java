/*
 * Callbacks that ZWNetworkStateReceiver calls on each connectivity broadcast.
 */
package cn.quanelia.base.util.net;

public interface ZWNetChangeObserver {
	void onConnect(ZWNetWorkUtil.NetType type);

	void onDisConnect();
}
