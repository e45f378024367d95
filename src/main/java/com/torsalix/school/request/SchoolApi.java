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

/**
 * Asynchronous request surface: every method returns void, so success and failure reach the caller
 * only through the handler. Most results come wrapped in BaseObjResult; where a handler takes
 * BaseStrObjResult, a bare List or another type, the shape differs, so a handler typed for one
 * method cannot be passed to another.
 */
public interface SchoolApi{
	
	public void loadEvaCount(Activity context, String empId, String termId, String planId,  boolean isChange,
			AsyncTaskHandler<EvaCountResult> handler);
	
	public void submitDeleteAction(Activity context,String id,AsyncTaskHandler<BaseObjResult<String>> handler);
	
	/**
	 * This and loadReadCounts use BaseStrObjResult rather than the BaseObjResult used by most list
	 * loaders here.
	 */
	public void loadReaderStates(Activity context,String id,AsyncTaskHandler<BaseStrObjResult<List<ReaderState>>> handler);
	
	public void loadReadCounts(Activity context,String id,AsyncTaskHandler<BaseStrObjResult<List<ReadCountInfo>>> handler);
	
	public void loadEvaGroups(Activity context, String unitId,
			AsyncTaskHandler<BaseObjResult<List<EvaGroupInfo>>> handler);
	
	public void loadEvaGroupUsers(Activity context, String groupId,
			AsyncTaskHandler<BaseObjResult<List<EvaGroupUser>>> handler);

	public void loadSchoolNoticeList(Activity context, AsyncTaskHandler<BaseObjResult<List<SchoolNotice>>> handler);

	public void loadEvaClasses(Activity context,
			AsyncTaskHandler<BaseObjResult<List<EvaClassInfo>>> handler);
	
	public void loadWkVideos(Activity context,AsyncTaskHandler<BaseObjResult<List<WKVideoInfo>>> handler);
	
	public void loadWkTypes(Activity context,AsyncTaskHandler<BaseObjResult<List<WKTypeInfo>>> handler);
	
	/**
	 * The handler receives the bare List<MenuInfo> with no result wrapper, as do loadPriseList,
	 * loadSchoolTree, loadLeaveInfos and loadCircleReplies.
	 */
	public void loadMenus(Activity context,String unitId,AsyncTaskHandler<List<MenuInfo>> handler);
	
	/**
	 * Same item type as loadPriseList, but wrapped in BaseObjResult, while loadPriseList delivers
	 * a bare list.
	 */
	public void loadPriseResults(Activity context,AsyncTaskHandler<BaseObjResult<List<PriseInfo>>> handler);
	
	public void loadPriseList(Activity context,AsyncTaskHandler<List<PriseInfo>> handler);
	
	public void loadReadSummary(Activity context,AsyncTaskHandler<ReadSumResult> handler);
	
	public void loadVisitorResult(Activity context,String unitId,AsyncTaskHandler<BaseObjResult<VisitorResult>> handler);

	public void loadVideos(Activity context, AsyncTaskHandler<BaseObjResult<List<VideoInfo>>> handler);

	public void loadContactInfo(Activity context, int page, AsyncTaskHandler<ContactInfo> handler);

	public void loadClassMessages(Activity context, String deptId, int page, AsyncTaskHandler<BaseObjResult<List<ClassMessage>>> handler);

	public void loadClassInfos(Activity context, String gradeId, int page, AsyncTaskHandler<BaseObjResult<List<ClassInfo>>> handler);

	/**
	 * Five ids, all String, followed by the handler; the compiler cannot catch a swapped order.
	 */
	public void loadCircleInfos(Activity context, String gradeId, String deptId, String classId, String unitId,
			String empId,AsyncTaskHandler<BaseObjResult<List<CircleInfo>>> handler);

	public void loadEvaStudents(Activity context, String planId, int page, AsyncTaskHandler<BaseObjResult<List<EvaStudentInfo>>> handler);

	public void loadSignAccounts(Activity context,String code, AsyncTaskHandler<BaseObjResult<List<SignAccountInfo>>> handler);
	
	/**
	 * Same parameters as loadSchoolNotices; only the wrapper type differs, BaseStrObjResult here,
	 * so their handlers are not interchangeable.
	 */
	public void loadSchoolNoticeStrResult(Activity context, int page, AsyncTaskHandler<BaseStrObjResult<List<SchoolNotice>>> handler);
	
	public void loadSchoolNotices(Activity context, int page, AsyncTaskHandler<BaseObjResult<List<SchoolNotice>>> handler);

	public void loadAlbums(Activity context, AsyncTaskHandler<BaseObjResult<List<Album>>> handler);

	public void loadFaceInfos(Activity context, String albumId, String parentId,
							  AsyncTaskHandler<BaseObjResult<List<FaceInfo>>> handler);
	
	public void loadFaceInfosByKey(Activity context, String albumId, String key,
			  AsyncTaskHandler<BaseObjResult<List<FaceInfo>>> handler);

	public void loadEvaStudentList(Activity context, String planId,
			AsyncTaskHandler<BaseObjResult<List<EvaStudentInfo>>> handler);
	
	/**
	 * Takes the same parameters as loadEvaStudentList; only the name tells the two apart.
	 */
	public void loadEvaStudentsByKey(Activity context, String planId,
			AsyncTaskHandler<BaseObjResult<List<EvaStudentInfo>>> handler);
	
	public void loadReadStudentList(Activity context, String code,
			AsyncTaskHandler<BaseObjResult<List<ReadStudent>>> handler);
	
	/**
	 * Signature identical to loadReadStudentList.
	 */
	public void loadReadStudents(Activity context, String code,
			AsyncTaskHandler<BaseObjResult<List<ReadStudent>>> handler);

	public void loadSchoolTree(Activity context, AsyncTaskHandler<List<SchoolTreeInfo>> handler);

	public void loadWelcomes(Activity context, AsyncTaskHandler<BaseObjResult<List<Welcome>>> handler);

	public void loadSignCount(Activity context, String unitId, String classId, AsyncTaskHandler<BaseObjResult<SignCntInfo>> handler);

	/**
	 * One IndexMsgResult carries two separate ClassMessage lists.
	 */
	public void loadIndexMessages(Activity context, String parentId, int page,
			AsyncTaskHandler<IndexMsgResult<List<ClassMessage>, List<ClassMessage>>> handler);

	public void loadFixRegs(Activity context, AsyncTaskHandler<BaseObjResult<List<FixRegDto>>> handler);

	public void loadImages(Activity context, String record, AsyncTaskHandler<BaseObjResult<List<ImageInfo>>> handler);

	public void loadLeaveReasons(Activity context, AsyncTaskHandler<LeaveReasonJson> handler);
	
	
	public void loadLeaveInfos(Activity context, String deptId, String classId,AsyncTaskHandler<List<LeaveInfo>> handler);

	public void loadParentBinds(Activity context, String phone, AsyncTaskHandler<BaseObjResult<List<ParentBindInfo>>> handler);

	public void loadPermissionMenus(Activity context, AsyncTaskHandler<BaseObjResult<List<PermissionMenu>>> handler);

	public void loadSortModels(Activity context, String key, AsyncTaskHandler<BaseObjResult<List<SortModel>>> handler);

	public void deleteContact(Activity context, String unionid, String guid, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void loadUserInfo(Activity context, String unitId, String empId, AsyncTaskHandler<BaseObjResult<UserInfo>> handler);
	
	public void checkAppVersion(Activity context, String version, AsyncTaskHandler<BaseObjResult<AppVersion>> handler);
	
	public void loadCircleReplies(Activity context, String queryString, AsyncTaskHandler<List<CircleReplyInfo>> handler);
	
	/**
	 * The handler gets a raw fastjson JSONObject, so the caller reads fields from it by name.
	 */
	public void fetchJson(Activity context, String key, AsyncTaskHandler<JSONObject> handler);
	
	
	
	/**
	 * f1 to f4 are positional Strings whose meaning lies only in their order; the same holds for
	 * the three- and five-field variants.
	 */
	public void submitFourFieldAction(Activity context, String f1, String f2, String f3, String f4,AsyncTaskHandler<BaseObjResult<String>> handler); 
	  
	public void submitFiveFieldAction(Activity context, String f1, String f2, String f3, String f4, String f5,AsyncTaskHandler<BaseObjResult<String>> handler);
	
	/**
	 * The three delivery flags are independent; the signature accepts any combination, including
	 * all false.
	 */
	public void publishHomeNotice(Activity context, HomeNotice notice, boolean sendEmail, boolean sendMessage,boolean sendPush, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	/**
	 * The counts are passed as Strings, so callers format the numbers themselves.
	 */
	public void publishCircleInfo(Activity context, CircleInfo info, String imageCount, String videoCount, String language,AsyncTaskHandler<BaseObjResult<String>> handler);

	/**
	 * The item calls from here down to deleteRecord share one shape (context, id, handler), except
	 * verifyItem, which takes a query string. They differ only in name, so picking the wrong one
	 * still compiles.
	 */
	public void enableItem(Activity context, String id, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void cancelItem(Activity context, String id, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void closeItem(Activity context, String id, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void revokeItem(Activity context, String id, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void verifyItem(Activity context, String queryString, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void resetItem(Activity context, String id, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void confirmItem(Activity context, String id, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	public void saveItem(Activity context, String id, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void deleteItemById(Activity context, String id,AsyncTaskHandler<BaseObjResult<String>> handler);

	public void removeItem(Activity context, String id,AsyncTaskHandler<BaseObjResult<String>> handler);

	public void clearRecord(Activity context, String id,AsyncTaskHandler<BaseObjResult<String>> handler);

	public void deleteRecord(Activity context, String id,AsyncTaskHandler<BaseObjResult<String>> handler);
	
	public void updateItem(Activity context,String fields, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	
	
	/**
	 * updateWithPair and updatePairM, N, K, L and J have identical signatures; only the method
	 * name selects the call.
	 */
	public void updateWithPair(Activity context,String key, String value, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	public void updatePairM(Activity context,String key, String value, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void updatePairN(Activity context,String key, String value, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void updatePairK(Activity context,String key, String value, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void updatePairL(Activity context,String key, String value, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void updatePairJ(Activity context,String key, String value, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	/**
	 * Same signature as updateKeyValue and the updatePair methods.
	 */
	public void updateTwoFields(Activity context, String key,String value,AsyncTaskHandler<BaseObjResult<String>> handler);

	// the same call as updateWithPair
	public default void updateKeyValue(Activity context, String key,String value,AsyncTaskHandler<BaseObjResult<String>> handler) {
		updateWithPair(context, key, value, handler);
	}

	public void updateThreeFields(Activity context, String key,String value1, String value2,AsyncTaskHandler<BaseObjResult<String>> handler);
	public void updateFourFields(Activity context, String k, String v1, String v2, String v3, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	public void updateFiveFields(Activity context,String k, String v1, String v2, String v3, String v4, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	/**
	 * One key plus six positional Strings, seven values in total, as the name counts.
	 */
	public void updateSevenFields(Activity context, String key, String f1, String f2, String f3, String f4, String f5, String f6, AsyncTaskHandler<BaseObjResult<String>> handler);
	public void updateFlagWithTwoText(Activity context,boolean flag,
			String num,String feature,
			AsyncTaskHandler<BaseObjResult<String>> handler);

	
	public void submitVideo(Activity context, VideoInfo info, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void submitWkVideo(Activity context, WKVideoInfo info,AsyncTaskHandler<BaseObjResult<String>> handler);
	
	public void submitWelcome(Activity context, Welcome welcome,AsyncTaskHandler<BaseObjResult<String>> handler);

	public void submitCircleAction(Activity context, String queryString, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	public void submitStringAction(Activity context, String content, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	public void submitThreeFieldAction(Activity context,  String f1, String f2, String f3, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	public void submitFlagAction(Activity context, String queryString, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void submitIdAction(Activity context, String content, AsyncTaskHandler<BaseObjResult<String>> handler);

	/**
	 * Eight positional String arguments after context; swapping any two still compiles.
	 */
	public void submitCircleDetailFull(Activity context, String unitIds, String gradeIds, String classIds, String time, String imageCount, String video, String content, AsyncTaskHandler<BaseObjResult<String>> handler);

	/**
	 * isForPub is the only argument that is not a String; the ids and count are all positional
	 * Strings.
	 */
	public void submitCircleFlagged(Activity context, String unitIds, String gradeIds, String classIds, String videoCount,
							   boolean isForPub, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void submitCircleWithFlag(Activity context, String unitIds, String gradeIds, String classIds, String time, String content,
							   boolean isForPub, AsyncTaskHandler<BaseObjResult<String>> handler);
	public void submitPrise(Activity context, PriseInfo priseInfo, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	public void submitPriseForItem(Activity context, String type, String id, String des, PriseInfo priseInfo, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	/**
	 * PriseInfo sits between f2 and type in the argument list, so the Strings on either side of it
	 * are not contiguous.
	 */
	public void submitPriseWithComment(Activity context, String f1, String f2, PriseInfo priseInfo, String type, String parent, AsyncTaskHandler<BaseObjResult<String>> handler);
	  

	public void submitSchoolNotice(Activity context, SchoolNotice info,AsyncTaskHandler<BaseObjResult<String>> handler);
	/**
	 * Six positional Strings after context; their order must match this declaration.
	 */
	public void submitFlags(Activity context,String statusId,String noticeId,
			String dueTime, String replyContent, String userId, String shopId,
			AsyncTaskHandler<BaseObjResult<String>> handler); 
	
	
	public void bindParent(Activity context,String phone,String code,AsyncTaskHandler<BaseObjResult<String>> handler);

	public void submitPairAction(Activity context, String phonetoken, String phonetype, AsyncTaskHandler<BaseObjResult<String>> handler);
	
	public void saveAlbum(Activity context, Album info, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void setStatusFlag(Activity context, String unitId, boolean isChecked,
			AsyncTaskHandler<BaseObjResult<String>> handler);

	public void setToggle(Activity context, boolean isChecked,
			AsyncTaskHandler<BaseObjResult<String>> handler);

	public void setToggleWithText(Activity context, boolean isChecked,String status,
			AsyncTaskHandler<BaseObjResult<String>> handler);

	public void setToggleWithTwoText(Activity context, boolean isChecked,String status,String code,
			AsyncTaskHandler<BaseObjResult<String>> handler);

	/**
	 * Same arguments as setStatusFlag plus a trailing note.
	 */
	public void setStatusWithNote(Activity context, String unitId, boolean isChecked, String note,
			AsyncTaskHandler<BaseObjResult<String>> handler);
	public void searchDorm(Activity context, String key, AsyncTaskHandler<List<DormInfo>> handler);

	public void getSchoolByInviteCode(Activity context, String invitecode, AsyncTaskHandler<BaseObjResult<SchoolTreeInfo>> handler);

	public void register(Activity context, String unionid, String schoolid, String classids, String headclassid, String name, int id, AsyncTaskHandler<BaseObjResult<UserInfo>> handler);

	public void getSchoolTree(Activity context, String schoolid, AsyncTaskHandler<List<SchoolTreeInfo>> handler);

	public void getHomeworkList(Activity context, int pageno, AsyncTaskHandler<BaseObjResult<List<ClassMessage>>> handler);

	public void getNoticeList(Activity context, int pageno, AsyncTaskHandler<BaseObjResult<List<ClassMessage>>> handler);

	public void getMessageDetail(Activity context, String guid, AsyncTaskHandler<BaseObjResult<ClassMessage>> handler);

	public void getNoticeDetail(Activity context, String guid, AsyncTaskHandler<BaseObjResult<ClassMessage>> handler);

	public void getMessagesByType(Activity context, String userguid, String type, int pageno, AsyncTaskHandler<BaseObjResult<List<ClassMessage>>> handler);

	public void markMessagesRead(Activity context, String guid, AsyncTaskHandler<BaseObjResult<String>> handler);


	public void addLeave(Activity context, LeaveInfo info, boolean notifyParent, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void finishLeave(Activity context, LeaveInfo info, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void getTeacherClasses(Activity context, String teacherId, AsyncTaskHandler<BaseObjResult<List<SchoolTreeInfo>>> handler);

	public void updateTeacher(Activity context, String unionid, String schoolid, String classids, String headclassid, String name, int id, AsyncTaskHandler<BaseObjResult<UserInfo>> handler);

	public void deleteTeacher(Activity context, String id, AsyncTaskHandler<BaseObjResult<String>> handler);

	public void getSchoolTeachers(Activity context, String schoolid, AsyncTaskHandler<BaseObjResult<List<UserInfo>>> handler);
	public void getUserByUnionid(Activity context, String unionid, AsyncTaskHandler<BaseObjResult<UserInfo>> handler);

	public void bindWx(Activity context, String unionid, AsyncTaskHandler<BaseObjResult<ClassMessage>> handler);


	public void submitSarsRecords(Activity context, String guid, String ispic, String classid, String data,
			AsyncTaskHandler<BaseObjResult<String>> handler);

	public void queryTemperatureRecords(Activity context, String ispic, String classid, String date,
			AsyncTaskHandler<List<EvaStudentInfo>> handler);

	public void updateTemperatureRecord(Activity context, String guid, String ispic, String classid, String data,
			AsyncTaskHandler<BaseObjResult<String>> handler);

	public void deleteTemperatureRecord(Activity context, String guid, AsyncTaskHandler<BaseObjResult<String>> handler);
}
