/*
 * Declares the school app's asynchronous client calls. Each method takes the calling Activity
 * first and an AsyncTaskHandler last, returns void, and hands its outcome to that handler. The
 * handler's type argument fixes how each response is typed: mostly a BaseObjResult or
 * BaseStrObjResult around an entity or list, sometimes a bare list or object. Only updateKeyValue
 * has a body here, and it forwards to loadToken. Many methods share identical parameter lists, so
 * a wrong argument order or a wrong method still compiles.
 */
package com.torsalix.school.request;

import android.app.Activity;

import cn.quanelia.base.util.rest.AsyncTaskHandler;

import com.alibaba.fastjson.JSONObject;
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
import com.torsalix.school.entity.UserInfo;
import com.torsalix.school.entity.VideoInfo;
import com.torsalix.school.entity.VisitorResult;
import com.torsalix.school.entity.WKTypeInfo;
import com.torsalix.school.entity.WKVideoInfo;
import com.torsalix.school.entity.Welcome;

import java.util.List;

public interface SchoolApi{
	
	/**
	 * isSelf is a boolean while queryFlag and the ids are Strings; the count arrives as an
	 * EvaCountResult with no BaseObjResult wrapper.
	 */
	public void loadEvaCount(Activity context, String classid, String stuguid, String queryFlag,  boolean isSelf,
			AsyncTaskHandler<EvaCountResult> handler);
	
	/**
	 * The handler receives a BaseObjResult with a String body, the same result type used by the
	 * write calls further down.
	 */
	public void loadSchoolBaseInfo(Activity context,String id,AsyncTaskHandler<BaseObjResult<String>> handler);
	
	/**
	 * loadReaderStates and loadReadCounts take the same guid but use BaseStrObjResult, not
	 * BaseObjResult, so their handlers cannot be swapped with BaseObjResult-typed ones.
	 */
	public void loadReaderStates(Activity context,String guid,AsyncTaskHandler<BaseStrObjResult<List<ReaderState>>> handler);
	
	public void loadReadCounts(Activity context,String guid,AsyncTaskHandler<BaseStrObjResult<List<ReadCountInfo>>> handler);
	
	/**
	 * loadEvaGroups is keyed by class and loadEvaGroupUsers by group id; both keys are plain
	 * Strings, so passing a class id where a group id is expected still compiles.
	 */
	public void loadEvaGroups(Activity context, String classid,
			AsyncTaskHandler<BaseObjResult<List<EvaGroupInfo>>> handler);
	
	public void loadEvaGroupUsers(Activity context, String groupid,
			AsyncTaskHandler<BaseObjResult<List<EvaGroupUser>>> handler);

	public void loadSchoolNoticeList(Activity context, AsyncTaskHandler<BaseObjResult<List<SchoolNotice>>> handler);

	public void loadEvaClasses(Activity context,
			AsyncTaskHandler<BaseObjResult<List<EvaClassInfo>>> handler);
	
	public void loadWkVideos(Activity context,AsyncTaskHandler<BaseObjResult<List<WKVideoInfo>>> handler);
	
	public void loadWkTypes(Activity context,AsyncTaskHandler<BaseObjResult<List<WKTypeInfo>>> handler);
	
	/**
	 * The menu list is delivered bare, as List<MenuInfo>, rather than inside BaseObjResult like
	 * most list calls here.
	 */
	public void loadMenus(Activity context,String schoolid,AsyncTaskHandler<List<MenuInfo>> handler);
	
	/**
	 * loadPriseIcons and loadPriseList both yield PriseInfo lists, but only loadPriseIcons wraps
	 * its list in BaseObjResult.
	 */
	public void loadPriseIcons(Activity context,AsyncTaskHandler<BaseObjResult<List<PriseInfo>>> handler);
	
	public void loadPriseList(Activity context,AsyncTaskHandler<List<PriseInfo>> handler);
	
	/**
	 * ReadSumResult is delivered as is, with no wrapper and no inputs beyond context and handler.
	 */
	public void loadReadSummary(Activity context,AsyncTaskHandler<ReadSumResult> handler);
	
	public void loadVisitorResult(Activity context,String id,AsyncTaskHandler<BaseObjResult<VisitorResult>> handler);

	public void loadVideos(Activity context, AsyncTaskHandler<BaseObjResult<List<VideoInfo>>> handler);

	/**
	 * The page here is an int, as in loadClassMessages, loadClassInfos and the get*List calls, but
	 * loadCircleInfos takes its page number as a String.
	 */
	public void loadContactInfo(Activity context, int page, AsyncTaskHandler<ContactInfo> handler);

	/**
	 * loadClassMessages and loadClassInfos take the same (classid, pageno) pair and differ only in
	 * the entity type of the returned list.
	 */
	public void loadClassMessages(Activity context, String classid, int pageno, AsyncTaskHandler<BaseObjResult<List<ClassMessage>>> handler);

	public void loadClassInfos(Activity context, String classid, int pageno, AsyncTaskHandler<BaseObjResult<List<ClassInfo>>> handler);

	/**
	 * Five Strings followed by the handler; the compiler cannot catch a swapped order.
	 */
	public void loadCircleInfos(Activity context, String guid, String userid, String classid, String schoolid,
			String pageno,AsyncTaskHandler<BaseObjResult<List<CircleInfo>>> handler);

	/**
	 * isParent is an int, not a boolean as in publishHomeNotice; apart from that flag the call
	 * matches loadEvaStudentList.
	 */
	public void loadEvaStudents(Activity context, String classid, int isParent, AsyncTaskHandler<BaseObjResult<List<EvaStudentInfo>>> handler);

	public void loadSignAccounts(Activity context,String classid, AsyncTaskHandler<BaseObjResult<List<SignAccountInfo>>> handler);
	
	/**
	 * Same parameters as loadSchoolNews; only the wrapper type differs, BaseStrObjResult here,
	 * so their handlers are not interchangeable.
	 */
	public void loadSafeWorks(Activity context, int pageNo, AsyncTaskHandler<BaseStrObjResult<List<SchoolNotice>>> handler);
	
	public void loadSchoolNews(Activity context, int pageNo, AsyncTaskHandler<BaseObjResult<List<SchoolNotice>>> handler);

	public void loadAlbums(Activity context, AsyncTaskHandler<BaseObjResult<List<Album>>> handler);

	/**
	 * loadAbsences and loadArrivals have identical signatures and result types; date is a String
	 * whose format the signature does not fix.
	 */
	public void loadAbsences(Activity context, String classid, String date,
							  AsyncTaskHandler<BaseObjResult<List<FaceInfo>>> handler);
	
	public void loadArrivals(Activity context, String classid, String date,
			  AsyncTaskHandler<BaseObjResult<List<FaceInfo>>> handler);

	/**
	 * loadEvaStudentList and loadStudentReviews share one signature and result type, differing
	 * only in name.
	 */
	public void loadEvaStudentList(Activity context, String classid,
			AsyncTaskHandler<BaseObjResult<List<EvaStudentInfo>>> handler);
	
	public void loadStudentReviews(Activity context, String classid,
			AsyncTaskHandler<BaseObjResult<List<EvaStudentInfo>>> handler);
	
	public void loadReadParents(Activity context, String id,
			AsyncTaskHandler<BaseObjResult<List<ReadStudent>>> handler);
	
	/**
	 * Signature identical to loadReadParents.
	 */
	public void loadReadStudents(Activity context, String id,
			AsyncTaskHandler<BaseObjResult<List<ReadStudent>>> handler);

	/**
	 * loadSchoolTree takes no school id while getSchoolTree takes one; both deliver a bare
	 * List<SchoolTreeInfo>.
	 */
	public void loadSchoolTree(Activity context, AsyncTaskHandler<List<SchoolTreeInfo>> handler);

	public void loadWelcomes(Activity context, AsyncTaskHandler<BaseObjResult<List<Welcome>>> handler);

	public void loadSignCount(Activity context, String classid, String month, AsyncTaskHandler<BaseObjResult<SignCntInfo>> handler);

	/**
	 * IndexMsgResult carries two List<ClassMessage> type arguments, so one response holds two
	 * separate message lists.
	 */
	public void loadIndexMessages(Activity context, String classids, int pageno,
			AsyncTaskHandler<IndexMsgResult<List<ClassMessage>, List<ClassMessage>>> handler);

	public void loadFixRegs(Activity context, AsyncTaskHandler<BaseObjResult<List<FixRegDto>>> handler);

	public void loadImages(Activity context, String pguid, AsyncTaskHandler<BaseObjResult<List<ImageInfo>>> handler);

	/**
	 * LeaveReasonJson is delivered bare, and loadLeaveInfos likewise returns an unwrapped
	 * List<LeaveInfo>.
	 */
	public void loadLeaveReasons(Activity context, AsyncTaskHandler<LeaveReasonJson> handler);
	
	
	public void loadLeaveInfos(Activity context, String classid, String date,AsyncTaskHandler<List<LeaveInfo>> handler);

	public void loadParentBinds(Activity context, String stuguid, AsyncTaskHandler<BaseObjResult<List<ParentBindInfo>>> handler);

	public void loadPermissionMenus(Activity context, AsyncTaskHandler<BaseObjResult<List<PermissionMenu>>> handler);

	public void loadParentPhones(Activity context, String classid, AsyncTaskHandler<BaseObjResult<List<SortModel>>> handler);

	/**
	 * deleteContact takes the same (unionid, guid) pair as unbindParent further down, so only the
	 * name selects which call is made.
	 */
	public void deleteContact(Activity context, String unionid, String guid, AsyncTaskHandler<BaseObjResult<String>> handler);

	/**
	 * username and password sit in the same positions as in loadToken and loadOauthToken, but here
	 * the handler receives a UserInfo rather than a String body.
	 */
	public void loadUserInfo(Activity context, String username, String password, AsyncTaskHandler<BaseObjResult<UserInfo>> handler);
	
	public void checkAppVersion(Activity context, String schoolid, AsyncTaskHandler<BaseObjResult<AppVersion>> handler);
	
	public void loadCircleReplies(Activity context, String userid, AsyncTaskHandler<List<CircleReplyInfo>> handler);
	
	/**
	 * The caller supplies the url, and the response is delivered as a fastjson JSONObject instead
	 * of being mapped to an entity class.
	 */
	public void fetchJson(Activity context, String url, AsyncTaskHandler<JSONObject> handler);
	
	
	
	/**
	 * Four positional Strings (pguid, picinfo, begintime, endtime) come before the handler, so
	 * swapping the two times would still compile.
	 */
	public void saveAlbumImage(Activity context, String pguid, String picinfo, String begintime, String endtime,AsyncTaskHandler<BaseObjResult<String>> handler); 
	  
	/**
	 * groupname comes before groupid here, whereas addClassReview takes groupid before groupname.
	 */
	public void addClassTextReview(Activity context, String classid, String textMsg, String groupname, String groupid, String icon,AsyncTaskHandler<BaseObjResult<String>> handler);
	
	/**
	 * isHomework picks homework/save or notice/save; isScreen and isParent are independent flags
	 * sent with it, and any combination is accepted.
	 */
	public void publishHomeNotice(Activity context, HomeNotice notice, boolean isHomework, boolean isScreen,boolean isParent, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	/**
	 * schoolid, classid and userid follow the CircleInfo as separate Strings, in that order.
	 */
	public void publishCircleInfo(Activity context, CircleInfo info, String schoolid, String classid, String userid,AsyncTaskHandler<BaseObjResult<String>> handler);

	/**
	 * The calls from here down to deletePriseItem share one shape (context, one String, handler).
	 * They differ only in name, so picking the wrong one still compiles.
	 */
	public void deleteAlbumImage(Activity context, String id, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void modifyPassword(Activity context, String newpwd, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void deleteWelcome(Activity context, String id, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void deleteWkVideo(Activity context, String id, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void deleteCircle(Activity context, String id, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void modifyPicture(Activity context, String pic, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void saveTeacherSign(Activity context, String sn, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	public void cancelHalfway(Activity context, String id, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void deleteSchoolNotice(Activity context, String id,AsyncTaskHandler<BaseObjResult<String>> handler);

	public void deleteAlbum(Activity context, String id,AsyncTaskHandler<BaseObjResult<String>> handler);

	public void deleteVideo(Activity context, String id,AsyncTaskHandler<BaseObjResult<String>> handler);

	public void deletePriseItem(Activity context, String id,AsyncTaskHandler<BaseObjResult<String>> handler);
	
	/**
	 * deleteCenterMessage has the same single-String shape as the calls just above it, so it is
	 * just as easy to confuse with them.
	 */
	public void deleteCenterMessage(Activity context,String id, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	
	
	/**
	 * loadToken, addEvaGroupUser, deleteEvaGroupUser, addEvaGroup, renameEvaGroup and unbindParent
	 * have identical signatures; only the method name selects the call.
	 */
	public void loadToken(Activity context,String username, String password, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	public void addEvaGroupUser(Activity context,String groupid, String stuguid, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void deleteEvaGroupUser(Activity context,String groupid, String stuguid, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void addEvaGroup(Activity context,String groupname, String classid, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void renameEvaGroup(Activity context,String groupname, String guid, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void unbindParent(Activity context,String unionid, String guid, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	/**
	 * Same signature as updateKeyValue and the methods above it.
	 */
	public void modifyPhone(Activity context, String mobile,String tel,AsyncTaskHandler<BaseObjResult<String>> handler);

	// the same call as loadToken
	public default void updateKeyValue(Activity context, String key,String value,AsyncTaskHandler<BaseObjResult<String>> handler) {
		// key fills loadToken's username slot and value its password slot. updateKeyValue(ctx,
		// "a", "b", h) therefore reaches implementations as loadToken(ctx, "a", "b", h). An
		// implementation that overrides loadToken changes this method too, unless it also
		// overrides updateKeyValue.
		loadToken(context, key, value, handler);
	}

	/**
	 * The id must be sent together with schoolid and classid, all as Strings.
	 */
	public void deleteStudent(Activity context, String id,String schoolid, String classid,AsyncTaskHandler<BaseObjResult<String>> handler);
	/**
	 * The order is schoolid, gradeid, classid, whereas saveStudent puts classid before gradeid.
	 */
	public void registerScreen(Activity context, String guid, String schoolid, String gradeid, String classid, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	/**
	 * All five arguments after context are Strings (guid, name, face, username, schoolid), so only
	 * their position keeps them apart.
	 */
	public void modifyFace(Activity context,String guid, String name, String face, String username, String schoolid, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	/**
	 * Seven String parameters in a row, with replayname and replayid last after pguid; a swap
	 * among any of them still compiles.
	 */
	public void addCircleComment(Activity context, String comment, String headpic, String name, String userid, String pguid, String replayname, String replayid, AsyncTaskHandler<BaseObjResult<String>> handler);
	/**
	 * One method covers both values of start, and rtspurl and classid are passed in either case.
	 */
	public void setVideoPlay(Activity context,boolean start,
			String rtspurl,String classid,
			AsyncTaskHandler<BaseObjResult<String>> handler);

	
	public void submitVideo(Activity context, VideoInfo info, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void submitWkVideo(Activity context, WKVideoInfo info,AsyncTaskHandler<BaseObjResult<String>> handler);
	
	public void submitWelcome(Activity context, Welcome welcome,AsyncTaskHandler<BaseObjResult<String>> handler);

	/**
	 * clearCircleMessages and loadCircleMessageCount share the (userid) signature and both return
	 * a String body; only the name tells the two calls apart.
	 */
	public void clearCircleMessages(Activity context, String userid, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	public void loadCircleMessageCount(Activity context, String userid, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	/**
	 * applycontext, address and pic are three positional Strings, and no user or school id is
	 * among the arguments.
	 */
	public void saveFixReg(Activity context,  String applycontext, String address, String pic, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	public void deleteEvaGroup(Activity context, String groupid, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void cancelLeave(Activity context, String id, AsyncTaskHandler<BaseObjResult<String>> handler);

	/**
	 * guid, name, stucode, remark, schoolid, classid and gradeid are all Strings, so the compiler
	 * cannot catch any two of them being swapped.
	 */
	public void saveStudent(Activity context, String guid, String name, String stucode, String remark, String schoolid, String classid, String gradeid, AsyncTaskHandler<BaseObjResult<String>> handler);

	/**
	 * like is the only argument that is not a String; the others are all positional Strings.
	 */
	public void setCircleLike(Activity context, String guid, String name, String headpic, String userid,
							   boolean like, AsyncTaskHandler<BaseObjResult<String>> handler);

	/**
	 * parentTell is the only boolean, after five Strings running stuguid, stuname, reason,
	 * illname, remark.
	 */
	public void applyHalfway(Activity context, String stuguid, String stuname, String reason, String illname, String remark,
							   boolean parentTell, AsyncTaskHandler<BaseObjResult<String>> handler);
	public void savePriseItem(Activity context, PriseInfo priseInfo, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	/**
	 * The PriseInfo comes after groupid and groupname here, while addStudentReview places it
	 * between names and classid.
	 */
	public void addClassReview(Activity context, String classid, String groupid, String groupname, PriseInfo priseInfo, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	/**
	 * PriseInfo sits between names and classid in the argument list, so the Strings on either side of it
	 * are not contiguous.
	 */
	public void addStudentReview(Activity context, String stuguid, String names, PriseInfo priseInfo, String classid, String icon, AsyncTaskHandler<BaseObjResult<String>> handler);
	  

	public void submitSchoolNotice(Activity context, SchoolNotice info,AsyncTaskHandler<BaseObjResult<String>> handler);
	/**
	 * schoolid is required here though addStudentReview has no such parameter; textMsg sits
	 * between schoolid and stuguid.
	 */
	public void addStudentTextReview(Activity context,String classid,String schoolid,
			String textMsg, String stuguid, String names, String icon,
			AsyncTaskHandler<BaseObjResult<String>> handler); 
	
	
	/**
	 * loadOauthToken has the same (username, password) shape and result type as loadToken, so only
	 * the name selects which one runs.
	 */
	public void loadOauthToken(Activity context,String username,String password,AsyncTaskHandler<BaseObjResult<String>> handler);

	/**
	 * phonetoken and phonetype are both Strings, in that order.
	 */
	public void savePushToken(Activity context, String phonetoken, String phonetype, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	public void saveAlbum(Activity context, Album info, AsyncTaskHandler<BaseObjResult<String>> handler);

	/**
	 * One method handles both kinds, chosen by isHomework, matching the isHomework flag of
	 * publishHomeNotice.
	 */
	public void deleteHomeworkOrNotice(Activity context, String id, boolean isHomework,
			AsyncTaskHandler<BaseObjResult<String>> handler);

	public void setFaceOn(Activity context, boolean isOpen,
			AsyncTaskHandler<BaseObjResult<String>> handler);

	/**
	 * The boolean comes before id here, unlike deleteHomeworkOrNotice, where it follows id.
	 */
	public void deleteCircleComment(Activity context, boolean isComment,String id,
			AsyncTaskHandler<BaseObjResult<String>> handler);

	/**
	 * allClass comes first, and both id and classid are always passed whatever the flag's value.
	 */
	public void cancelReview(Activity context, boolean allClass,String id,String classid,
			AsyncTaskHandler<BaseObjResult<String>> handler);

	/**
	 * Same arguments as deleteHomeworkOrNotice plus a trailing note.
	 */
	public void auditVisitor(Activity context, String id, boolean pass, String remark,
			AsyncTaskHandler<BaseObjResult<String>> handler);
	/**
	 * The search result arrives as a bare List<DormInfo>, with key as the only input.
	 */
	public void searchDorm(Activity context, String key, AsyncTaskHandler<List<DormInfo>> handler);

	public void getSchoolByInviteCode(Activity context, String invitecode, AsyncTaskHandler<BaseObjResult<SchoolTreeInfo>> handler);

	/**
	 * register and updateTeacher have identical signatures and both deliver a UserInfo; id is the
	 * only int among the arguments.
	 */
	public void register(Activity context, String unionid, String schoolid, String classids, String headclassid, String name, int id, AsyncTaskHandler<BaseObjResult<UserInfo>> handler);

	public void getSchoolTree(Activity context, String schoolid, AsyncTaskHandler<List<SchoolTreeInfo>> handler);

	/**
	 * getHomeworkList and getNoticeList share one signature and result type; getMessageDetail and
	 * getNoticeDetail below likewise differ only in name.
	 */
	public void getHomeworkList(Activity context, int pageno, AsyncTaskHandler<BaseObjResult<List<ClassMessage>>> handler);

	public void getNoticeList(Activity context, int pageno, AsyncTaskHandler<BaseObjResult<List<ClassMessage>>> handler);

	public void getMessageDetail(Activity context, String guid, AsyncTaskHandler<BaseObjResult<ClassMessage>> handler);

	public void getNoticeDetail(Activity context, String guid, AsyncTaskHandler<BaseObjResult<ClassMessage>> handler);

	/**
	 * userguid and type are Strings and pageno an int, so the compiler does not check the type
	 * value.
	 */
	public void getMessagesByType(Activity context, String userguid, String type, int pageno, AsyncTaskHandler<BaseObjResult<List<ClassMessage>>> handler);

	public void markMessagesRead(Activity context, String guid, AsyncTaskHandler<BaseObjResult<String>> handler);


	/**
	 * notifyParent is passed beside the LeaveInfo; finishLeave takes the same entity without the
	 * flag.
	 */
	public void addLeave(Activity context, LeaveInfo info, boolean notifyParent, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void finishLeave(Activity context, LeaveInfo info, AsyncTaskHandler<BaseObjResult<String>> handler);

	/**
	 * The classes come back as SchoolTreeInfo entries wrapped in BaseObjResult, unlike the bare
	 * lists of loadSchoolTree and getSchoolTree.
	 */
	public void getTeacherClasses(Activity context, String teacherId, AsyncTaskHandler<BaseObjResult<List<SchoolTreeInfo>>> handler);

	public void updateTeacher(Activity context, String unionid, String schoolid, String classids, String headclassid, String name, int id, AsyncTaskHandler<BaseObjResult<UserInfo>> handler);

	public void deleteTeacher(Activity context, String id, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void getSchoolTeachers(Activity context, String schoolid, AsyncTaskHandler<BaseObjResult<List<UserInfo>>> handler);
	public void getUserByUnionid(Activity context, String unionid, AsyncTaskHandler<BaseObjResult<UserInfo>> handler);

	/**
	 * The handler is typed for a ClassMessage body, while getUserByUnionid, which takes the same
	 * unionid, yields UserInfo.
	 */
	public void bindWx(Activity context, String unionid, AsyncTaskHandler<BaseObjResult<ClassMessage>> handler);


	/**
	 * submitSarsRecords and updateTemperatureRecord take the same guid, ispic, classid and data
	 * Strings and yield the same result type; ispic is a String, not a boolean.
	 */
	public void submitSarsRecords(Activity context, String guid, String ispic, String classid, String data,
			AsyncTaskHandler<BaseObjResult<String>> handler);

	/**
	 * Unlike the other temperature calls, this one takes no guid and returns its list unwrapped,
	 * as List<EvaStudentInfo>.
	 */
	public void queryTemperatureRecords(Activity context, String ispic, String classid, String date,
			AsyncTaskHandler<List<EvaStudentInfo>> handler);

	public void updateTemperatureRecord(Activity context, String guid, String ispic, String classid, String data,
			AsyncTaskHandler<BaseObjResult<String>> handler);

	/**
	 * Only a guid is passed, the same single-String shape as the delete calls above.
	 */
	public void deleteTemperatureRecord(Activity context, String guid, AsyncTaskHandler<BaseObjResult<String>> handler);
}
