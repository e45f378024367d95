/*
 * Maps numeric request codes to full REST addresses for the app's network layer. A caller passes
 * one of the int constants to getUrl, which switches on it and appends the matching relative path
 * to the main server's base. The constants are the only shared state. Because they are
 * compile-time constants, they work both as arguments and as switch labels, so every value must
 * stay unique. Image upload is the one code that skips the base and returns a separate servlet
 * address on another port. No call order is needed, since getUrl is static and keeps nothing
 * between calls.
 */
package com.torsalix.school.request;

/**
 * Holds only static members, so it is used through the class name and getUrl needs no instance.
 */
public class ApiEndpoints {
    /**
     * Base of every address except the upload one. getUrl appends "/display-rest/" and then the
     * relative path, so this value must not end with a slash or the result would contain a double
     * slash.
     */
    private final static String server = "https://api.example:9208";
    /**
     * getUrl returns this value unchanged for uploadImage, with no "/display-rest/" segment and no
     * relative path. It points at a different port than the main server.
     */
    private final static String upLoadServer = "https://api.example:9207/UploadImageServlet";//文件上传地址

    /**
     * Each code below is a static final int with a constant initializer, which is what lets getUrl
     * use it as a case label. The values are lookup keys, not positions. Gaps such as 2, 10 to 13
     * and 15 are simply unused. Two constants sharing a value would stop the switch from compiling
     * with a duplicate label error.
     */
    public static final int getAppIndex = 1;

    public static final int toLogin = 3;
    public static final int homeworkSave = 4;
    public static final int noticeSave = 5;
    public static final int homeworkDelete = 6;
    public static final int noticeDelete = 7;
    public static final int welcomeSave = 8;
    public static final int welcomeDelete = 9;
    /*    上传图片*/
    public static final int uploadImage = 14;
    /*    获取相册列表*/
    public static final int galleryQueryList = 16;
    /**
     * 保存相册
     */
    public static final int gallerySave = 17;
    /**
     * 查找相册图片列表
     */
    public static final int galleryPhotoQueryList = 18;
    /*新增相册图片*/
    public static final int galleryPhotoSave = 19;

    public static final int galleryDelete = 20;

    public static final int galleryPhotoDelete = 21;
    public static final int modifyPassword = 22;
    public static final int checkVersion = 23;
    public static final int schoolNewsQueryList = 24;
    public static final int queryUserList = 25;
    public static final int modifyPhone = 32;
    public static final int modifyPicture = 33;
    public static final int saveToken = 34;
    public static final int getParentPhone = 35;
    public static final int welcomeQueryList = 36;
    public static final int schoolNoticeQueryList = 37;
    public static final int videoQueryList = 38;
    public static final int schoolNoticeSave = 39;
    public static final int schoolNoticeDelete = 40;
    public static final int videoSave = 41;
    /**
     * The numbering jumps here from 41 to 48. A new code can take any unused value, as long as
     * getUrl gets a matching case for it.
     */
    public static final int videoDelete = 48;
    public static final int schoolTreeList = 49;
    public static final int getAppAll = 50;
    public static final int appCenterQueryList = 51;
    public static final int permissionMenu = 52;

    /**
     * The value 53 is skipped. Any code without a case in getUrl resolves to the bare
     * "/display-rest/" address instead of failing.
     */
    public static final int safeWorkQueryList = 54;
    public static final int safeWorkClassReadView = 55;
    public static final int safeWorkReaderList = 56;
    public static final int safeWorkClassReadViewById = 57;//已读未读
    public static final int teacherSignSave = 58;//老师签到接口
    public static final int homeNotice = 59;

    public static final int videoWkBySchool = 60;
    public static final int videoWkQueryList = 61;//视频列表接口
    public static final int videoWkSave = 62;//视频作业保存

    public static final int videoWkDelete = 64;//视频作业删除

    public static final int studentReviewByClass = 65;

    public static final int leaveByClass = 66;
    public static final int studentTodaySign = 67;//学生今日签到情况

    public static final int studentReviewQueryList = 68;
    public static final int reviewItemQueryList = 69;//获取奖励项列表
    public static final int addStudentReview = 70;//添加奖励
    public static final int studentByClass = 71;//按班级获取学生列表

    public static final int addStudentReviewAllClass = 72;//添加班级学生奖励
    public static final int studentReviewStatis = 73;
    public static final int cancelStudentReview = 74;
    public static final int maintenanceSave = 75;//申报维修

    public static final int maintenanceQueryList = 76;//申报维修列表
    public static final int halfwayCancel = 77;
    public static final int leaveDic = 78;//请假外出类型接口
    public static final int halfwayApply = 80;//中途回校申请
    public static final int msgCenterCancel = 81;
    public static final int queryThisTermSign = 82;//本学期签到
    public static final int openFace = 83;//开启人脸识别
    public static final int queryReadStudent = 84;
    /**
     * This code and getToken below both resolve under the main server's base and the
     * "/display-rest/" segment, not under the upload address.
     */
    public static final int oauthToken = 85;//从服务获取认证TOKEN
    public static final int todayAbsent = 86;//查询今日缺勤班级和人数
    public static final int todaySignDetail = 87;
    public static final int getToken = 88;//TOKEN

    public static final int unbindStudent = 89;//解绑
    public static final int studentSave = 90;//学生信息保存
    public static final int studentDelete = 91;
    public static final int reviewItemIcon = 92;//奖励项列表-图标
    public static final int reviewItemSave = 93;//奖励项保存
    public static final int reviewItemDelete = 94;//奖励项删除
    public static final int studentListByClass = 95;//根据班级获取学生名单
    public static final int bindStudentParent = 96;//获取绑定家长

    /**
     * The classCircle codes run consecutively from 97 to 107. In getUrl, each of them maps to a
     * path under "classcircle/" with no ".json" suffix.
     */
    public static final int classCircleQueryList = 97;//班级圈
    public static final int classCircleAddLike = 98;//添加喜欢
    public static final int classCircleDelLike = 99;//删除喜欢
    public static final int classCircleSave = 100;//发布班级圈
    public static final int classCircleAddComment = 101;//添加评论
    public static final int classCircleDelete = 102;//删除发表

    public static final int classCircleDelComment = 103;//删除评论
    public static final int classCircleDelCommentReply = 104;//删除评论回复
    public static final int classCircleMsgCount = 105;//班级消息数量
    public static final int classCircleComments = 106;//获取评论列表
    public static final int classCircleDelMsg = 107;
    public static final int queryReadParent = 108;//列举所有阅读的家长

    public static final int schoolBaseInfo = 109;//获取学校信息

    public static final int modifyFace = 110;//修改用户人脸数据

    public static final int cancelStudentReviewAllClass = 111;//取消全班奖励
    /**
     * From here the codes form blocks by hundred: 201 to 212, 301 to 305, 401 to 404, and 501.
     * They are declared out of numeric order. The switch lookup ignores declaration order and
     * depends only on each value being distinct.
     */
    public static final int dormSearch = 201;
    public static final int schoolByInviteCode = 202;
    public static final int teacherRegister = 203;
    public static final int schoolTreeBySchool = 204;
    public static final int homeworkMyList = 205;
    public static final int noticeMyList = 206;
    public static final int homeworkDetail = 207;
    public static final int noticeDetail = 208;
    public static final int msgCenterByType = 209;
    public static final int msgCenterRead = 210;
    /**
     * leaveAdd and leaveFinish sit in the 3xx block, while leaveByClass and leaveDic use low
     * codes. Each code still maps to its own path, so grouping by number says nothing about which
     * URL results.
     */
    public static final int leaveAdd = 301;
    public static final int leaveFinish = 302;
    public static final int teacherClasses = 303;
    public static final int teacherUpdate = 304;
    public static final int teacherDelete = 305;
    public static final int schoolTeachers = 501;//学校教师及其班级
    /**
     * This belongs with the 2xx block even though it is declared after 501. Its case in getUrl
     * sits with the other 2xx paths at the end of the switch.
     */
    public static final int userByUnionid = 211;
    public static final int bindWx = 212;
    public static final int sarsAdd = 401;
    public static final int sarsList = 402;
    public static final int sarsUpdate = 403;
    public static final int sarsDelete = 404;

    // 返回接口编号对应的完整地址，未知编号返回服务根路径
    public static String getUrl(int pos) {
        String uris = "";
        // Every case except uploadImage only assigns the relative path and breaks, so all of them
        // reach the shared concatenation at the end. A case missing its break would fall into the
        // next label and overwrite the path with the next endpoint's.
        switch (pos) {
            case getAppIndex:
                uris = "current/getAppIndex.json";
                break;
            case uploadImage:
                // Returns early so the upload address is not wrapped in the main server's base.
                // Turning this into an assignment plus break would append one full URL onto
                // another.
                return upLoadServer;
            case toLogin:
                uris = "sys/toLogin.json";
                break;
            case homeworkSave:
                uris = "homework/save.json";
                break;
            case noticeSave:
                uris = "notice/save.json";
                break;
            case homeworkDelete:
                uris = "homework/delete.json";
                break;
            case noticeDelete:
                uris = "notice/delete.json";
                break;
            case welcomeSave:
                uris = "welcome/save.json";
                break;
            case welcomeDelete:
                uris = "welcome/delete.json";
                break;
            case galleryQueryList:
                uris = "gallery/getQueryList.json";
                break;
            case gallerySave:
                uris = "gallery/save.json";
                break;
            case galleryPhotoQueryList:
                uris = "galleryPhoto/getQueryList.json";
                break;
            case galleryPhotoSave:
                uris = "galleryPhoto/save.json";
                break;
            case galleryDelete:
                uris = "gallery/delete.json";
                break;
            case galleryPhotoDelete:
                uris = "galleryPhoto/delete.json";
                break;
            case modifyPassword:
                uris = "sys/modifypwd.json";//修改密码
                break;
            case checkVersion:
                uris = "sys/checkVersion.json";//查询版本
                break;
            case schoolNewsQueryList:
                uris = "schoolnews/getQueryList.json";//校园风采
                break;
            case queryUserList:
                uris = "sys/queryUserList.json";//查询用户信息
                break;
            case modifyPhone:
                uris = "sys/modifyphone.json";//修改电话号码
                break;
            case modifyPicture:
                uris = "sys/modifypic.json";//修头像
                break;
            case saveToken:
                uris = "sys/saveToken.json";
                break;
            case getParentPhone:
                uris = "sys/getParentPhone.json";//获取家长电话
                break;
            case welcomeQueryList:
                uris = "welcome/getQueryList.json";//获取欢迎词列表
                break;
            case schoolNoticeQueryList:
                uris = "schoolnotice/getQueryList.json";//查询通知列表
                break;
            case videoQueryList:
                uris = "video/getQueryList.json";
                break;
            case schoolNoticeSave:
                uris = "schoolnotice/save.json";//添加通知
                break;
            case schoolNoticeDelete:
                uris = "schoolnotice/delete.json";//删除通知
                break;
            case videoSave:
                uris = "video/save.json";//添加视频
                break;
            case videoDelete:
                uris = "video/delete.json";//删除视频
                break;
            case schoolTreeList:
                uris = "school/schooltreeList.json";//班级树
                break;
            case getAppAll:
                uris = "current/getAppAll.json";//查询所有菜单
                break;
            case appCenterQueryList:
                uris = "appcenter/getQueryList.json";//查询应用中心菜单
                break;
            case permissionMenu:
                uris = "sysPermission/menu.json";//菜单权限
                break;
            case safeWorkQueryList:
                uris = "safework/getQueryList.json";//安全作业查询列表
                break;
            case safeWorkClassReadView:
                uris = "safework/getClassReadView.json";
                break;
            case safeWorkReaderList:
                uris = "safework/getReaderList.json";
                break;
            case safeWorkClassReadViewById:
                uris = "safework/getClassReadViewById.json";//阅读记录查询
                break;
            case teacherSignSave:
                uris = "teachersign/save.json";//老师签到
                break;
            case homeNotice:
                uris = "index/homeNotice.json";
                break;
            case videoWkBySchool:
                uris = "video_wk/getVideoBySchool.json";
                break;
            case videoWkQueryList:
                uris = "video_wk/getQueryList.json";//视频列表接口
                break;
            case videoWkSave:
                uris = "video_wk/save.json";//视频提交
                break;
            case videoWkDelete:
                uris = "video_wk/delete.json";
                break;
            case studentReviewByClass:
                uris = "studentReview/getReviewByClass.json";
                break;
            case leaveByClass:
                uris = "leave/getLeaveByClass.json";
                break;
            case studentTodaySign:
                uris = "studentsign/getTodaySign.json";//学生今日签到状况
                break;
            case studentReviewQueryList:
                uris = "studentReview/getQueryList.json";
                break;
            case reviewItemQueryList:
                uris = "reviewItem/getQueryList.json";//获取奖励项列表
                break;
            case addStudentReview:
                uris = "studentReview/addReview.json";//添加学生奖励
                break;
            case studentByClass:
                uris = "student/getStudentByClass.json";//按班级获取学生列表
                break;
            case addStudentReviewAllClass:
                uris = "studentReview/addReviewAllClass.json";//添加班级学生奖励
                break;
            case studentReviewStatis:
                uris = "studentReview/getStatis.json";
                break;
            case cancelStudentReview:
                uris = "studentReview/cancleReview.json";
                break;
            case maintenanceSave:
                uris = "maintaince/save.json";//申报维修
                break;
            case maintenanceQueryList:
                uris = "maintaince/getQueryList.json";//申报维修列表
                break;
            case halfwayCancel:
                uris = "halfway/cancle.json";//撤销回校登记
                break;
            case leaveDic:
                uris = "dic/getLeaveDic.json";//请假外出类型接口
                break;
            case halfwayApply:
                uris = "halfway/apply.json";//中途回校申请
                break;
            case msgCenterCancel:
                uris = "msgcenter/cancle.json";
                break;
            case queryThisTermSign:
                uris = "studentsign/queryThisTerm.json";//本学期签到
                break;
            case openFace:
                // From here on, many paths carry no ".json" suffix. getUrl adds no suffix and
                // strips none, so callers get exactly the form each case holds.
                uris = "school/openFace";//开启人脸识别
                break;
            case queryReadStudent:
                uris = "notice/queryReadStudent";
                break;
            case oauthToken:
                uris = "oauth/token";//从服务获取认证TOKEN
                break;
            case todayAbsent:
                uris = "studentsign/getTodadyAbsent";//查询今日缺勤班级和人数
                break;
            case todaySignDetail:
                uris = "studentsign/getTodadySignDetial";
                break;
            case getToken:
                uris = "getToken";//获取TOKEN
                break;
            case unbindStudent:
                uris = "bindStudent/unbind";//解绑
                break;
            case studentSave:
                uris = "student/save";//学生信息保存
                break;
            case studentDelete:
                uris = "student/delete";//学生信息delete
                break;
            case reviewItemIcon:
                uris = "reviewItem/getIcon";//奖励项列表-图标
                break;
            case reviewItemSave:
                uris = "reviewItem/save";//奖励项保存
                break;
            case reviewItemDelete:
                uris = "reviewItem/delete";//奖励项删除
                break;
            case studentListByClass:
                // studentListByClass (95) and studentByClass (71) are separate codes whose paths
                // differ only in the ".json" suffix. The code a caller passes decides which form
                // it gets.
                uris = "student/getStudentByClass";//根据班级获取学生名单
                break;
            case bindStudentParent:
                uris = "bindStudent/getParent.json";//获取绑定家长
                break;
            // The classCircle cases are matched by value like every other case. Their comments
            // describe the action, and the path string alone determines the address.
            case classCircleQueryList://班级圈
                uris = "classcircle/getQueryList";
                break;
            case classCircleAddLike://添加喜欢
                uris = "classcircle/addLike";
                break;
            case classCircleDelLike://取消喜欢
                uris = "classcircle/delLike";
                break;
            case classCircleSave://新增班级圈
                uris = "classcircle/save";
                break;
            case classCircleAddComment:
                uris = "classcircle/addComment";
                break;
            case classCircleDelete:
                uris = "classcircle/delete";
                break;
            case classCircleDelComment:
                uris = "classcircle/delComment";
                break;
            case classCircleDelCommentReply:
                uris = "classcircle/delCommentReplay";
                break;
            case classCircleMsgCount:
                uris = "classcircle/getClassMsgCnt";
                break;
            case classCircleComments:
                uris = "classcircle/getComments";
                break;
            case classCircleDelMsg:
                uris = "classcircle/delClassCircleMsg";
                break;
            case queryReadParent:
                uris = "notice/queryReadParent";
                break;
            case schoolBaseInfo:
                uris = "school/getSchoolBaseInfo";
                break;
            case modifyFace:
                uris = "sys/modifyFace";
                break;
            case cancelStudentReviewAllClass:
                uris = "studentReview/cancleReviewAllClass";//取消全班奖励
                break;
            case leaveAdd:
                uris = "leave/add";
                break;
            case leaveFinish:
                uris = "leave/finish";
                break;
            case teacherClasses:
                uris = "teacher/getTeacherClass";
                break;
            case teacherUpdate:
                uris = "teacher/update";
                break;
            case teacherDelete:
                uris = "teacher/delete";
                break;
            case schoolTeachers:
                uris = "teacher/getSchoolTeachers";
                break;

            // The 4xx cases sit between the 3xx/501 cases and the 2xx cases. Where a case is
            // placed inside the switch has no effect on the result.
            case sarsAdd:
                uris = "sars/add.json";
                break;
            case sarsList:
                uris = "sars/getList.json";
                break;
            case sarsUpdate:
                uris = "sars/update.json";
                break;
            case sarsDelete:
                uris = "sars/delete.json";
                break;

            // The 2xx cases are grouped at the end, including userByUnionid and bindWx, whose
            // constants are declared away from the other 2xx codes.
            case dormSearch:
                uris = "dorm/search.json";
                break;
            case schoolByInviteCode:
                uris = "school/getByInviteCode.json";
                break;
            case teacherRegister:
                uris = "sys/register.json";
                break;
            case schoolTreeBySchool:
                uris = "school/schooltreeBySchool.json";
                break;
            case homeworkMyList:
                uris = "homework/getMyList.json";
                break;
            case noticeMyList:
                uris = "notice/getMyList.json";
                break;
            case homeworkDetail:
                uris = "homework/getDetail.json";
                break;
            case noticeDetail:
                uris = "notice/getDetail.json";
                break;
            case msgCenterByType:
                uris = "msgcenter/getListByType.json";
                break;
            case msgCenterRead:
                uris = "msgcenter/markRead.json";
                break;
            case userByUnionid:
                uris = "sys/getUserByUnionid.json";
                break;
            case bindWx:
                uris = "sys/bindWx.json";
                break;
        }

        // Joins the base, the fixed "/display-rest/" segment and the path with no encoding and no
        // slash handling. Each case's path must therefore be relative, without a leading slash, to
        // avoid a double slash. Any query parameters are left to the caller.
        return server + "/display-rest/" + uris;
    }

}
