/*
 * Registration gives each Context its own receiver for connectivity broadcasts and adds the
 * Context to a shared observer list when it implements ZWNetChangeObserver; unregistering undoes
 * both. Every receiver notifies all observers, so each observer is called once per registered
 * receiver for a single change.
 */
package cn.quanelia.base.util.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered observers when the connection comes or goes.
 */
public class ZWNetworkStateReceiver extends BroadcastReceiver {

	/**
	 * onReceive iterates a copy, so an observer that unregisters during its callback does not
	 * break the loop.
	 */
	private static final List<ZWNetChangeObserver> observers = new ArrayList<ZWNetChangeObserver>();
	/**
	 * One receiver per Context, which also makes a second register call for the same Context do
	 * nothing.
	 */
	private static final java.util.Map<Context, ZWNetworkStateReceiver> receivers = new java.util.HashMap<Context, ZWNetworkStateReceiver>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// The type is read fresh when the broadcast arrives, not taken from the intent.
		ZWNetWorkUtil.NetType type = ZWNetWorkUtil.getAPNType(context);
		for (ZWNetChangeObserver observer : new ArrayList<ZWNetChangeObserver>(observers)) {
			if (type == ZWNetWorkUtil.NetType.NONE)
				observer.onDisConnect();
			else
				observer.onConnect(type);
		}
	}

	public static synchronized void registerNetworkStateReceiver(Context ctx) {
		if (receivers.containsKey(ctx))
			return;
		ZWNetworkStateReceiver receiver = new ZWNetworkStateReceiver();
		receivers.put(ctx, receiver);
		if (ctx instanceof ZWNetChangeObserver)
			observers.add((ZWNetChangeObserver) ctx);
		ctx.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static synchronized void unRegisterNetworkStateReceiver(Context ctx) {
		ZWNetworkStateReceiver receiver = receivers.remove(ctx);
		observers.remove(ctx);
		// A Context with no receiver is skipped rather than passed to unregisterReceiver, which
		// throws for an unknown receiver.
		if (receiver != null)
			ctx.unregisterReceiver(receiver);
	}
}
