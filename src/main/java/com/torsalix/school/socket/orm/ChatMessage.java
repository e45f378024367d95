/*
 * Persisted chat message record for table t_Message, holding the columns for every message kind in
 * one flat row. The messageType string decides which columns matter. getMsgType parses it through
 * ChatMessageType, and both convertSockectDto and getTypeDiscrib switch on that result.
 * convertSockectDto copies the relevant columns into the matching socket DTO, and getTypeDiscrib
 * gives the short text shown in a chat list. Identity in equals rests only on the id column.
 */
package com.torsalix.school.socket.orm;

import cn.quanelia.base.ZWDatabaseBo;
import cn.quanelia.base.annotation.DatabaseField;
import cn.quanelia.base.annotation.DatabaseTable;
import cn.quanelia.base.event.ZWEventPara;

import com.torsalix.school.socket.dto.BaseSocketDto;
import com.torsalix.school.socket.dto.ChatMessageType;
import com.torsalix.school.socket.dto.FtpFileDto;
import com.torsalix.school.socket.dto.LocationDto;
import com.torsalix.school.socket.dto.MessageDto;
import com.torsalix.school.socket.dto.VideoDto;

/**
 * 信息
 * <p/>
 *     文本内容txt存放在message字段，messageType为text
 *     语音文件的文件大小fileSize,语音的时间为audioLength,文件在FTP上的名称ftpName,文件的真实名realName
 *     图片真实的文件名realName,原始文件的文件大小fileSize,经过压缩的文件的压缩百分比imageScale
 *     视频文件的缩略图的文件名thumName,视频真实的文件名realName,原始文件的文件大小fileSize,经过压缩的文件的压缩百分比imageScale
 * </p>
 */
@DatabaseTable(tableName = "t_Message")
public class ChatMessage extends ZWDatabaseBo implements ZWEventPara {
    /** 文本消息类型 */
    public final static String MESSAGE_TEXT = "text";
    /** 图片消息类型 */
    public final static String MESSAGE_IMAGE = "image";
    /** 声音消息类型 */
    public final static String MESSAGE_AUDIO = "audio";
    /** 位置消息类型 */
    public final static String MESSAGE_LOCATION = "location";
    /** 视频消息类型 */
    public final static String MESSAGE_VIDEO = "video";
    /** 系统消息类型 */
    public final static String MESSAGE_SYSMSG = "system";

    /**
     * Fixed stream version used by Java serialization of this record.
     */
    private static final long serialVersionUID = -7057602381518641016L;


    /**
     * Primary key column; equals compares only this value, so two rows with the same id count as
     * the same message even if every other field differs.
     */
    @DatabaseField(id = true, unique = true)
    private String id;// id

    /**
     * Copied to groupId on every DTO; SocketClient's senders blank the DTO's groupname when this
     * value is empty.
     */
    @DatabaseField
    private String groupId;
    // 用户id
    @DatabaseField
    private String sendUserId;

    //接收人的名字
    @DatabaseField
    private String receivename;
    /**
     * Copied unchanged into the sendnc field of every DTO built by convertSockectDto.
     */
    @DatabaseField
    private String sendnc;


    // 所发信息的文本
    @DatabaseField(defaultValue = "")
    private String message;
    // 消息类型
    // text/image/audio/location/video
    @DatabaseField
    private String messageType;

    /**
     * Kept as a string and passed as it is to setReciverTime on each DTO; nothing here parses or
     * checks it.
     */
    @DatabaseField
    private String receiveTime;// 消息发送时间

    // 该消息发送成功后，设置true，否则可能false
    @DatabaseField
    private boolean isSuccess;

    // 该消息对应的会话有读过，设置true，否则为false
    @DatabaseField
    private boolean isRead;

    // 该条消息对应的会话名
    @DatabaseField
    private String sessionName;

    /**
     * 发送图片、声音时，ftp文件名
     */
    @DatabaseField
    private String ftpName;
    /**
     * For video messages this becomes the DTO's videoname; for image and audio messages it becomes
     * realname.
     */
    @DatabaseField
    private String realName;
    /**
     * Read only by the VIDEO branch of convertSockectDto.
     */
    @DatabaseField
    private String thumName;
    /**
     * Stored as an int and handed to setFilesize on image, audio and video DTOs; the location
     * branch does not copy it.
     */
    @DatabaseField
    private int fileSize;
    /**
     * Copied for image and video messages only; the audio and location branches leave it unset.
     */
    @DatabaseField
    private String imageScale;
    /**
     * Persisted but never copied by convertSockectDto, so audio DTOs built there carry no length.
     */
    @DatabaseField
    private int audioLength;
    /**
     * GPS数据
     */
    @DatabaseField
    private String lonlat;
    /**
     * Not read by convertSockectDto; the DTO's sender comes from sendUserId instead.
     */
    @DatabaseField
    private String userId;

    /**
     * 头像
     */

    @DatabaseField
    private String photoUrl;

    /**
     * 群头像
     */
    @DatabaseField
    private String groupPhotoUrl;

    /**
     * 文件进度
     */
    private int progress;

    /**
     * 头像文件名
     */
    private String headPic;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public String getFtpName() {
        return ftpName;
    }

    public void setFtpName(String ftpName) {
        this.ftpName = ftpName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(int audioLength) {
        this.audioLength = audioLength;
    }

    public String getReceivename() {
        return receivename;
    }

    public void setReceivename(String receivename) {
        this.receivename = receivename;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getThumName() {
        return thumName;
    }

    public void setThumName(String thumName) {
        this.thumName = thumName;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getImageScale() {
        return imageScale;
    }

    public void setImageScale(String imageScale) {
        this.imageScale = imageScale;
    }

    public String getLonlat() {
        return lonlat;
    }

    public void setLonlat(String lonlat) {
        this.lonlat = lonlat;
    }

    /**
     * Parsed on every call rather than cached, so a change made through setMessageType takes
     * effect at once; a null or unknown type yields DEFAULT.
     */
    public ChatMessageType getMsgType() {
        return ChatMessageType.parse(messageType);
    }


    public String getGroupId() {
        return groupId;
    }


    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }


    public String getSendUserId() {
        return sendUserId;
    }


    public void setSendUserId(String sendUserId) {
        this.sendUserId = sendUserId;
    }


    public String getSendnc() {
        return sendnc;
    }


    public void setSendnc(String sendnc) {
        this.sendnc = sendnc;
    }


    public String getUserId() {
        return userId;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getGroupPhotoUrl() {
        return groupPhotoUrl;
    }

    public void setGroupPhotoUrl(String groupPhotoUrl) {
        this.groupPhotoUrl = groupPhotoUrl;
    }

    /**
     * 转换成DTO对象 严格按照数据进行转换
     */
    public BaseSocketDto convertSockectDto() {
        // Stays null for SYSTEM and DEFAULT because no case below handles them, so callers get
        // null for system messages and unrecognised types.
        BaseSocketDto baseSocketDto = null;
        switch (getMsgType()) {
            case TEXT:
                MessageDto  messageDto = new MessageDto();
                messageDto.setGuid(id);
                //聊天组ID
                messageDto.setGroupId(groupId);
                // sendUserId goes into sendname, the DTO's sender field.
                messageDto.setSendname(sendUserId);

                //接收人名字
                messageDto.setReceivename(receivename);
                messageDto.setSendnc(sendnc);
                // The text is copied raw; SocketClient.sendMessage later replaces msg with
                // CommonUtil.encode of it before serializing.
                messageDto.setMsg(message);
                messageDto.setReciverTime(receiveTime);
                //群组名，群间聊天时使用
                messageDto.setGroupname(sessionName);
                //头像
                messageDto.setPhotoUrl(photoUrl);
                baseSocketDto = messageDto;
                break;
            case IMAGE:
                FtpFileDto imageDTO = new FtpFileDto();
                imageDTO.setGuid(id);
                //聊天组ID
                imageDTO.setGroupId(groupId);
                imageDTO.setSendname(sendUserId);
                //接收人名字
                imageDTO.setReceivename(receivename);
                imageDTO.setSendnc(sendnc);
                //文件大小
                imageDTO.setFilesize(fileSize);
                //发送接收的时间
                imageDTO.setReciverTime(receiveTime);
                //群组名，群间聊天时使用
                imageDTO.setGroupname(sessionName);
                //ftp文件名
                imageDTO.setFtpname(ftpName);
                //压缩比例
                imageDTO.setImageScale(imageScale);
                //正式文件名
                imageDTO.setRealname(realName);

                imageDTO.setPhotoUrl(photoUrl);

                baseSocketDto = imageDTO;
                break;
            // The video branch copies sessionName to groupname right after receivename, and fills
            // thumname for the thumbnail.
            case VIDEO:

                VideoDto videoDto = new VideoDto();
                videoDto.setGuid(id);
                //聊天组ID
                videoDto.setGroupId(groupId);
                videoDto.setSendname(sendUserId);
                //接收人名字
                videoDto.setReceivename(receivename);
                videoDto.setGroupname(sessionName);
                videoDto.setSendnc(sendnc);
                // The video's real file name maps to videoname rather than to a realname field.
                videoDto.setVideoname(realName);
                videoDto.setThumname(thumName);
                videoDto.setFilesize(fileSize);
                videoDto.setImageScale(imageScale);
                //发送接收的时间
                videoDto.setReciverTime(receiveTime);

                videoDto.setPhotoUrl(photoUrl);

                baseSocketDto = videoDto;
                break;
            case AUDIO:

                // Audio reuses FtpFileDto like images, but neither imageScale nor audioLength is
                // copied here.
                FtpFileDto audioDto = new FtpFileDto();
                audioDto.setGuid(id);
                //聊天组ID
                audioDto.setGroupId(groupId);
                audioDto.setSendname(sendUserId);
                //接收人名字
                audioDto.setReceivename(receivename);
                audioDto.setGroupname(sessionName);
                audioDto.setSendnc(sendnc);
                audioDto.setFilesize(fileSize);
                audioDto.setFtpname(ftpName);

                audioDto.setRealname(realName);
                audioDto.setReciverTime(receiveTime);
                audioDto.setPhotoUrl(photoUrl);
                baseSocketDto = audioDto;
                break;

            case LOCATION:

                LocationDto locationDto = new LocationDto();
                locationDto.setGuid(id);
                //聊天组ID
                locationDto.setGroupId(groupId);
                //接收人
                locationDto.setReceivename(receivename);
                locationDto.setGroupname(sessionName);
                //发送人
                locationDto.setSendname(sendUserId);
                locationDto.setSendnc(sendnc);

                //发送接收的时间
                locationDto.setReciverTime(receiveTime);
                // For location messages the message column holds the address description, so it
                // feeds locdes and msg stays unset.
                locationDto.setLocdes(message);

                locationDto.setLonlat(lonlat);

                locationDto.setPhotoUrl(photoUrl);

                baseSocketDto = locationDto;
                break;

        }
        return baseSocketDto;
    }

    @Override
    public String toString() {
        // Lists every field except photoUrl and groupPhotoUrl; unset string fields print as null.
        return "ChatMessage{" +
                "id='" + id + '\'' +
                ", groupId='" + groupId + '\'' +
                ", sendUserId='" + sendUserId + '\'' +
                ", receivename='" + receivename + '\'' +
                ", sendnc='" + sendnc + '\'' +
                ", message='" + message + '\'' +
                ", messageType='" + messageType + '\'' +
                ", receiveTime='" + receiveTime + '\'' +
                ", isSuccess=" + isSuccess +
                ", isRead=" + isRead +
                ", ftpName='" + ftpName + '\'' +
                ", realName='" + realName + '\'' +
                ", thumName='" + thumName + '\'' +
                ", fileSize=" + fileSize +
                ", imageScale='" + imageScale + '\'' +
                ", audioLength=" + audioLength +
                ", lonlat='" + lonlat + '\'' +
                ", userId='" + userId + '\'' +
                ", sessionName='" + sessionName + '\'' +
                ", progress=" + progress +
                ", headPic='" + headPic + '\'' +
                '}';
    }

    /**
     *  根据消息类型，返回聊天列表中显示的描述，文本消息返回内容本身
     */
    public String getTypeDiscrib(){
        String returnStr;
        // The default label sits just above case TEXT, so SYSTEM and DEFAULT fall into it and also
        // return the raw message text, which is null if never set.
        switch (getMsgType()){
            // Media kinds return a fixed bracketed label, so their message column is never shown
            // in the list.
            case IMAGE:
                returnStr = "[图片]";
                break;
            case VIDEO:
                returnStr = "[视频]";
                break;
            case AUDIO:
                returnStr = "[语音]";
                break;
            case LOCATION:
                returnStr = "[位置]";
                break;
            default:
            case TEXT:
                returnStr = this.message;
                break;
        }
        return returnStr;
    }

    /**
     * 认定 当 id相同的时候是同一条
     */
    @Override
    public boolean equals(Object obj) {
        ChatMessage chatMessage = (ChatMessage) obj;
        // A null argument passes the cast and is caught here, returning false.
        if (chatMessage == null){
            return false;
        }
        // Both ids must be non-null: with ids "a1" and "a1" this returns true, but two messages
        // without an id are never equal, not even an object compared with itself.
        if (chatMessage.id != null && this.id != null && chatMessage.id.equals(this.id)){
            return true;
        }
        return false;
    }

}
