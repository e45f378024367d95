/*
 * Implements SchoolApi by turning each call into one asynchronous HTTP request whose parsed reply
 * goes only to the caller's AsyncTaskHandler. A typical method wraps the Activity, a fastjson
 * TypeReference for the reply type and the handler in a ZWAsyncTask. It then builds a
 * ZWRequestConfig with the URL, an optional HTTP method and form values, and passes the task to
 * executeTask. prepareConfig adds an HTTP Basic Authorization header built from the session's
 * current user. executeTask first gives acquireToken a chance to fetch a session token when none
 * is stored, then runs the task on the thread pool where the platform allows it. The UserSession
 * passed to the constructor is the state both helpers share, and tokenPending keeps token fetches
 * from overlapping.
 */
package com.torsalix.school.rest;

import android.app.Activity;
import android.os.AsyncTask;

import cn.quanelia.base.event.ZWEventBus;
import cn.quanelia.base.ui.inject.Identity;
import cn.quanelia.base.ui.inject.Injector;
import cn.quanelia.base.util.AndroidVersionCheckUtils;
import cn.quanelia.base.util.rest.AsyncTaskHandler;
import cn.quanelia.base.util.rest.ZWAsyncTask;
import cn.quanelia.base.util.rest.ZWRequestConfig;
import cn.quanelia.base.util.rest.ZWResult;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.torsalix.school.app.UserSession;
import com.torsalix.school.request.ApiEndpoints;
import com.torsalix.school.request.SchoolApi;
import com.torsalix.school.circle.CircleReplyInfo;
import com.torsalix.school.circle.ImageInfo;
import com.torsalix.school.entity.Album;
import com.torsalix.school.entity.AppVersion;
import com.torsalix.school.entity.BaseObjResult;
import com.torsalix.school.entity.BaseStrObjResult;
import com.torsalix.school.entity.CircleInfo;
import com.torsalix.school.entity.DormInfo;
import com.torsalix.school.entity.ClassInfo;
import com.torsalix.school.entity.ClassMessage;
import com.torsalix.school.entity.ContactInfo;
import com.torsalix.school.entity.EvaClassInfo;
import com.torsalix.school.entity.EvaCountResult;
import com.torsalix.school.entity.EvaGroupInfo;
import com.torsalix.school.entity.EvaGroupUser;
import com.torsalix.school.entity.EvaStudentInfo;
import com.torsalix.school.entity.FaceInfo;
import com.torsalix.school.entity.FixRegDto;
import com.torsalix.school.entity.HomeNotice;
import com.torsalix.school.entity.IndexMsgResult;
import com.torsalix.school.entity.LeaveInfo;
import com.torsalix.school.entity.LeaveReasonJson;
import com.torsalix.school.entity.MenuInfo;
import com.torsalix.school.entity.ParentBindInfo;
import com.torsalix.school.entity.PermissionMenu;
import com.torsalix.school.entity.PriseInfo;
import com.torsalix.school.entity.ReadCountInfo;
import com.torsalix.school.entity.ReadStudent;
import com.torsalix.school.entity.ReadSumResult;
import com.torsalix.school.entity.ReaderState;
import com.torsalix.school.entity.SchoolNotice;
import com.torsalix.school.entity.SchoolTreeInfo;
import com.torsalix.school.entity.SignAccountInfo;
import com.torsalix.school.entity.SignCntInfo;
import com.torsalix.school.entity.SortModel;
import com.torsalix.school.entity.TokenInfo;
import com.torsalix.school.entity.UserInfo;
import com.torsalix.school.entity.VideoInfo;
import com.torsalix.school.entity.VisitorResult;
import com.torsalix.school.entity.WKTypeInfo;
import com.torsalix.school.entity.WKVideoInfo;
import com.torsalix.school.entity.Welcome;
import com.torsalix.school.util.CommonUtil;
import com.torsalix.school.util.Rom;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.http.HttpMethod;
import org.springframework.util.support.Base64;

/**
 * Also implements Identity, answering with a fixed id of 0 and an empty recycle, so two instances
 * are not told apart through that interface.
 */
public class SchoolApiImpl implements Identity, SchoolApi {

	/**
	 * Shared session, read by prepareConfig and acquireToken for the current user and token, and
	 * written by this class only on acquireToken's success path. It must be non-null, since both
	 * helpers call it without a check.
	 */
	UserSession session;
	/**
	 * True from the moment acquireToken starts a token request until that request's afterTaskDoing
	 * runs. While it is true, later acquireToken calls return at once, so a burst of requests
	 * triggers one token fetch instead of one each. It also stops recursion: loadToken runs
	 * through executeTask, which calls acquireToken again, and that nested call finds the flag
	 * already set.
	 */
	private boolean tokenPending;

	/**
	 * The session given here is kept for the object's whole life; nothing in this class replaces
	 * it.
	 */
	public SchoolApiImpl(UserSession session) {
		this.session = session;
	}

	/**
	 * Saves a homework or notice built from the dto. isHomework picks the homework save endpoint
	 * over the notice one, and isScreen and isParent travel as numbers: isScreen true with
	 * isParent false gives isscreen=1 and isparent=0.
	 */
	@Override
	public void publishHomeNotice(Activity activity, HomeNotice dto,
			boolean isHomework, boolean isScreen, boolean isParent,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		// The anonymous TypeReference subclass keeps the full generic type BaseObjResult<String>
		// available at runtime, which fastjson needs to build the reply in that shape. Every
		// method below repeats this pattern with its own reply type.
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);

		// The config must be attached to the task before executeTask runs, because executeTask
		// passes task.config as the execute argument. The methods below all assign
		// asyncTask.config before starting the task.
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(isHomework ? ApiEndpoints.homeworkSave :ApiEndpoints.noticeSave);
		asyncTask.config = config;
		// prepareConfig only writes the Authorization header, so whether it runs before or after
		// the form values are added makes no difference to the request. The methods in this class
		// call it at both points.
		prepareConfig(config);
		config.putValueWithOutEncode("begintime", dto.getBegintime());
		config.putValueWithOutEncode("endtime", dto.getEndtime());
		config.putValueWithOutEncode("classid", dto.getClassid());
		config.putValueWithOutEncode("notice", dto.getNotice());
		// trimToEmpty turns a null title into an empty string and strips outer whitespace, so "
		// Trip  " is sent as "Trip". The other dto fields are passed without this treatment.
		config.putValueWithOutEncode("title",
				StringUtils.trimToEmpty(dto.getTitle()));
		config.putValueWithOutEncode("pic", dto.getPic());
		config.putValueWithOutEncode("picsmall", dto.getPicsmall());
		config.putValueWithOutEncode("video", dto.getVideo());
		config.putValueWithOutEncode("videoimg", dto.getVideoimg());
		config.putValueWithOutEncode("voice", dto.getVoice());
		config.putValueWithOutEncode("stuguid", dto.getStuguid());
		config.putValueWithOutEncode("stuname", dto.getStuname());
		config.putValueWithOutEncode("videosmallimg", dto.getVideosmallimg());
		// volicelen is left out of the request entirely when it is null or empty, rather than
		// being sent blank.
		if (StringUtils.isNotEmpty(dto.getVolicelen())) {
			config.putValueWithOutEncode("volicelen", dto.getVolicelen());
		}
		config.putValueWithOutEncode("isscreen", isScreen ? 1 : 0);
		config.putValueWithOutEncode("isparent", isParent ? 1 : 0);

		// executeTask may first start a token fetch for this Activity. It then runs this request
		// at once, without waiting for that fetch to finish.
		executeTask(asyncTask);
	}

	/**
	 * isHomework chooses between the homework and notice delete endpoints, and the id is the only
	 * form value sent.
	 */
	@Override
	public void deleteHomeworkOrNotice(Activity activity, String id, boolean isHomework,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(isHomework ? ApiEndpoints.homeworkDelete : ApiEndpoints.noticeDelete);
		asyncTask.config = config;
		prepareConfig(config);
		// The direct launch below bypasses executeTask, so this request never triggers
		// acquireToken. On recent platform versions a plain execute also queues the task behind
		// other tasks started the same way, running them one at a time.
		config.putValueWithOutEncode("id", id);
		// runs on the default executor instead of the thread pool
		asyncTask.execute(asyncTask.config);
	}

	/**
	 * Deletes a welcome entry by id, using the same direct launch as deleteHomeworkOrNotice, so no
	 * token fetch is triggered for it.
	 */
	@Override
	public void deleteWelcome(Activity activity, String id,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.welcomeDelete);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("id", id);
		// runs on the default executor instead of the thread pool
		asyncTask.execute(asyncTask.config);
	}

	/**
	 * Sends no form values. The only user data in the request is the Authorization header that
	 * prepareConfig adds.
	 */
	@Override
	public void loadPermissionMenus(Activity activity,
			AsyncTaskHandler<BaseObjResult<List<PermissionMenu>>> handler) {
		ZWAsyncTask<BaseObjResult<List<PermissionMenu>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<PermissionMenu>>>(
				activity,
				new TypeReference<BaseObjResult<List<PermissionMenu>>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.permissionMenu);
		asyncTask.config = config;
		prepareConfig(config);
		executeTask(asyncTask);
	}

	/**
	 * Requests one page of class entries for the given classid. The page size is fixed at 4 and
	 * the caller supplies pageno.
	 */
	@Override
	public void loadClassInfos(Activity activity, String classid, int pageno,
			AsyncTaskHandler<BaseObjResult<List<ClassInfo>>> handler) {
		ZWAsyncTask<BaseObjResult<List<ClassInfo>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<ClassInfo>>>(
				activity, new TypeReference<BaseObjResult<List<ClassInfo>>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.getAppIndex);
		asyncTask.config = config;
		// These values are added before prepareConfig. That order is harmless, because
		// prepareConfig touches only the header.
		config.putValueWithOutEncode("length", 4);
		config.putValueWithOutEncode("pageno", pageno);
		config.putValueWithOutEncode("classid", classid);
		prepareConfig(config);
		executeTask(asyncTask);
	}

	/**
	 * Sends length as -1 and no pageno, leaving the list size to the server's handling of that
	 * value.
	 */
	@Override
	public void loadSchoolNoticeList(Activity activity,
			AsyncTaskHandler<BaseObjResult<List<SchoolNotice>>> handler) {
		ZWAsyncTask<BaseObjResult<List<SchoolNotice>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<SchoolNotice>>>(
				activity, new TypeReference<BaseObjResult<List<SchoolNotice>>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.schoolNoticeQueryList);
		asyncTask.config = config;
		config.putValueWithOutEncode("length", -1);
		prepareConfig(config);
		executeTask(asyncTask);
	}
	/**
	 * Shared launcher used by nearly every request method. It requires task.config to be set
	 * already, because that object becomes the single argument handed to the task.
	 */
	private void executeTask(ZWAsyncTask<?> task){
		// The token fetch is attempted only while the task's context reference still yields an
		// Activity. A task whose context is gone or is not an Activity runs without one.
		if (task.ctx.get() instanceof Activity) {
			acquireToken((Activity) task.ctx.get());
		}
		// executeOnExecutor exists only from Honeycomb onward. On those versions
		// THREAD_POOL_EXECUTOR lets several requests run side by side instead of queuing behind
		// one another, and older versions fall back to execute.
		if(AndroidVersionCheckUtils.hasHoneycomb()){
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task.config);
		}else{
			task.execute(task.config);
		}
	}
	/**
	 * Fetches a caller-supplied absolute URL and parses the reply as a plain JSONObject.
	 * prepareConfig is not called, so no Authorization header is added, and the URL is used
	 * exactly as given.
	 */
	@Override
	public void fetchJson(Activity activity, String url,
			AsyncTaskHandler<JSONObject> handler) {
		ZWAsyncTask<JSONObject> asyncTask = new ZWAsyncTask<JSONObject>(
				activity, new TypeReference<JSONObject>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = url;
		asyncTask.config = config;
		executeTask(asyncTask);
	}

	/**
	 * Calls the login endpoint with no form values, so the user's identity reaches the server only
	 * through the header from prepareConfig.
	 */
	@Override
	public void loadUserInfo(Activity activity, String username,
			String password, AsyncTaskHandler<BaseObjResult<UserInfo>> handler) {
		ZWAsyncTask<BaseObjResult<UserInfo>> asyncTask = new ZWAsyncTask<BaseObjResult<UserInfo>>(
				activity, new TypeReference<BaseObjResult<UserInfo>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.toLogin);
		asyncTask.config = config;
		prepareConfig(config);
		executeTask(asyncTask);
	}

	/**
	 * Saves a welcome entry, sending eight of its fields unchanged: content, exam, unshared,
	 * ticketno, the time range, classid and bgcolor.
	 */
	@Override
	public void submitWelcome(Activity activity, Welcome welcome,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.welcomeSave);
		asyncTask.config = config;
		prepareConfig(config);

		config.putValueWithOutEncode("content", welcome.getContent());
		config.putValueWithOutEncode("exam", welcome.getExam());
		config.putValueWithOutEncode("unshared", welcome.getUnshared());
		config.putValueWithOutEncode("ticketno", welcome.getTicketno());
		config.putValueWithOutEncode("begintime", welcome.getBegintime());
		config.putValueWithOutEncode("endtime", welcome.getEndtime());
		config.putValueWithOutEncode("classid", welcome.getClassid());
		config.putValueWithOutEncode("bgcolor", welcome.getBgcolor());
		executeTask(asyncTask);
	}

	/**
	 * Lists albums. The request carries nothing but the user header.
	 */
	@Override
	public void loadAlbums(Activity activity,
			AsyncTaskHandler<BaseObjResult<List<Album>>> handler) {
		ZWAsyncTask<BaseObjResult<List<Album>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<Album>>>(
				activity, new TypeReference<BaseObjResult<List<Album>>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.galleryQueryList);
		asyncTask.config = config;
		prepareConfig(config);
		executeTask(asyncTask);
	}

	/**
	 * Saves an album with its guid, title, time range and oldclassid, all taken from the Album
	 * object.
	 */
	@Override
	public void saveAlbum(Activity activity, Album al,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.gallerySave);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("guid", al.getGuid());
		config.putValueWithOutEncode("title", al.getTitle());
		config.putValueWithOutEncode("title", al.getTitle());
		config.putValueWithOutEncode("begintime", al.getBegintime());
		config.putValueWithOutEncode("endtime", al.getEndtime());
		config.putValueWithOutEncode("oldclassid", al.getOldclassid());
		executeTask(asyncTask);
	}

	/**
	 * Lists the photos of one album; pguid is the same key that saveAlbumImage uses to attach
	 * photos.
	 */
	@Override
	public void loadImages(Activity activity, String pguid,
			AsyncTaskHandler<BaseObjResult<List<ImageInfo>>> handler) {
		ZWAsyncTask<BaseObjResult<List<ImageInfo>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<ImageInfo>>>(
				activity, new TypeReference<BaseObjResult<List<ImageInfo>>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.galleryPhotoQueryList);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("pguid", pguid);
		executeTask(asyncTask);
	}

	/**
	 * Attaches photo information to the album named by pguid. picinfo is forwarded as a single
	 * string, without parsing or splitting.
	 */
	@Override
	public void saveAlbumImage(Activity activity, String pguid,
			String picinfo, String begintime, String endtime,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.galleryPhotoSave);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("pguid", pguid);
		config.putValueWithOutEncode("picinfo", picinfo);
		config.putValueWithOutEncode("begintime", begintime);
		config.putValueWithOutEncode("endtime", endtime);
		executeTask(asyncTask);
	}

	/**
	 * Deletes an album by id, using the gallery delete endpoint.
	 */
	@Override
	public void deleteAlbum(Activity activity, String id,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.galleryDelete);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("id", id);
		executeTask(asyncTask);
	}

	/**
	 * Deletes one photo by id. It differs from deleteAlbum only in the endpoint used.
	 */
	@Override
	public void deleteAlbumImage(Activity activity, String id,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.galleryPhotoDelete);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("id", id);
		executeTask(asyncTask);
	}

	/**
	 * Only newpwd goes in the form. The Authorization header is still built from the password held
	 * by the session user, because this method does not change the session.
	 */
	@Override
	public void modifyPassword(Activity activity, String newpwd,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.modifyPassword);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("newpwd", newpwd);
		executeTask(asyncTask);
	}

	/**
	 * Version check request. Its schoolid and flag values are fixed literals rather than computed
	 * ones.
	 */
	@Override
	public void checkAppVersion(Activity activity, String schoolid,
			AsyncTaskHandler<BaseObjResult<AppVersion>> handler) {
		ZWAsyncTask<BaseObjResult<AppVersion>> asyncTask = new ZWAsyncTask<BaseObjResult<AppVersion>>(
				activity, new TypeReference<BaseObjResult<AppVersion>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.checkVersion);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("schoolid", "1");
		config.putValueWithOutEncode("flag", "2");
		executeTask(asyncTask);
	}

	/**
	 * Pages through school news ten items at a time, with pageNo supplied by the caller.
	 */
	@Override
	public void loadSchoolNews(Activity activity, int pageNo,
			AsyncTaskHandler<BaseObjResult<List<SchoolNotice>>> handler) {
		ZWAsyncTask<BaseObjResult<List<SchoolNotice>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<SchoolNotice>>>(
				activity, new TypeReference<BaseObjResult<List<SchoolNotice>>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.schoolNewsQueryList);
		asyncTask.config = config;
		config.putValueWithOutEncode("length", 10);
		config.putValueWithOutEncode("pageno", pageNo);
		prepareConfig(config);
		executeTask(asyncTask);
	}

	/**
	 * The reply is parsed straight into ContactInfo, with no BaseObjResult wrapper, so the handler
	 * gets the fields of the top-level JSON object. length is sent as -1 alongside the caller's
	 * pageNo.
	 */
	@Override
	public void loadContactInfo(Activity activity, int pageNo,
			AsyncTaskHandler<ContactInfo> handler) {
		ZWAsyncTask<ContactInfo> asyncTask = new ZWAsyncTask<ContactInfo>(
				activity, new TypeReference<ContactInfo>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.queryUserList);
		asyncTask.config = config;
		config.putValueWithOutEncode("length", -1);
		config.putValueWithOutEncode("pageno", pageNo);
		prepareConfig(config);
		executeTask(asyncTask);
	}

	/**
	 * Requests parent phone entries for one class as SortModel items, sending length -1 and the
	 * classid.
	 */
	@Override
	public void loadParentPhones(Activity activity, String classid,
			AsyncTaskHandler<BaseObjResult<List<SortModel>>> handler) {
		ZWAsyncTask<BaseObjResult<List<SortModel>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<SortModel>>>(
				activity, new TypeReference<BaseObjResult<List<SortModel>>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.getParentPhone);
		asyncTask.config = config;
		config.putValueWithOutEncode("length", -1);
		config.putValueWithOutEncode("classid", classid);
		prepareConfig(config);
		executeTask(asyncTask);
	}

	/**
	 * The student's guid is sent under the key id, not stuguid.
	 */
	@Override
	public void loadParentBinds(Activity activity, String stuguid,
			AsyncTaskHandler<BaseObjResult<List<ParentBindInfo>>> handler) {
		ZWAsyncTask<BaseObjResult<List<ParentBindInfo>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<ParentBindInfo>>>(
				activity,
				new TypeReference<BaseObjResult<List<ParentBindInfo>>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.bindStudentParent);
		asyncTask.config = config;
		config.putValueWithOutEncode("id", stuguid);
		prepareConfig(config);
		executeTask(asyncTask);
	}

	/**
	 * Sends both mobile and tel in one request; neither value is checked or trimmed here.
	 */
	@Override
	public void modifyPhone(Activity activity, String mobile, String tel,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.modifyPhone);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("mobile", mobile);
		config.putValueWithOutEncode("tel", tel);
		executeTask(asyncTask);
	}

	/**
	 * Sends the picture reference as a plain string under the key pic.
	 */
	@Override
	public void modifyPicture(Activity activity, String pic,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.modifyPicture);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("pic", pic);
		executeTask(asyncTask);
	}

	/**
	 * Registers a push token with an explicit POST. The request carries the token and its type,
	 * the phone maker from Rom.getPhoneFactory, and the app version name from CommonUtil in the
	 * remark field.
	 */
	@Override
	public void savePushToken(Activity activity, String phonetoken,
			String phonetype, AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.httpMethod = HttpMethod.POST;
		config.url = ApiEndpoints.getUrl(ApiEndpoints.saveToken);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("phonetoken", phonetoken);
		config.putValueWithOutEncode("phonetype", phonetype);
		config.putValueWithOutEncode("factory", Rom.getPhoneFactory());
		config.putValueWithOutEncode("remark",
				CommonUtil.getAppVersionName(activity));
		executeTask(asyncTask);
	}

	/**
	 * Lists welcome entries with length -1 and no paging value.
	 */
	@Override
	public void loadWelcomes(Activity activity,
			AsyncTaskHandler<BaseObjResult<List<Welcome>>> handler) {
		ZWAsyncTask<BaseObjResult<List<Welcome>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<Welcome>>>(
				activity, new TypeReference<BaseObjResult<List<Welcome>>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.welcomeQueryList);
		asyncTask.config = config;
		config.putValueWithOutEncode("length", -1);
		prepareConfig(config);
		executeTask(asyncTask);
	}

	/**
	 * Lists videos with length -1 and no paging value, in the same shape as loadWelcomes.
	 */
	@Override
	public void loadVideos(Activity activity,
			AsyncTaskHandler<BaseObjResult<List<VideoInfo>>> handler) {
		ZWAsyncTask<BaseObjResult<List<VideoInfo>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<VideoInfo>>>(
				activity, new TypeReference<BaseObjResult<List<VideoInfo>>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.videoQueryList);
		asyncTask.config = config;
		config.putValueWithOutEncode("length", -1);
		prepareConfig(config);
		executeTask(asyncTask);
	}

	/**
	 * Saves a school notice with an explicit POST, sending only the notice text and its begin and
	 * end times.
	 */
	@Override
	public void submitSchoolNotice(Activity activity, SchoolNotice notice,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.httpMethod = HttpMethod.POST;
		config.url = ApiEndpoints.getUrl(ApiEndpoints.schoolNoticeSave);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("notice", notice.getNotice());
		config.putValueWithOutEncode("begintime", notice.getBegintime());
		config.putValueWithOutEncode("endtime", notice.getEndtime());
		executeTask(asyncTask);
	}

	/**
	 * Deletes a school notice by id. Unlike several other deletes in this class, it sets POST
	 * explicitly.
	 */
	@Override
	public void deleteSchoolNotice(Activity activity, String id,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.httpMethod = HttpMethod.POST;
		config.url = ApiEndpoints.getUrl(ApiEndpoints.schoolNoticeDelete);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("id", id);
		executeTask(asyncTask);
	}

	/**
	 * Saves a video entry with POST. videourl is the only media field sent; title, unshared,
	 * classid and the time range go with it.
	 */
	@Override
	public void submitVideo(Activity activity, VideoInfo video,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.httpMethod = HttpMethod.POST;
		config.url = ApiEndpoints.getUrl(ApiEndpoints.videoSave);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("title", video.getTitle());
		config.putValueWithOutEncode("unshared", video.getUnshared());
		config.putValueWithOutEncode("classid", video.getClassid());
		config.putValueWithOutEncode("begintime", video.getBegintime());
		config.putValueWithOutEncode("endtime", video.getEndtime());
		config.putValueWithOutEncode("videourl", video.getVideourl());
		executeTask(asyncTask);
	}

	/**
	 * Deletes a video by id without setting an HTTP method, so the default from copyDefault
	 * applies.
	 */
	@Override
	public void deleteVideo(Activity activity, String id,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.videoDelete);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("id", id);
		executeTask(asyncTask);
	}

	/**
	 * The reply is parsed as a bare list of SchoolTreeInfo, with no BaseObjResult wrapper around
	 * it.
	 */
	@Override
	public void loadSchoolTree(Activity activity,
			AsyncTaskHandler<List<SchoolTreeInfo>> handler) {
		ZWAsyncTask<List<SchoolTreeInfo>> asyncTask = new ZWAsyncTask<List<SchoolTreeInfo>>(
				activity, new TypeReference<List<SchoolTreeInfo>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.schoolTreeList);
		asyncTask.config = config;
		prepareConfig(config);
		executeTask(asyncTask);
	}

	/**
	 * Requests one page of messages for a class. No length is sent, so the page size is decided by
	 * the server.
	 */
	@Override
	public void loadClassMessages(Activity activity, String classid,
			int pageno,
			AsyncTaskHandler<BaseObjResult<List<ClassMessage>>> handler) {
		ZWAsyncTask<BaseObjResult<List<ClassMessage>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<ClassMessage>>>(
				activity,
				new TypeReference<BaseObjResult<List<ClassMessage>>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.getAppAll);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("classid", classid);
		config.putValueWithOutEncode("pageno", pageno);
		executeTask(asyncTask);
	}

	/**
	 * Requests the menu list without prepareConfig, so no Authorization header is added. reqsource
	 * is a fixed 1 and schoolid comes from the caller.
	 */
	@Override
	public void loadMenus(Activity activity, String schoolid,
			AsyncTaskHandler<List<MenuInfo>> handler) {
		ZWAsyncTask<List<MenuInfo>> asyncTask = new ZWAsyncTask<List<MenuInfo>>(
				activity, new TypeReference<List<MenuInfo>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.appCenterQueryList);
		asyncTask.config = config;
		config.putValueWithOutEncode("schoolid", schoolid);
		config.putValueWithOutEncode("reqsource", 1);
		executeTask(asyncTask);
	}

	/**
	 * Pages through safety-work notices ten at a time. The reply uses BaseStrObjResult instead of
	 * BaseObjResult.
	 */
	@Override
	public void loadSafeWorks(Activity activity, int pageNo,
			AsyncTaskHandler<BaseStrObjResult<List<SchoolNotice>>> handler) {
		ZWAsyncTask<BaseStrObjResult<List<SchoolNotice>>> asyncTask = new ZWAsyncTask<BaseStrObjResult<List<SchoolNotice>>>(
				activity,
				new TypeReference<BaseStrObjResult<List<SchoolNotice>>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.safeWorkQueryList);
		asyncTask.config = config;
		config.putValueWithOutEncode("length", 10);
		config.putValueWithOutEncode("pageno", pageNo);
		prepareConfig(config);
		executeTask(asyncTask);
	}

	/**
	 * Requests a read summary with only the user header; the reply type is ReadSumResult itself,
	 * not a wrapper.
	 */
	@Override
	public void loadReadSummary(Activity activity,
			AsyncTaskHandler<ReadSumResult> handler) {
		ZWAsyncTask<ReadSumResult> asyncTask = new ZWAsyncTask<ReadSumResult>(
				activity, new TypeReference<ReadSumResult>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.safeWorkClassReadView);
		asyncTask.config = config;
		prepareConfig(config);
		executeTask(asyncTask);
	}

	/**
	 * Lists reader states for the item named by guid, with the reply wrapped in BaseStrObjResult.
	 */
	@Override
	public void loadReaderStates(Activity activity, String guid,
			AsyncTaskHandler<BaseStrObjResult<List<ReaderState>>> handler) {
		ZWAsyncTask<BaseStrObjResult<List<ReaderState>>> asyncTask = new ZWAsyncTask<BaseStrObjResult<List<ReaderState>>>(
				activity,
				new TypeReference<BaseStrObjResult<List<ReaderState>>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.safeWorkReaderList);
		asyncTask.config = config;
		config.putValueWithOutEncode("guid", guid);
		prepareConfig(config);
		executeTask(asyncTask);
	}

	/**
	 * Same guid parameter as loadReaderStates, sent to the per-item class read view endpoint and
	 * returning ReadCountInfo entries.
	 */
	@Override
	public void loadReadCounts(Activity activity, String guid,
			AsyncTaskHandler<BaseStrObjResult<List<ReadCountInfo>>> handler) {
		ZWAsyncTask<BaseStrObjResult<List<ReadCountInfo>>> asyncTask = new ZWAsyncTask<BaseStrObjResult<List<ReadCountInfo>>>(
				activity,
				new TypeReference<BaseStrObjResult<List<ReadCountInfo>>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.safeWorkClassReadViewById);
		asyncTask.config = config;
		config.putValueWithOutEncode("guid", guid);
		prepareConfig(config);
		executeTask(asyncTask);
	}

	/**
	 * Records a teacher sign with the given sn value, which is the only form field.
	 */
	@Override
	public void saveTeacherSign(Activity activity, String sn,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.teacherSignSave);
		asyncTask.config = config;
		config.putValueWithOutEncode("sn", sn);
		prepareConfig(config);
		executeTask(asyncTask);
	}

	/**
	 * The reply is an IndexMsgResult holding two lists of ClassMessage. classids is sent under the
	 * singular key classid, with length fixed at 10 and the caller's pageno.
	 */
	@Override
	public void loadIndexMessages(
			Activity activity,
			String classids,
			int pageno,
			AsyncTaskHandler<IndexMsgResult<List<ClassMessage>, List<ClassMessage>>> handler) {
		ZWAsyncTask<IndexMsgResult<List<ClassMessage>, List<ClassMessage>>> asyncTask = new ZWAsyncTask<IndexMsgResult<List<ClassMessage>, List<ClassMessage>>>(
				activity,
				new TypeReference<IndexMsgResult<List<ClassMessage>, List<ClassMessage>>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.homeNotice);
		asyncTask.config = config;
		config.putValueWithOutEncode("classid", classids);
		prepareConfig(config);
		config.putValueWithOutEncode("length", 10);
		config.putValueWithOutEncode("pageno", pageno);
		executeTask(asyncTask);
	}

	/**
	 * Lists the Wk types by school. The request has no form values, so only the user header
	 * identifies the caller.
	 */
	@Override
	public void loadWkTypes(Activity activity,
			AsyncTaskHandler<BaseObjResult<List<WKTypeInfo>>> handler) {

		ZWAsyncTask<BaseObjResult<List<WKTypeInfo>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<WKTypeInfo>>>(
				activity, new TypeReference<BaseObjResult<List<WKTypeInfo>>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.videoWkBySchool);
		asyncTask.config = config;
		prepareConfig(config);
		executeTask(asyncTask);
	}

	/**
	 * Lists Wk videos with no filters or paging values.
	 */
	@Override
	public void loadWkVideos(Activity activity,
			AsyncTaskHandler<BaseObjResult<List<WKVideoInfo>>> handler) {
		ZWAsyncTask<BaseObjResult<List<WKVideoInfo>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<WKVideoInfo>>>(
				activity, new TypeReference<BaseObjResult<List<WKVideoInfo>>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.videoWkQueryList);
		asyncTask.config = config;
		prepareConfig(config);
		executeTask(asyncTask);
	}

	/**
	 * Saves a Wk video, sending classid, type, title and videourl taken from the WKVideoInfo.
	 */
	@Override
	public void submitWkVideo(Activity activity, WKVideoInfo video,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.videoWkSave);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("classid", video.getClassid());
		config.putValueWithOutEncode("type", video.getType());
		config.putValueWithOutEncode("title", video.getTitle());
		config.putValueWithOutEncode("videourl", video.getVideourl());
		executeTask(asyncTask);

	}

	/**
	 * Deletes a Wk video by id.
	 */
	@Override
	public void deleteWkVideo(Activity activity, String id,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.videoWkDelete);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("id", id);
		executeTask(asyncTask);
	}

	/**
	 * Lists review classes for the current user; nothing but the header is sent.
	 */
	@Override
	public void loadEvaClasses(Activity activity,
			AsyncTaskHandler<BaseObjResult<List<EvaClassInfo>>> handler) {
		ZWAsyncTask<BaseObjResult<List<EvaClassInfo>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<EvaClassInfo>>>(
				activity, new TypeReference<BaseObjResult<List<EvaClassInfo>>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.studentReviewByClass);
		asyncTask.config = config;
		prepareConfig(config);
		executeTask(asyncTask);
	}

	/**
	 * Lists leave entries with POST. The date argument is sent under the key starttime, and the
	 * reply is a bare list.
	 */
	@Override
	public void loadLeaveInfos(Activity activity, String classid, String date,
			AsyncTaskHandler<List<LeaveInfo>> handler) {
		ZWAsyncTask<List<LeaveInfo>> asyncTask = new ZWAsyncTask<List<LeaveInfo>>(
				activity, new TypeReference<List<LeaveInfo>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.leaveByClass);
		asyncTask.config = config;
		config.httpMethod = HttpMethod.POST;
		prepareConfig(config);
		config.putValueWithOutEncode("classid", classid);
		config.putValueWithOutEncode("starttime", date);
		executeTask(asyncTask);
	}

	/**
	 * Lists absent students for a class and day, sending the date under the key starttime, just as
	 * loadLeaveInfos does.
	 */
	@Override
	public void loadAbsences(Activity activity, String classid, String date,
			AsyncTaskHandler<BaseObjResult<List<FaceInfo>>> handler) {
		ZWAsyncTask<BaseObjResult<List<FaceInfo>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<FaceInfo>>>(
				activity, new TypeReference<BaseObjResult<List<FaceInfo>>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.todayAbsent);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("classid", classid);
		config.putValueWithOutEncode("starttime", date);
		executeTask(asyncTask);
	}

	/**
	 * Same parameters as loadAbsences, sent to the sign-detail endpoint and returning FaceInfo
	 * entries for arrivals.
	 */
	@Override
	public void loadArrivals(Activity activity, String classid,
			String date,
			AsyncTaskHandler<BaseObjResult<List<FaceInfo>>> handler) {
		ZWAsyncTask<BaseObjResult<List<FaceInfo>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<FaceInfo>>>(
				activity, new TypeReference<BaseObjResult<List<FaceInfo>>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.todaySignDetail);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("classid", classid);
		config.putValueWithOutEncode("starttime", date);
		executeTask(asyncTask);
	}

	/**
	 * Sends the month string under the key starttime with POST, so the server gets one period
	 * value whatever its granularity.
	 */
	@Override
	public void loadSignCount(Activity activity, String classid, String month,
			AsyncTaskHandler<BaseObjResult<SignCntInfo>> handler) {
		// classid month
		ZWAsyncTask<BaseObjResult<SignCntInfo>> asyncTask = new ZWAsyncTask<BaseObjResult<SignCntInfo>>(
				activity, new TypeReference<BaseObjResult<SignCntInfo>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.studentTodaySign);
		asyncTask.config = config;
		config.httpMethod = HttpMethod.POST;
		prepareConfig(config);
		config.putValueWithOutEncode("classid", classid);
		config.putValueWithOutEncode("starttime", month);
		executeTask(asyncTask);
	}

	/**
	 * Requests reviews for a whole class with fixed queryFlag 2, isself 0 and length -1. Only
	 * classid varies between calls.
	 */
	@Override
	public void loadStudentReviews(Activity activity, String classid,
			AsyncTaskHandler<BaseObjResult<List<EvaStudentInfo>>> handler) {
		ZWAsyncTask<BaseObjResult<List<EvaStudentInfo>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<EvaStudentInfo>>>(
				activity,
				new TypeReference<BaseObjResult<List<EvaStudentInfo>>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.studentReviewQueryList);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("classid", classid);
		config.putValueWithOutEncode("queryFlag", 2);
		config.putValueWithOutEncode("isself", 0);
		config.putValueWithOutEncode("length", -1);
		executeTask(asyncTask);

	}
	
	/**
	 * Same fixed values as loadStudentReviews, plus isparent, which is passed through as the
	 * caller's int without mapping.
	 */
	@Override
	public void loadEvaStudents(Activity activity, String classid,int isParent,
			AsyncTaskHandler<BaseObjResult<List<EvaStudentInfo>>> handler) {
		ZWAsyncTask<BaseObjResult<List<EvaStudentInfo>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<EvaStudentInfo>>>(
				activity,
				new TypeReference<BaseObjResult<List<EvaStudentInfo>>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.studentListByClass);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("classid", classid);
		config.putValueWithOutEncode("queryFlag", 2);
		config.putValueWithOutEncode("isself", 0);
		config.putValueWithOutEncode("isparent", isParent);
		config.putValueWithOutEncode("length", -1);
		executeTask(asyncTask);

	}

	/**
	 * Lists praise items as a bare list of PriseInfo.
	 */
	@Override
	public void loadPriseList(Activity activity,
			AsyncTaskHandler<List<PriseInfo>> handler) {
		ZWAsyncTask<List<PriseInfo>> asyncTask = new ZWAsyncTask<List<PriseInfo>>(
				activity, new TypeReference<List<PriseInfo>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.reviewItemQueryList);
		asyncTask.config = config;
		prepareConfig(config);
		executeTask(asyncTask);
	}

	/**
	 * Adds a review for one or more students with POST. The item's guid, title, score and praise
	 * flag are copied from the PriseInfo, while icon and names come from the caller.
	 */
	@Override
	public void addStudentReview(Activity activity, String stuguid,
			String names, PriseInfo pi, String classid, String icon,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.addStudentReview);
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		prepareConfig(config);

		config.putValueWithOutEncode("stuguid", stuguid);
		config.putValueWithOutEncode("classid", classid);
		config.putValueWithOutEncode("icon", icon);
		config.putValueWithOutEncode("names", names);
		// The PriseInfo fields are renamed on the way out: guid becomes itemid, title becomes
		// itemname, and getIspraise feeds the key isprise.
		config.putValueWithOutEncode("itemid", pi.getGuid());
		config.putValueWithOutEncode("itemname", pi.getTitle());
		config.putValueWithOutEncode("score", pi.getScore());
		config.putValueWithOutEncode("isprise", pi.getIspraise());
		executeTask(asyncTask);
	}

	/**
	 * Lists students of a class for review, sending classid only.
	 */
	@Override
	public void loadEvaStudentList(Activity activity, String classid,
			AsyncTaskHandler<BaseObjResult<List<EvaStudentInfo>>> handler) {
		ZWAsyncTask<BaseObjResult<List<EvaStudentInfo>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<EvaStudentInfo>>>(
				activity,
				new TypeReference<BaseObjResult<List<EvaStudentInfo>>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.studentByClass);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("classid", classid);
		executeTask(asyncTask);
	}

	/**
	 * Adds a class-wide review with POST. Unlike addStudentReview, the icon is taken from the
	 * PriseInfo and no student list is sent.
	 */
	@Override
	public void addClassReview(Activity activity, String classid,
			String groupid, String groupname, PriseInfo pi,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.addStudentReviewAllClass);
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("classid", classid);
		// groupid and groupname are each sent only when non-empty. A null or empty group sends
		// neither key, so the review is not tied to a group.
		if (StringUtils.isNotEmpty(groupid)) {
			config.putValueWithOutEncode("groupid", groupid);
		}
		if (StringUtils.isNotEmpty(groupname)) {
			config.putValueWithOutEncode("groupname", groupname);
		}
		config.putValueWithOutEncode("itemid", pi.getGuid());
		config.putValueWithOutEncode("itemname", pi.getTitle());
		config.putValueWithOutEncode("score", pi.getScore());
		config.putValueWithOutEncode("icon", pi.getIcon());
		config.putValueWithOutEncode("isprise", pi.getIspraise());

		executeTask(asyncTask);
	}

	/**
	 * queryFlag is passed through as the caller's string, and isSelf becomes 1 or 0. For example,
	 * true gives isself=1.
	 */
	@Override
	public void loadEvaCount(Activity activity, String classid, String stuguid,
			String queryFlag, boolean isSelf,
			AsyncTaskHandler<EvaCountResult> handler) {
		ZWAsyncTask<EvaCountResult> asyncTask = new ZWAsyncTask<EvaCountResult>(
				activity, new TypeReference<EvaCountResult>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.studentReviewStatis);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("classid", classid);
		config.putValueWithOutEncode("stuguid", stuguid);
		config.putValueWithOutEncode("queryFlag", queryFlag);
		config.putValueWithOutEncode("isself", isSelf ? 1 : 0);
		executeTask(asyncTask);
	}

	/**
	 * allClass picks the class-wide cancel endpoint over the single-review one. Both receive the
	 * same classid and id values with POST.
	 */
	@Override
	public void cancelReview(Activity activity, boolean allClass,
			String id, String classid,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(allClass ? ApiEndpoints.cancelStudentReviewAllClass : ApiEndpoints.cancelStudentReview);
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("classid", classid);
		config.putValueWithOutEncode("id", id);

		executeTask(asyncTask);
	}

	/**
	 * Submits a maintenance request with POST, sending pic, applycontext and address as given.
	 */
	@Override
	public void saveFixReg(Activity activity, String applycontext,
			String address, String pic,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.maintenanceSave);
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("pic", pic);
		config.putValueWithOutEncode("applycontext", applycontext);
		config.putValueWithOutEncode("address", address);

		executeTask(asyncTask);
	}

	/**
	 * Lists maintenance requests with no filters.
	 */
	@Override
	public void loadFixRegs(Activity activity,
			AsyncTaskHandler<BaseObjResult<List<FixRegDto>>> handler) {
		ZWAsyncTask<BaseObjResult<List<FixRegDto>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<FixRegDto>>>(
				activity, new TypeReference<BaseObjResult<List<FixRegDto>>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.maintenanceQueryList);
		asyncTask.config = config;
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Cancels a halfway leave by id with POST.
	 */
	@Override
	public void cancelHalfway(Activity activity, String id,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.httpMethod = HttpMethod.POST;
		config.url = ApiEndpoints.getUrl(ApiEndpoints.halfwayCancel);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("id", id);

		executeTask(asyncTask);
	}

	/**
	 * Loads the leave-reason dictionary without prepareConfig, so the request carries no
	 * Authorization header. The reply parses directly into LeaveReasonJson.
	 */
	@Override
	public void loadLeaveReasons(Activity activity,
			AsyncTaskHandler<LeaveReasonJson> handler) {
		ZWAsyncTask<LeaveReasonJson> asyncTask = new ZWAsyncTask<LeaveReasonJson>(
				activity, new TypeReference<LeaveReasonJson>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.leaveDic);
		asyncTask.config = config;

		executeTask(asyncTask);
	}

	/**
	 * Applies for a halfway leave with POST. parentTell becomes isNotifyParent 1 or 0, and the
	 * other five values pass through unchanged.
	 */
	@Override
	public void applyHalfway(Activity activity, String stuguid,
			String stuname, String reason, String illname, String remark,
			boolean parentTell, AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.httpMethod = HttpMethod.POST;
		config.url = ApiEndpoints.getUrl(ApiEndpoints.halfwayApply);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("stuguid", stuguid);
		config.putValueWithOutEncode("stuname", stuname);
		config.putValueWithOutEncode("reason", reason);
		config.putValueWithOutEncode("illname", illname);
		config.putValueWithOutEncode("remark", remark);
		config.putValueWithOutEncode("isNotifyParent", parentTell ? 1 : 0);

		executeTask(asyncTask);
	}

	/**
	 * Removes a message-center entry by id with POST.
	 */
	@Override
	public void deleteCenterMessage(Activity activity, String id,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.httpMethod = HttpMethod.POST;
		config.url = ApiEndpoints.getUrl(ApiEndpoints.msgCenterCancel);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("id", id);

		executeTask(asyncTask);
	}

	/**
	 * Lists this term's sign records for a class.
	 */
	@Override
	public void loadSignAccounts(Activity activity, String classid,
			AsyncTaskHandler<BaseObjResult<List<SignAccountInfo>>> handler) {
		ZWAsyncTask<BaseObjResult<List<SignAccountInfo>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<SignAccountInfo>>>(
				activity,
				new TypeReference<BaseObjResult<List<SignAccountInfo>>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.queryThisTermSign);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("classid", classid);

		executeTask(asyncTask);
	}

	/**
	 * Turns the face feature on or off with POST; isOpen true sends faceon=1 and false sends
	 * faceon=0.
	 */
	@Override
	public void setFaceOn(Activity activity, boolean isOpen,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.openFace);
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("faceon", isOpen ? 1 : 0);

		executeTask(asyncTask);

	}

	/**
	 * Lists students who have read the item with the given id, returning ReadStudent entries.
	 */
	@Override
	public void loadReadStudents(Activity activity, String id,
			AsyncTaskHandler<BaseObjResult<List<ReadStudent>>> handler) {
		ZWAsyncTask<BaseObjResult<List<ReadStudent>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<ReadStudent>>>(
				activity,
				new TypeReference<BaseObjResult<List<ReadStudent>>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.queryReadStudent);
		asyncTask.config = config;
		config.putValueWithOutEncode("id", id);
		prepareConfig(config);

		executeTask(asyncTask);

	}

	/**
	 * Same request shape and reply type as loadReadStudents, sent to the parent-read endpoint
	 * instead.
	 */
	@Override
	public void loadReadParents(Activity activity,
			String id,
			AsyncTaskHandler<BaseObjResult<List<ReadStudent>>> handler) {
		ZWAsyncTask<BaseObjResult<List<ReadStudent>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<ReadStudent>>>(
				activity,
				new TypeReference<BaseObjResult<List<ReadStudent>>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.queryReadParent);
		asyncTask.config = config;
		config.putValueWithOutEncode("id", id);
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Lists praise icons with an explicit GET and no form values.
	 */
	@Override
	public void loadPriseIcons(
			Activity activity,
			AsyncTaskHandler<BaseObjResult<List<PriseInfo>>> handler) {
		ZWAsyncTask<BaseObjResult<List<PriseInfo>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<PriseInfo>>>(
				activity, new TypeReference<BaseObjResult<List<PriseInfo>>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.reviewItemIcon);
		config.httpMethod = HttpMethod.GET;
		asyncTask.config = config;
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Requests an OAuth-style token with POST. The client credential goes as a form value named
	 * access_token, not as a header, together with systemid, username, password and grant_type.
	 * prepareConfig runs last and still adds the session user's header when a user exists.
	 */
	@Override
	public void loadOauthToken(Activity activity, String username, String password,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.oauthToken);
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		config.putValueWithOutEncode("systemid", "teach");
		// The client literal is turned into bytes with the platform default charset before Base64
		// encoding, and then prefixed with "Basic ".
		config.putValueWithOutEncode(
				"access_token",
				"Basic "
						+ Base64.encodeBytes("CLIENT_ID:CLIENT_SECRET".getBytes()));
		config.putValueWithOutEncode("username", username);
		config.putValueWithOutEncode("password", password);
		config.putValueWithOutEncode("grant_type", "password");
		prepareConfig(config);

		executeTask(asyncTask);

	}

	/**
	 * The request acquireToken relies on. prepareConfig runs before the header lines below, so
	 * when a session user exists the Authorization header is written twice: the user pair first
	 * and the client pair last. The form body is marked as URL-encoded and carries only username
	 * and password.
	 */
	@Override
	public void loadToken(Activity activity, String username,
			String password, AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.getToken);
		asyncTask.config = config;
		prepareConfig(config);
		config.putHeaderValue("Content-Type",
				"application/x-www-form-urlencoded");
		config.httpMethod = HttpMethod.POST;
		config.putHeaderValue("systemid", "teach");
		config.putHeaderValue(
				"Authorization",
				"Basic "
						+ Base64.encodeBytes("CLIENT_ID:CLIENT_SECRET".getBytes()));
		config.putValueWithOutEncode("username", username);
		config.putValueWithOutEncode("password", password);

		executeTask(asyncTask);
	}

	/**
	 * Unbinds the parent with the given unionid from the record named by guid, using POST.
	 */
	@Override
	public void unbindParent(Activity activity, String unionid, String guid,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.unbindStudent);
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("unionid", unionid);
		config.putValueWithOutEncode("guid", guid);

		executeTask(asyncTask);
	}

	@Override
	public void deleteContact(Activity activity, String unionid, String guid, // unbinds a parent: the call of unbindParent
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		unbindParent(activity, unionid, guid, handler);
	}

	/**
	 * Creates or updates a student with POST. guid is optional, realcard is always sent as an
	 * empty string, and the remaining six arguments are passed through unchanged.
	 */
	@Override
	public void saveStudent(Activity activity, String guid, String name,
			String stucode, String remark, String schoolid, String classid,
			String gradeid, AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.studentSave);
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		prepareConfig(config);
		// A null or empty guid leaves the guid key out of the request entirely instead of sending
		// it blank.
		if (StringUtils.isNotEmpty(guid)) {
			config.putValueWithOutEncode("guid", guid);
		}
		config.putValueWithOutEncode("name", name);
		config.putValueWithOutEncode("remark", remark);
		config.putValueWithOutEncode("schoolid", schoolid);
		config.putValueWithOutEncode("classid", classid);
		config.putValueWithOutEncode("gradeid", gradeid);
		config.putValueWithOutEncode("realcard", "");
		config.putValueWithOutEncode("stucode", stucode);

		executeTask(asyncTask);
	}

	/**
	 * Deletes a student by id, also sending classid and schoolid with POST.
	 */
	@Override
	public void deleteStudent(Activity activity, String id,
			String schoolid, String classid,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.studentDelete);
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("id", id);
		config.putValueWithOutEncode("classid", classid);
		config.putValueWithOutEncode("schoolid", schoolid);

		executeTask(asyncTask);
	}

	/**
	 * Saves a praise item with POST. guid is sent only when non-empty, and isbase 2 and sort 0 are
	 * fixed. The title passes through CommonUtil.encode before it is added.
	 */
	@Override
	public void savePriseItem(Activity activity, PriseInfo pi,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.reviewItemSave);
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		prepareConfig(config);
		if (StringUtils.isNotEmpty(pi.getGuid())) {
			config.putValueWithOutEncode("guid", pi.getGuid());
		}
		config.putValueWithOutEncode("isbase", 2);
		config.putValueWithOutEncode("sort", 0);
		config.putValueWithOutEncode("score", pi.getScore());
		config.putValueWithOutEncode("icon", pi.getIcon());
		config.putValueWithOutEncode("title", CommonUtil.encode(pi.getTitle()));
		// schoolid comes from the session's current user rather than from an argument. A null
		// current user throws NullPointerException here, before the request starts.
		config.putValueWithOutEncode("schoolid", session.getCurrentUser()
				.getSchoolid());

		executeTask(asyncTask);
	}

	/**
	 * Deletes a praise item by id with POST.
	 */
	@Override
	public void deletePriseItem(Activity activity, String id,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.reviewItemDelete);
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("id", id);

		executeTask(asyncTask);
	}

	/**
	 * Lists circle posts with an explicit GET, 20 per page. guid and schoolid are each sent only
	 * when non-empty, and pageno is passed as the caller's string.
	 */
	@Override
	public void loadCircleInfos(Activity activity, String guid, String userid,
			String classid, String schoolid, String pageno,
			AsyncTaskHandler<BaseObjResult<List<CircleInfo>>> handler) {
		ZWAsyncTask<BaseObjResult<List<CircleInfo>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<CircleInfo>>>(
				activity, new TypeReference<BaseObjResult<List<CircleInfo>>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.classCircleQueryList);
		config.httpMethod = HttpMethod.GET;
		asyncTask.config = config;
		if (StringUtils.isNotEmpty(guid)) {
			config.putValueWithOutEncode("guid", guid);
		}
		config.putValueWithOutEncode("userid", userid);
		config.putValueWithOutEncode("classid", classid);
		config.putValueWithOutEncode("pageno", pageno);
		config.putValueWithOutEncode("length", 20);
		if (StringUtils.isNotEmpty(schoolid)) {
			config.putValueWithOutEncode("schoolid", schoolid);
		}
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * like selects both the endpoint and the method: true posts to the add-like endpoint, and
	 * false sends DELETE to the remove-like endpoint. Both carry the same four values.
	 */
	@Override
	public void setCircleLike(Activity activity, String guid, String name,
			String headpic, String userid, boolean like,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(like ? ApiEndpoints.classCircleAddLike : ApiEndpoints.classCircleDelLike);
		config.httpMethod = like ? HttpMethod.POST : HttpMethod.DELETE;
		asyncTask.config = config;
		config.putValueWithOutEncode("userid", userid);
		config.putValueWithOutEncode("guid", guid);
		// name goes through putValue, not putValueWithOutEncode, which the ids and headpic use.
		// The free-text fields of the circle methods follow this same split.
		config.putValue("name", name);
		config.putValueWithOutEncode("headpic", headpic);
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Publishes a circle post with POST. The ids, pic, pics and small go through
	 * putValueWithOutEncode, while msgContent and name go through putValue.
	 */
	@Override
	public void publishCircleInfo(Activity activity, CircleInfo info,
			String schoolid, String classid, String userid,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.classCircleSave);
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		config.putValueWithOutEncode("userid", userid);
		config.putValueWithOutEncode("schoolid", schoolid);
		config.putValueWithOutEncode("pic", info.getPic());
		config.putValueWithOutEncode("classid", classid);
		config.putValueWithOutEncode("pics", info.getPics());
		config.putValueWithOutEncode("small", info.getSmall());
		config.putValue("msgContent", info.getMsgContent());
		config.putValue("name", info.getName());
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Adds a comment to the circle post named by pguid. comment and name go through putValue;
	 * userid, headpic and pguid do not.
	 */
	@Override
	public void addCircleComment(Activity activity, String comment, String headpic,
			String name, String userid, String pguid, String replayname,
			String replayid, AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.classCircleAddComment);
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		config.putValueWithOutEncode("userid", userid);
		config.putValue("comment", comment);
		config.putValue("name", name);
		config.putValueWithOutEncode("headpic", headpic);
		config.putValueWithOutEncode("pguid", pguid);
		// The reply fields depend only on replayname being non-null. An empty replayname is still
		// sent, and replayid goes along even if it is null.
		if (replayname != null) {
			config.putValue("replayname", replayname);
			config.putValue("replayid", replayid);
		}
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * isComment picks the comment-delete endpoint over the reply-delete one. Both are called with
	 * DELETE and the id.
	 */
	@Override
	public void deleteCircleComment(Activity activity, boolean isComment, String id,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(isComment ? ApiEndpoints.classCircleDelComment : ApiEndpoints.classCircleDelCommentReply);
		config.httpMethod = HttpMethod.DELETE;
		asyncTask.config = config;
		config.putValueWithOutEncode("id", id);
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Deletes a circle post with the DELETE method, sending the post's id.
	 */
	@Override
	public void deleteCircle(Activity activity, String id,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.classCircleDelete);
		config.httpMethod = HttpMethod.DELETE;
		asyncTask.config = config;
		config.putValueWithOutEncode("id", id);
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Asks for the unread circle message count. The count arrives as the String data of a
	 * BaseObjResult, so the caller parses it.
	 */
	@Override
	public void loadCircleMessageCount(Activity activity, String userid,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.classCircleMsgCount);
		config.httpMethod = HttpMethod.GET;
		asyncTask.config = config;
		config.putValueWithOutEncode("userid", userid);
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Lists circle replies for a user as a bare list, with no result wrapper.
	 */
	@Override
	public void loadCircleReplies(Activity activity, String userid,
			AsyncTaskHandler<List<CircleReplyInfo>> handler) {
		ZWAsyncTask<List<CircleReplyInfo>> asyncTask = new ZWAsyncTask<List<CircleReplyInfo>>(
				activity, new TypeReference<List<CircleReplyInfo>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.classCircleComments);
		config.httpMethod = HttpMethod.GET;
		asyncTask.config = config;
		config.putValueWithOutEncode("userid", userid);
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Clears a user's circle messages with the DELETE method.
	 */
	@Override
	public void clearCircleMessages(Activity activity, String userid,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.classCircleDelMsg);
		config.httpMethod = HttpMethod.DELETE;
		asyncTask.config = config;
		config.putValueWithOutEncode("userid", userid);
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Reads school base information. The data part of the reply is handed back as a raw String for
	 * the caller to parse.
	 */
	@Override
	public void loadSchoolBaseInfo(Activity activity, String id,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.schoolBaseInfo);
		config.httpMethod = HttpMethod.GET;
		asyncTask.config = config;
		config.putValueWithOutEncode("id", id);
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Updates face data with POST, sending guid, name, face, username and schoolid as given.
	 */
	@Override
	public void modifyFace(Activity activity, String guid, String name,
			String face, String username, String schoolid,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.modifyFace);
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		config.putValueWithOutEncode("guid", guid);
		config.putValueWithOutEncode("name", name);
		config.putValueWithOutEncode("face", face);
		config.putValueWithOutEncode("username", username);
		config.putValueWithOutEncode("schoolid", schoolid);
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * start picks the start-play path over the stop-play path. rtspurl is sent only when
	 * non-empty, while classid is always sent.
	 */
	@Override
	public void setVideoPlay(Activity activity, boolean start, String rtspurl,
			String classid, AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		// The URL is built from a literal address, not ApiEndpoints.getUrl, so changes to the
		// endpoint table do not reach it. The methods from here through cancelLeave all do the
		// same.
		config.url = "https://school.example:9208/display-rest/"
				+ (start ? "delDemo/startPlayVideo.json"
						: "delDemo/stopPlayVideo.json");
		config.httpMethod = HttpMethod.GET;
		asyncTask.config = config;
		if (StringUtils.isNotEmpty(rtspurl)) {
			config.putValueWithOutEncode("rtspurl", rtspurl);
		}
		config.putValueWithOutEncode("classid", classid);
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Registers a display screen for a school, grade and class with POST to a literal address.
	 */
	@Override
	public void registerScreen(Activity activity, String guid,
			String schoolid, String gradeid, String classid,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = "https://school.example:9208/display-rest/lcdset/registlcd";
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		config.putValueWithOutEncode("guid", guid);
		config.putValueWithOutEncode("schoolid", schoolid);
		config.putValueWithOutEncode("gradeid", gradeid);
		config.putValueWithOutEncode("classid", classid);
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * pass maps to state 1 and a refusal to state 2. The remark is sent under the key remark2.
	 */
	@Override
	public void auditVisitor(Activity activity, String id, boolean pass,
			String remark, AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = "https://school.example:9208/display-rest/visit/applay";
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		config.putValueWithOutEncode("id", id);
		config.putValueWithOutEncode("state", pass ? 1 : 2);
		config.putValueWithOutEncode("remark2", remark);
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Reads one visitor record by id and parses its data as VisitorResult.
	 */
	@Override
	public void loadVisitorResult(Activity activity, String id,
			AsyncTaskHandler<BaseObjResult<VisitorResult>> handler) {
		ZWAsyncTask<BaseObjResult<VisitorResult>> asyncTask = new ZWAsyncTask<BaseObjResult<VisitorResult>>(
				activity, new TypeReference<BaseObjResult<VisitorResult>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = "https://school.example:9208/display-rest/visit/getId";
		config.httpMethod = HttpMethod.GET;
		asyncTask.config = config;
		config.putValueWithOutEncode("id", id);
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Creates a review group for a class. The group name passes through CommonUtil.encode before
	 * it is added.
	 */
	@Override
	public void addEvaGroup(Activity activity, String groupname,
			String classid, AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = "https://school.example:9208/display-rest/studentReviewGroup/addGroup";
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		config.putValueWithOutEncode("groupname", CommonUtil.encode(groupname));
		config.putValueWithOutEncode("classid", classid);
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Renames the group named by guid, encoding the new name the same way addEvaGroup does.
	 */
	@Override
	public void renameEvaGroup(Activity activity, String groupname,
			String guid, AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = "https://school.example:9208/display-rest/studentReviewGroup/modifyGroup";
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		config.putValueWithOutEncode("groupname", CommonUtil.encode(groupname));
		config.putValueWithOutEncode("guid", guid);
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Deletes a review group by groupid.
	 */
	@Override
	public void deleteEvaGroup(Activity activity, String groupid,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = "https://school.example:9208/display-rest/studentReviewGroup/delGroup";
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		config.putValueWithOutEncode("groupid", groupid);
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Adds one student to a group; the pair groupid and stuguid identifies the membership.
	 */
	@Override
	public void addEvaGroupUser(Activity activity, String groupid,
			String stuguid, AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = "https://school.example:9208/display-rest/studentReviewGroup/addGroupUser";
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		config.putValueWithOutEncode("groupid", groupid);
		config.putValueWithOutEncode("stuguid", stuguid);
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Same parameters as addEvaGroupUser, sent to the remove-member path instead.
	 */
	@Override
	public void deleteEvaGroupUser(Activity activity, String groupid,
			String stuguid, AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = "https://school.example:9208/display-rest/studentReviewGroup/delGroupUser";
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		config.putValueWithOutEncode("groupid", groupid);
		config.putValueWithOutEncode("stuguid", stuguid);
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Adds a text review for a class. groupname passes through CommonUtil.decode and textMsg is
	 * sent as given. Unlike addClassReview, groupid and groupname are always sent, even when
	 * empty.
	 */
	@Override
	public void addClassTextReview(Activity activity, String classid,
			String textMsg, String groupname, String groupid, String icon,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = "https://school.example:9208/display-rest/studentReview/addReviewAllClass.json";
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		config.putValueWithOutEncode("classid", classid);
		config.putValueWithOutEncode("groupid", groupid);
		config.putValueWithOutEncode("groupname", CommonUtil.decode(groupname));
		config.putValueWithOutEncode("icon", icon);
		config.putValueWithOutEncode("textMsg", textMsg);
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Adds a text review for students. Here textMsg, not a group name, passes through
	 * CommonUtil.decode; names and icon go unchanged.
	 */
	@Override
	public void addStudentTextReview(Activity activity, String classid,
			String schoolid, String textMsg, String stuguid, String names,
			String icon, AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = "https://school.example:9208/display-rest/studentReview/addReview.json";
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		config.putValueWithOutEncode("classid", classid);
		config.putValueWithOutEncode("schoolid", schoolid);
		config.putValueWithOutEncode("stuguid", stuguid);
		config.putValueWithOutEncode("icon", icon);
		config.putValueWithOutEncode("textMsg", CommonUtil.decode(textMsg));
		config.putValueWithOutEncode("names", names);
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Lists review groups for a class with an explicit GET.
	 */
	@Override
	public void loadEvaGroups(Activity activity, String classid,
			AsyncTaskHandler<BaseObjResult<List<EvaGroupInfo>>> handler) {
		ZWAsyncTask<BaseObjResult<List<EvaGroupInfo>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<EvaGroupInfo>>>(
				activity,
				new TypeReference<BaseObjResult<List<EvaGroupInfo>>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = "https://school.example:9208/display-rest/studentReviewGroup/getGroupByClass";
		config.httpMethod = HttpMethod.GET;
		asyncTask.config = config;
		config.putValueWithOutEncode("classid", classid);
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Lists the members of one review group with an explicit GET.
	 */
	@Override
	public void loadEvaGroupUsers(Activity activity, String groupid,
			AsyncTaskHandler<BaseObjResult<List<EvaGroupUser>>> handler) {
		ZWAsyncTask<BaseObjResult<List<EvaGroupUser>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<EvaGroupUser>>>(
				activity,
				new TypeReference<BaseObjResult<List<EvaGroupUser>>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = "https://school.example:9208/display-rest/studentReviewGroup/getGroupUser";
		config.httpMethod = HttpMethod.GET;
		asyncTask.config = config;
		config.putValueWithOutEncode("groupid", groupid);
		prepareConfig(config);

		executeTask(asyncTask);
	}

	/**
	 * Cancels a leave by id with POST to a literal address.
	 */
	@Override
	public void cancelLeave(Activity activity, String id,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.httpMethod = HttpMethod.POST;
		config.url = "https://school.example:9208/display-rest/leave/cancle.json";
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("id", id);

		executeTask(asyncTask);
	}

	/**
	 * Searches dorms by the given key. The reply is a bare list of DormInfo.
	 */
	@Override
	public void searchDorm(Activity activity, String key,
			AsyncTaskHandler<List<DormInfo>> handler) {
		ZWAsyncTask<List<DormInfo>> asyncTask = new ZWAsyncTask<List<DormInfo>>(
				activity, new TypeReference<List<DormInfo>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.dormSearch);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("key", key);
		executeTask(asyncTask);
	}

	/**
	 * Looks up a school by invite code, returning a single SchoolTreeInfo inside a BaseObjResult.
	 */
	@Override
	public void getSchoolByInviteCode(Activity activity, String invitecode,
			AsyncTaskHandler<BaseObjResult<SchoolTreeInfo>> handler) {
		ZWAsyncTask<BaseObjResult<SchoolTreeInfo>> asyncTask = new ZWAsyncTask<BaseObjResult<SchoolTreeInfo>>(
				activity, new TypeReference<BaseObjResult<SchoolTreeInfo>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.schoolByInviteCode);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("invitecode", invitecode);
		executeTask(asyncTask);
	}

	/**
	 * Registers a teacher with POST, sending the unionid, school, class list, head class, name and
	 * the int id. The reply carries the resulting UserInfo.
	 */
	@Override
	public void register(Activity activity, String unionid, String schoolid, String classids, String headclassid, String name, int id,
			AsyncTaskHandler<BaseObjResult<UserInfo>> handler) {
		ZWAsyncTask<BaseObjResult<UserInfo>> asyncTask = new ZWAsyncTask<BaseObjResult<UserInfo>>(
				activity, new TypeReference<BaseObjResult<UserInfo>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.teacherRegister);
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("unionid", unionid);
		config.putValueWithOutEncode("schoolid", schoolid);
		config.putValueWithOutEncode("classids", classids);
		config.putValueWithOutEncode("headclassid", headclassid);
		config.putValueWithOutEncode("name", name);
		config.putValueWithOutEncode("id", id);
		executeTask(asyncTask);
	}

	/**
	 * Unlike loadSchoolTree, this sends an explicit schoolid and uses the by-school tree endpoint.
	 */
	@Override
	public void getSchoolTree(Activity activity, String schoolid,
			AsyncTaskHandler<List<SchoolTreeInfo>> handler) {
		ZWAsyncTask<List<SchoolTreeInfo>> asyncTask = new ZWAsyncTask<List<SchoolTreeInfo>>(
				activity, new TypeReference<List<SchoolTreeInfo>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.schoolTreeBySchool);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("schoolid", schoolid);
		executeTask(asyncTask);
	}

	/**
	 * Pages through the user's own homework list; only pageno is sent.
	 */
	@Override
	public void getHomeworkList(Activity activity, int pageno,
			AsyncTaskHandler<BaseObjResult<List<ClassMessage>>> handler) {
		ZWAsyncTask<BaseObjResult<List<ClassMessage>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<ClassMessage>>>(
				activity, new TypeReference<BaseObjResult<List<ClassMessage>>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.homeworkMyList);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("pageno", pageno);
		executeTask(asyncTask);
	}

	/**
	 * Same shape as getHomeworkList, aimed at the notice list endpoint.
	 */
	@Override
	public void getNoticeList(Activity activity, int pageno,
			AsyncTaskHandler<BaseObjResult<List<ClassMessage>>> handler) {
		ZWAsyncTask<BaseObjResult<List<ClassMessage>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<ClassMessage>>>(
				activity, new TypeReference<BaseObjResult<List<ClassMessage>>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.noticeMyList);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("pageno", pageno);
		executeTask(asyncTask);
	}

	/**
	 * Fetches one message by guid from the homework detail endpoint.
	 */
	@Override
	public void getMessageDetail(Activity activity, String guid,
			AsyncTaskHandler<BaseObjResult<ClassMessage>> handler) {
		ZWAsyncTask<BaseObjResult<ClassMessage>> asyncTask = new ZWAsyncTask<BaseObjResult<ClassMessage>>(
				activity, new TypeReference<BaseObjResult<ClassMessage>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.homeworkDetail);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("guid", guid);
		executeTask(asyncTask);
	}

	/**
	 * Same shape as getMessageDetail, aimed at the notice detail endpoint.
	 */
	@Override
	public void getNoticeDetail(Activity activity, String guid,
			AsyncTaskHandler<BaseObjResult<ClassMessage>> handler) {
		ZWAsyncTask<BaseObjResult<ClassMessage>> asyncTask = new ZWAsyncTask<BaseObjResult<ClassMessage>>(
				activity, new TypeReference<BaseObjResult<ClassMessage>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.noticeDetail);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("guid", guid);
		executeTask(asyncTask);
	}

	/**
	 * Pages through message-center entries of one type for the given user guid.
	 */
	@Override
	public void getMessagesByType(Activity activity, String userguid, String type, int pageno,
			AsyncTaskHandler<BaseObjResult<List<ClassMessage>>> handler) {
		ZWAsyncTask<BaseObjResult<List<ClassMessage>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<ClassMessage>>>(
				activity, new TypeReference<BaseObjResult<List<ClassMessage>>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.msgCenterByType);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("userguid", userguid);
		config.putValueWithOutEncode("type", type);
		config.putValueWithOutEncode("pageno", pageno);
		executeTask(asyncTask);
	}

	/**
	 * Marks messages read for the given guid with POST.
	 */
	@Override
	public void markMessagesRead(Activity activity, String guid,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.msgCenterRead);
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("guid", guid);
		executeTask(asyncTask);
	}

	/**
	 * Adds a leave with POST. Ten fields come from the LeaveInfo, and notifyParent becomes
	 * isNotifyParent 1 or 0.
	 */
	@Override
	public void addLeave(Activity activity, LeaveInfo info, boolean notifyParent,
			 AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.httpMethod = HttpMethod.POST;
		config.url = ApiEndpoints.getUrl(ApiEndpoints.leaveAdd);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("stuguid", info.getStuguid());
		config.putValueWithOutEncode("stuname", info.getStuname());
		config.putValueWithOutEncode("illname", info.getIllname());
		config.putValueWithOutEncode("reason", info.getReason());
		config.putValueWithOutEncode("starttime", info.getStarttime());
		config.putValueWithOutEncode("starttag", info.getStarttag());
		config.putValueWithOutEncode("endtime", info.getEndtime());
		config.putValueWithOutEncode("endtag", info.getEndtag());
		config.putValueWithOutEncode("remark", info.getRemark());
		config.putValueWithOutEncode("isNotifyParent", notifyParent ? 1 : 0);
		config.putValueWithOutEncode("pic", info.getPic());

		executeTask(asyncTask);
	}

	/**
	 * Finishes a leave with POST. The LeaveInfo guid is sent under the key id, along with the
	 * final time range, its tags and days.
	 */
	@Override
	public void finishLeave(Activity activity, LeaveInfo info,
			 AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.httpMethod = HttpMethod.POST;
		config.url = ApiEndpoints.getUrl(ApiEndpoints.leaveFinish);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("id", info.getGuid());
		config.putValueWithOutEncode("starttime", info.getStarttime());
		config.putValueWithOutEncode("starttag", info.getStarttag());
		config.putValueWithOutEncode("endtime", info.getEndtime());
		config.putValueWithOutEncode("endtag", info.getEndtag());
		config.putValueWithOutEncode("days", info.getDays());

		executeTask(asyncTask);
	}

	/**
	 * Lists the classes of the teacher whose id is given, with an explicit GET.
	 */
	@Override
	public void getTeacherClasses(Activity activity, String teacherId,
			 AsyncTaskHandler<BaseObjResult<List<SchoolTreeInfo>>> handler) {
		ZWAsyncTask<BaseObjResult<List<SchoolTreeInfo>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<SchoolTreeInfo>>>(
				activity, new TypeReference<BaseObjResult<List<SchoolTreeInfo>>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.httpMethod = HttpMethod.GET;
		config.url = ApiEndpoints.getUrl(ApiEndpoints.teacherClasses);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("id", teacherId);

		executeTask(asyncTask);
	}

	/**
	 * Sends the same six fields as register, but to the teacher update endpoint.
	 */
	@Override
	public void updateTeacher(Activity activity, String unionid, String schoolid,
			String classids, String headclassid, String name, int id,
			 AsyncTaskHandler<BaseObjResult<UserInfo>> handler) {
		ZWAsyncTask<BaseObjResult<UserInfo>> asyncTask = new ZWAsyncTask<BaseObjResult<UserInfo>>(
				activity, new TypeReference<BaseObjResult<UserInfo>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.httpMethod = HttpMethod.POST;
		config.url = ApiEndpoints.getUrl(ApiEndpoints.teacherUpdate);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("unionid", unionid);
		config.putValueWithOutEncode("schoolid", schoolid);
		config.putValueWithOutEncode("classids", classids);
		config.putValueWithOutEncode("headclassid", headclassid);
		config.putValueWithOutEncode("name", name);
		config.putValueWithOutEncode("id", id);
		executeTask(asyncTask);
	}

	/**
	 * Looks up a user by unionid and returns the match as UserInfo.
	 */
	@Override
	public void getUserByUnionid(Activity activity, String unionid,
			AsyncTaskHandler<BaseObjResult<UserInfo>> handler) {
		ZWAsyncTask<BaseObjResult<UserInfo>> asyncTask = new ZWAsyncTask<BaseObjResult<UserInfo>>(
				activity, new TypeReference<BaseObjResult<UserInfo>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.userByUnionid);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("unionid", unionid);
		executeTask(asyncTask);
	}

	/**
	 * Deletes a teacher by id with POST.
	 */
	@Override
	public void deleteTeacher(Activity activity, String id,
			 AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.httpMethod = HttpMethod.POST;
		config.url = ApiEndpoints.getUrl(ApiEndpoints.teacherDelete);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("id", id);
		executeTask(asyncTask);
	}

	/**
	 * Lists the teachers of a school with an explicit GET.
	 */
	@Override
	public void getSchoolTeachers(Activity activity, String schoolid,
			 AsyncTaskHandler<BaseObjResult<List<UserInfo>>> handler) {
		ZWAsyncTask<BaseObjResult<List<UserInfo>>> asyncTask = new ZWAsyncTask<BaseObjResult<List<UserInfo>>>(
				activity, new TypeReference<BaseObjResult<List<UserInfo>>>() {
				}, handler);
		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.httpMethod = HttpMethod.GET;
		config.url = ApiEndpoints.getUrl(ApiEndpoints.schoolTeachers);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("schoolid", schoolid);
		executeTask(asyncTask);
	}

	/**
	 * Binds the given unionid with POST. The reply data is parsed as a ClassMessage.
	 */
	@Override
	public void bindWx(Activity activity, String unionid,
			AsyncTaskHandler<BaseObjResult<ClassMessage>> handler) {
		ZWAsyncTask<BaseObjResult<ClassMessage>> asyncTask = new ZWAsyncTask<BaseObjResult<ClassMessage>>(
				activity, new TypeReference<BaseObjResult<ClassMessage>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.bindWx);
		config.httpMethod = HttpMethod.POST;
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("unionid", unionid);
		executeTask(asyncTask);
	}

	/**
	 * The session's token (pages get it through the '#' parameters and action://getToken) comes from
	 * endpoint 88 with the session user's name and password whenever the session has none, as after a
	 * login or a password change; a refusal is posted as a TokenInfo event.
	 */
	private void acquireToken(Activity activity) {
		// The current user is read once, so the same user's name and password feed the token
		// request.
		final UserInfo user = session.getCurrentUser();
		// Three early exits: a token is already stored, a fetch is already running, or there is no
		// user whose credentials could be sent. For example, ten requests started together without
		// a token produce one fetch, and the other nine return here.
		if (session.getToken() != null || tokenPending || user == null) {
			return;
		}
		// Set before loadToken is called, because loadToken goes through executeTask, which calls
		// back into this method. The nested call must see the flag, or it would start a second
		// fetch and recurse.
		tokenPending = true;
		loadToken(activity, user.getUsername(), user.getPassword(), new AsyncTaskHandler<BaseObjResult<String>>() {

			@Override
			public void afterTaskDoing() {
				// Cleared in afterTaskDoing, so once that has run without a token being stored,
				// the next request through executeTask starts a new fetch.
				tokenPending = false;
			}

			@Override
			public void postResult(ZWResult<BaseObjResult<String>> result) {
				// The reply's success flag, message and data are copied into a TokenInfo, with
				// data taken as the access token string. bodyObj is read without a null check.
				TokenInfo token = new TokenInfo();
				token.success = result.bodyObj.isSuccess();
				token.msg = result.bodyObj.getMsg();
				token.access_token = result.bodyObj.getData();
				// Only a successful reply is stored. Once it is stored, every later acquireToken
				// call returns at its first check.
				if (token.success) {
					session.setToken(token);
				} else {
					// A refusal is broadcast on the ZWEventBus instance taken from the Injector,
					// where any subscriber to TokenInfo receives it. The session stays without a
					// token, so the next request will try again.
					Injector.instance().getDefaultInstance(ZWEventBus.class).post(token);
				}
			}
		});
	}

	// Every request carries the session user's identity (user name and MD5 password) as HTTP Basic.
	void prepareConfig(ZWRequestConfig config) {
		// With no current user, the request goes out with no Authorization header instead of
		// failing.
		UserInfo user = session.getCurrentUser();
		if (user != null) {
			// The header value is "Basic " plus the Base64 of name, colon and password in the
			// platform default charset. For example, user "a" with password "b" encodes "a:b" to
			// "YTpi", giving "Basic YTpi".
			config.putHeaderValue("Authorization", "Basic "
					+ Base64.encodeBytes((user.getUsername() + ":" + user.getPassword()).getBytes()));
		}
	}

	/**
	 * Every instance reports the same identity id, 0.
	 */
	@Override
	public int getIdentityID() {
		return 0;
	}

	/**
	 * Nothing is released here: the session and tokenPending are left as they are.
	 */
	@Override
	public void recycle() {

	}


	/**
	 * Submits records with POST; guid, ispic, classid and the data string are passed through
	 * unchanged.
	 */
	@Override
	public void submitSarsRecords(Activity activity, String guid, String ispic, String classid, String data,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.httpMethod = HttpMethod.POST;
		config.url = ApiEndpoints.getUrl(ApiEndpoints.sarsAdd);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("guid", guid);
		config.putValueWithOutEncode("ispic", ispic);
		config.putValueWithOutEncode("classid", classid);
		config.putValueWithOutEncode("data", data);
		executeTask(asyncTask);
	}

	/**
	 * Lists records for a class and date filtered by ispic. The reply is a bare list of
	 * EvaStudentInfo with no wrapper.
	 */
	@Override
	public void queryTemperatureRecords(Activity activity, String ispic, String classid, String date,
			AsyncTaskHandler<List<EvaStudentInfo>> handler) {
		ZWAsyncTask<List<EvaStudentInfo>> asyncTask = new ZWAsyncTask<List<EvaStudentInfo>>(
				activity, new TypeReference<List<EvaStudentInfo>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.url = ApiEndpoints.getUrl(ApiEndpoints.sarsList);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("ispic", ispic);
		config.putValueWithOutEncode("classid", classid);
		config.putValueWithOutEncode("date", date);
		executeTask(asyncTask);
	}

	/**
	 * Same four fields as submitSarsRecords, sent to the update endpoint with POST.
	 */
	@Override
	public void updateTemperatureRecord(Activity activity, String guid, String ispic, String classid, String data,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.httpMethod = HttpMethod.POST;
		config.url = ApiEndpoints.getUrl(ApiEndpoints.sarsUpdate);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("guid", guid);
		config.putValueWithOutEncode("ispic", ispic);
		config.putValueWithOutEncode("classid", classid);
		config.putValueWithOutEncode("data", data);
		executeTask(asyncTask);
	}

	/**
	 * Deletes one record by guid with POST.
	 */
	@Override
	public void deleteTemperatureRecord(Activity activity, String guid,
			AsyncTaskHandler<BaseObjResult<String>> handler) {
		ZWAsyncTask<BaseObjResult<String>> asyncTask = new ZWAsyncTask<BaseObjResult<String>>(
				activity, new TypeReference<BaseObjResult<String>>() {
				}, handler);

		ZWRequestConfig config = ZWRequestConfig.copyDefault();
		config.httpMethod = HttpMethod.POST;
		config.url = ApiEndpoints.getUrl(ApiEndpoints.sarsDelete);
		asyncTask.config = config;
		prepareConfig(config);
		config.putValueWithOutEncode("guid", guid);
		executeTask(asyncTask);
	}
}
