/*
 * Stores the signed-in user's chat messages and conversation list in a local SQLite database
 * through the ZWDBHelper ORM layer. Each message written by InsertMessage or updateMessage is
 * stamped with the session user's guid, and most queries filter on userId so that several accounts
 * on one device stay apart. InsertMessage writes the message and then rebuilds the matching
 * SessionRecord and passes it to updateSessionRecord, which keeps the conversation list in step
 * with the latest message. getSessionMessage reads that list back with an unread count per
 * conversation, while the other methods page, count, mark, retry or delete messages by id, peer or
 * group.
 */
package com.torsalix.school.socket.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.quanelia.base.ZWDatabaseBo;
import cn.quanelia.base.ormlite.ZWDBHelper;
import cn.quanelia.base.ormlite.dao.DBDao;
import cn.quanelia.base.ormlite.stmt.DeleteBuider;
import cn.quanelia.base.ormlite.stmt.QueryBuilder;
import cn.quanelia.base.ormlite.stmt.UpdateBuider;
import cn.quanelia.base.ui.inject.Identity;

import com.torsalix.school.MyApplication;
import com.torsalix.school.app.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DBDaoCenter  extends ZWDBHelper implements Identity{
	private String TAG = "DBDaoCenter";
	UserSession runTimeData;
	MyApplication app;
	public DBDaoCenter(MyApplication app,UserSession runTimeData) {
        super(app);
        this.app = app;
        this.runTimeData = runTimeData;
    }
	
    @Override
    public Class<? extends ZWDatabaseBo>[] loadDatabaseClazz() {
        // Registers the two entity types this helper manages; getDao only serves the classes
        // listed here.
        return new Class[]{ChatMessage.class,SessionRecord.class};
    }


    /**
     * Marks the user's own outgoing messages as read before inserting, so they never add to the
     * isRead = 0 count in getSessionMessage. The result reflects only the message insert, not the
     * session update.
     */
    public boolean InsertMessage(ChatMessage msg){
    	msg.setUserId(runTimeData.getUser().getGuid());
    	if(StringUtils.equals(msg.getSendUserId(), runTimeData.getUser().getGuid()))
    		msg.setRead(true);
    	long id = getDao(ChatMessage.class).insertObj(msg);
    	
    	//更新会话
    	SessionRecord record = new SessionRecord();
    	boolean notEmptyGroup = StringUtils.isNotEmpty(msg.getGroupId());
    	boolean isCurrentUser = StringUtils.equals(msg.getSendUserId(), runTimeData.getUser().getGuid());
    	// The group photo is applied last, so in a group it wins over the sender's photo; for the
    	// user's own one-to-one messages the caller's headPic is kept.
    	if(!isCurrentUser) msg.setHeadPic(msg.getPhotoUrl());
    	if(notEmptyGroup) msg.setHeadPic(msg.getGroupPhotoUrl());
    	record.setHeadPic(msg.getHeadPic());
    	// The session key is the other party: the group id, else receivename when the user sent
    	// it, else sendUserId. User A sending to B and B sending to A both give key B, so one
    	// conversation maps to one record.
    	record.setId(notEmptyGroup ? msg.getGroupId() : isCurrentUser? msg.getReceivename(): msg.getSendUserId());
    	record.setSessionName(msg.getSessionName());
    	record.setMessage(msg.getTypeDiscrib());
    	// 1 marks a group session and 2 a one-to-one session; getSessionMessage reads this back
    	// unchanged.
    	record.setMsgType(notEmptyGroup ? 1 : 2);
    	try {
			// Converts the yyyyMMddHHmmss text into epoch milliseconds as a string; on
			// ParseException the record's receiveTime stays unset and the record is still saved.
			record.setReceiveTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(msg.getReceiveTime()).getTime() + "");
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	record.setUserId(msg.getUserId());
    	updateSessionRecord(record);
    	return id > 0;
    }
    public List<ChatMessage> getGroupMessages(String currentUserId,String groupId, int limit, int pageSize, int pageIndex){
		DBDao dbDao = getDao(ChatMessage.class);
    	QueryBuilder tables=getDao(ChatMessage.class).queryBuilder();
    	// pageIndex counts from 1: pageSize 20 and pageIndex 3 give offset 40, returning rows 41
    	// to 60.
    	tables.limitIndex = pageSize;
   	 	tables.offsetIndex = (pageIndex - 1) * pageSize;
   	 	tables.eq("groupId", groupId);
   	 	tables.and();
   	 	tables.eq("userId", currentUserId);
   	 	tables.addOrderByCon("receiveTime", false);
   	 	return dbDao.queryJoinObjs(tables);
	}
    public List<ChatMessage> getPersonMessages(String currentUserId, String chatObj, int limit, int pageSize, int pageIndex){
    	DBDao dbDao = getDao(ChatMessage.class);
    	// Raw SQL is used to group the two directions of the conversation in parentheses: the peer
    	// to the user or the user to the peer. Text values go through escapeSql, while pageSize
    	// and the offset are ints and are concatenated as they are.
    	final String executeSQL = "select * from t_message where userId = '"+ escapeSql(currentUserId) 
    								+ "' and ((sendUserId = '" + escapeSql(chatObj) + "' and receivename = '" + escapeSql(currentUserId) 
    						   + "') or (sendUserId = '" +  escapeSql(currentUserId) + "' and receivename = '" + escapeSql(chatObj) 
    						   + "')) order by receiveTime desc  limit " + pageSize + " offset " + ((pageIndex - 1) * pageSize);
		return dbDao.queryObjs(executeSQL);
	}
    // 将单引号加倍，防止值跳出SQL字符串字面量
    private static String escapeSql(String value){
    	return value == null ? null : value.replace("'", "''");
    }
    /**
     * Chains the conditions for both directions between the user and chatObj into one count; how
     * and/or are grouped is left to the builder.
     */
    public int getPersonMessageCnt(String currentUserId, String chatObj){
    	DBDao dbDao = getDao(ChatMessage.class);
    	QueryBuilder tables=dbDao.queryBuilder();
   	 	tables.eq("userId", currentUserId);
   	 	tables.and();
   	 	tables.eq("sendUserId", chatObj);
   	 	tables.and();
   	 	tables.eq("receivename", currentUserId);
   	 	tables.or();
   	 	tables.eq("userId", currentUserId);
   	 	tables.and();
   	 	tables.eq("sendUserId", currentUserId);
   	 	tables.and();
   	 	tables.eq("receivename", chatObj);
   	 	return dbDao.queryCount(tables);
	}
    public int getGroupMessageCnt(String currentUserId,String groupId){
    	DBDao dbDao = getDao(ChatMessage.class);
    	QueryBuilder tables=dbDao.queryBuilder();
   	 	tables.eq("userId", currentUserId);
   	 	tables.and();
   	 	tables.eq("groupId", groupId);
   	 	return dbDao.queryCount(tables);
	}
    /**
     * Setting isSuccess to 1 takes the message out of what getAllFailMessage and
     * getAllFailGroupMessage return; true means at least one row changed.
     */
    public boolean setMessageSuccess(String id){
    	DBDao dbDao = getDao(ChatMessage.class);
    	UpdateBuider maps = dbDao.updateBuider();
   	 	maps.eq("id", id);
   	 	Map<String, Object> map = new HashMap<String,Object>();
   	 	map.put("isSuccess", 1);
   	 	maps.addValue(map);
   	 	return dbDao.updateObj(maps) > 0;
	}
    /**
     * Setting isRead to 1 removes the message from the unread count computed in getSessionMessage.
     */
    public boolean setMessageRead(String id){
    	DBDao dbDao = getDao(ChatMessage.class);
    	UpdateBuider maps = dbDao.updateBuider();
   	 	maps.eq("id", id);
   	 	Map<String, Object> map = new HashMap<String,Object>();
   	 	map.put("isRead", 1);
   	 	maps.addValue(map);
   	 	return dbDao.updateObj(maps) > 0;
	}
    public List<ChatMessage> getAllMessages(String userId){
    	DBDao dbDao=getDao(ChatMessage.class);
    	QueryBuilder tables=dbDao.queryBuilder();
    	tables.eq("userId", userId);
   	 	return dbDao.queryJoinObjs(tables);
	}
    public boolean updateMessage(ChatMessage message){
    	// Restamps the owner so the replaced row still matches the userId filters in the queries.
    	message.setUserId(runTimeData.getUser().getGuid());
    	DBDao dbDao=getDao(ChatMessage.class);
    	return dbDao.replaceObj(message) > 0;
	}
    /**
     * Finds the user's outgoing one-to-one messages still flagged isSuccess = 0, sorted by
     * receiveTime so they can be resent in order.
     */
    public List<ChatMessage> getAllFailMessage(String myId, String chatObj){
    	DBDao dbDao=getDao(ChatMessage.class);
    	QueryBuilder tables=dbDao.queryBuilder();
    	tables.eq("sendUserId", myId);
   	 	tables.and();
   	 	tables.eq("receivename", chatObj);
   	 	tables.and();
   	 	tables.eq("isSuccess", 0);
   	 	tables.addOrderByCon("receiveTime", true);
   	 	return dbDao.queryJoinObjs(tables);
	}
    public List<ChatMessage> getAllFailGroupMessage(String myId, String groupId){
    	DBDao dbDao=getDao(ChatMessage.class);
    	QueryBuilder tables=dbDao.queryBuilder();
    	tables.eq("sendUserId", myId);
   	 	tables.and();
   	 	tables.eq("groupId", groupId);
   	 	tables.and();
   	 	tables.eq("isSuccess", 0);
   	 	tables.addOrderByCon("receiveTime", true);
   	 	return dbDao.queryJoinObjs(tables);
	}
    /**
     * Deletes only the message row, matched by its id; the session record for that conversation is
     * left as it is.
     */
    public boolean deleteMessage(ChatMessage message){
    	DBDao dbDao = getDao(ChatMessage.class);
    	DeleteBuider  WhereQuery  = dbDao.deleteBuider();
    	WhereQuery.eq("id", message.getId());
    	return dbDao.deleteObjs(WhereQuery) > 0;
    }
    /**
     * Removes the conversation entry only; its messages stay in the message table.
     */
    public boolean deleteSessionById(String id){
    	DBDao dbDao = getDao(SessionRecord.class);
    	DeleteBuider  WhereQuery  = dbDao.deleteBuider();
    	WhereQuery.eq("id", id);
    	return dbDao.deleteObjs(WhereQuery) > 0;
    }
    public boolean updateSessionRecord(SessionRecord sessionRecord){
    	DBDao dbDao=getDao(SessionRecord.class);
    	return dbDao.replaceObj(sessionRecord) > 0;
	}
    public List<SessionRecord> getSessionMessage(String currentUserId){
    	List<SessionRecord> list = new ArrayList<SessionRecord>();
    	SQLiteDatabase db = getDatabase(true);
    	// For each session row t, a correlated subquery counts the user's unread messages that
    	// were either sent by peer t.id to the user or belong to group t.id. The three
    	// placeholders are all bound to currentUserId.
    	final String executeSQL = "select *,(select count(1) "
    							+ "from t_message "
    							+ "where userId = ? and isRead = 0 "
    							+ "and ((sendUserId = t.id and receivename = ?) "
    								+ "or groupId = t.id)) as cnt from t_sessionRecord t where userId = ?";
    	Cursor cursor = db.rawQuery(executeSQL, 
    						new String[]{currentUserId, currentUserId, currentUserId});
        while (cursor.moveToNext()) {
        	SessionRecord record = new SessionRecord();
        	String id = cursor.getString(cursor.getColumnIndex("id"));
        	String sessionName = cursor.getString(cursor.getColumnIndex("sessionName"));
        	String headPic = cursor.getString(cursor.getColumnIndex("headPic"));
        	String receiveTime = cursor.getString(cursor.getColumnIndex("receiveTime"));
        	String message = cursor.getString(cursor.getColumnIndex("message"));
        	// cnt is the alias of the subquery column above.
        	int cnt = cursor.getInt(cursor.getColumnIndex("cnt"));
        	int msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
        	record.setId(id);
        	record.setSessionName(sessionName);
        	record.setReceiveTime(receiveTime);
        	record.setHeadPic(headPic);
        	record.setMessage(message);
        	record.setUserId(currentUserId);
        	record.setCnt(cnt);
        	record.setMsgType(msgType);
        	list.add(record);
        }
        // Closes the cursor and the database handle before returning the list.
        cursor.close();
        db.close();
        return list;
    }

	@Override
	public int getIdentityID() {
		return 0;
	}


	@Override
	public void recycle() {
		
	}

}
