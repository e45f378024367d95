/*
 * In onCreate, records the display size and density, sets up the downloader and puts the app's
 * shared services into the Injector under their types, so later getDefaultInstance calls return
 * these objects instead of building new ones. Sign-in and share objects are built lazily by the
 * getters and initPlatform; emoticons and image options are static helpers.
 */
package com.torsalix.school;

import android.content.Context;
import android.util.DisplayMetrics;

import cn.quanelia.base.ZWApplication;
import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.imageLoader.core.DisplayImageOptions;
import cn.quanelia.base.ui.inject.Injector;
import cn.quanelia.base.util.thread.ZWThreadEnforcer;

import com.liulishuo.filedownloader.FileDownloader;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.torsalix.school.app.LoginPrefs;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.rest.SchoolApiImpl;
import com.torsalix.school.socket.ChatListener;
import com.torsalix.school.socket.client.SocketClient;
import com.torsalix.school.socket.orm.DBDaoCenter;
import com.torsalix.school.ui.chat.FaceItem;

import java.util.List;

/**
 * The app: screen metrics, image loader and downloader, and the shared instances that nothing
 * else creates, registered with the Injector (screens get them by @AutoInject or
 * Injector.instance().getDefaultInstance(type)).
 */
public class MyApplication extends ZWApplication {

	/**
	 * Pixels, taken from the display metrics when onCreate runs.
	 */
	public int screenWidth;
	public int screenHight;
	/**
	 * Scale factor; for example 2.0 means two pixels per dp.
	 */
	public float density;

	/** the WeChat and QQ links (share); made on first use */
	public IWXAPI wxApi;
	public Tencent tencent;
	/** the Weibo sign-in: its app data (initPlatform(3)), the running sign-in and its token */
	public AuthInfo weiboAuthInfo;
	public SsoHandler ssoHandler;
	public Oauth2AccessToken weiboToken;

	/** the emoticons, filled by getChatFaces */
	public static FaceItem[] chatFaces;
	/** the emoticon pager pages; ChatActivity fills it */
	public static List<List<FaceItem>> chatFaceGroups;

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHight = dm.heightPixels;
		density = dm.density;

		// ImageLoader sets itself up from this Application on first use
		FileDownloader.setup(this);

		Injector injector = Injector.instance();
		// One session object is shared by the API client, the database center and every field
		// injected with UserSession.
		UserSession session = new UserSession();
		// Put before any screen asks; otherwise getDefaultInstance would try to build these types
		// itself.
		injector.putInstance(UserSession.class, session);
		injector.putInstance(LoginPrefs.class, new LoginPrefs(this));
		injector.putInstance(ZWEventBus.class, new ZWEventBus());
		injector.putInstance(SchoolApi.class, new SchoolApiImpl(session));
		injector.putInstance(ZWThreadEnforcer.class, new ZWThreadEnforcer());
		injector.putInstance(DBDaoCenter.class, new DBDaoCenter(this, session));
		// Stored under ChatListener, so fields of that type get this SocketClient; asking for
		// SocketClient itself builds a separate object if it can.
		injector.putInstance(ChatListener.class, new SocketClient(this));
	}

	public IWXAPI getWxApi() {
		// Created and registered once; later calls return the same object.
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
			wxApi.registerApp("YOUR_WECHAT_APP_ID");
		}
		return wxApi;
	}

	public Tencent getTencent() {
		if (tencent == null)
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		return tencent;
	}

	/** makes the sign-in link of one platform before use: 1 WeChat, 2 QQ, 3 Weibo */
	public void initPlatform(int which) {
		// Other numbers do nothing, and 3 builds weiboAuthInfo only once.
		if (which == 1) {
			getWxApi();
		} else if (which == 2) {
			getTencent();
		} else if (which == 3 && weiboAuthInfo == null) {
			weiboAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all");
		}
	}

	/** options showing the given image while loading, for no url and on failure; cached in memory and on disk */
	public static DisplayImageOptions createDisplayOptions(int placeholderRes) {
		// The same placeholder covers loading, an empty url and failure; each call builds new
		// options.
		return new DisplayImageOptions.Builder().showImageOnLoading(placeholderRes).showImageForEmptyUri(placeholderRes)
				.showImageOnFail(placeholderRes).cacheInMemory(true).cacheOnDisk(true).build();
	}

	public static FaceItem[] getChatFaces(Context ctx) {
		// Loaded on the first call and kept; the ctx of later calls goes unused.
		if (chatFaces == null) {
			chatFaces = FaceItem.loadFaces(ctx).toArray(new FaceItem[0]);
		}
		return chatFaces;
	}

	/** the chat's image options; the image loader draws no rounded corners, so radius (px) goes unused */
	public static DisplayImageOptions createRoundedDisplayOptions(int placeholderRes, int radius) {
		return createDisplayOptions(placeholderRes);
	}
}
