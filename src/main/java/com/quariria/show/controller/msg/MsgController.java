/*
 * Handles private messages. It builds outgoing messages, stores every message in a per-partner
 * table named by MsgDAO, sends messages to the server through Volley and mNetEngine, and pulls
 * offline messages. Sending and receiving both save the matching conversation through
 * ConversationController first, then write the message, then post notices to message listeners and
 * conversation listeners via mHandler. Server replies reach a SimpleCallback, which gets null on a
 * Volley error. The controller is a lazily created singleton, and everything is scoped to the user
 * id in mConfigDao.
 */
package com.quariria.show.controller.msg;

import com.quariria.show.controller.BaseController;
import com.quariria.show.core.callback.SimpleCallback;
import de.greenrobot.event.EventBus;
import com.google.gson.reflect.TypeToken;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quariria.show.core.net.GsonRequest;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.dao.msg.MsgDAO;
import com.quariria.show.entity.RetDataEntity;
import com.quariria.show.entity.RetRowsEntity;
import com.quariria.show.entity.msg.ConversationEntity;
import com.quariria.show.entity.msg.MsgEntity;
import com.quariria.show.entity.msg.SendMsgRetEntity;
import com.quariria.show.entity.msg.ServerMsgEntity;
import com.quariria.show.ui.event.UnreadMsgEvent;
import com.quariria.show.util.MsgIdCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 私聊消息相关
 * 
 */
public class MsgController extends BaseController {

    private static final String TAG = "MsgController";

    static int PAGE_SIZE = 2;

    /**
     * Message kinds; the value is sent to the server as umtype.
     */
    public interface MsgType {
        int MSG_TYPE_TXT = 0;
        int MSG_TYPE_PIC = 1;
        int MSG_TYPE_GIFT = 2;
        int MSG_TYPE_SYS = 9;
    }

    /**
     * Statuses stored on each message. Conversation change notices reuse these codes as their
     * type.
     */
    public interface MsgStatus {
        int S_SENDING = 1; // 正在发送
        int S_SUCCESS = 2; // 发送成功
        int S_FAILED = 3; // 发送失败
        int S_RETRY = 4; // 重新发送；消息已经正在发送了
        int S_UNREAD = 11; // 接收的未读消息
        int S_READED = 12; // 已发送或者已读
        int S_DELETE = 21; // 已删除
    }

    private MsgDAO mMsgDao = new MsgDAO();

    public interface IMsgChangeListener {
        public void onMsgChanged(MsgEntity msg );
    };

    /**
     * Stays null until the first registration, like the conversation listener list; duplicates are
     * kept.
     */
    private Vector<IMsgChangeListener> mMsgChangedListener;

    public void registerMsgListener(IMsgChangeListener l) {
        if (mMsgChangedListener == null) {
            mMsgChangedListener = new Vector<IMsgChangeListener>();
        }
        mMsgChangedListener.addElement(l);
    }

    public void unregisterMsgListener(IMsgChangeListener l) {
        if (mMsgChangedListener != null) {
            mMsgChangedListener.remove(l);
        }
    }

    private static class Holder {
        private static MsgController sConller = new MsgController();
    }

    public static MsgController getInstance() {
        return Holder.sConller;
    }

    private MsgController() {

    }

    /**
     * 获取未读消息数
     * @param userId
     * @return
     */
    public int getUnreadMsgNum(long userId) {
        String msgTableName  = getMsgTableName(userId); 
        // A partner with no table yet has no stored messages, so 0 is returned without querying.
        if(!mMsgDao.isTableExist(msgTableName)) {
            return 0;
        }
        return mMsgDao.getMsgNumByStatus(msgTableName, MsgStatus.S_UNREAD);
    }

    /**
     * 请求发送聊天消息
     * 
     * @param uidto
     * @param message
     *            消息
     * @param messageid
     *            由生成
     * @param umtype
     *            类型（文本，图片，礼物）
     * @param callback
     */
    public void reqSendMsg(String uidto, String message, String messageid, int umtype,
            final SimpleCallback callback) {

        // Posts to umessage/setumessage. GsonRequest parses the reply into RetDataEntity using the
        // type set below. Both paths end in onCallback, and an error passes null.
        GsonRequest<RetDataEntity<SendMsgRetEntity>> req = new GsonRequest<RetDataEntity<SendMsgRetEntity>>(
                getUrl("umessage/setumessage"),
                new Response.Listener<RetDataEntity<SendMsgRetEntity>>() {

                    @Override
                    public void onResponse(RetDataEntity<SendMsgRetEntity> response) {
                        onCallback(callback, response);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onCallback(callback, null);
                    }
                }) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Form fields are built when the queue asks for them, so uid is the logged-in user
                // at that moment.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("uid", String.valueOf(mConfigDao.getUserId()));
                params.put("uidto", uidto);
                params.put("umtype", String.valueOf(umtype));
                params.put("message", message);
                params.put("messageid", messageid);
                return params;
            }
        };
        // The generic type is erased at runtime, so the TypeToken tells the request what to
        // deserialize into.
        req.setTypeOfT(new TypeToken<RetDataEntity<SendMsgRetEntity>>() {
        }.getType());
        // The request is tagged with TAG, which lets the queue identify requests from this
        // controller.
        mNetEngine.addToRequestQueue(req, TAG);
    }

    /**
     * 请求离线消息
     * 
     * @param callback
     */
    public void reqOfflineMsg(final SimpleCallback callback) {

        // Asks umessage/getumessageall for the messages addressed to the logged-in user, who is
        // passed as uidto.
        GsonRequest<RetRowsEntity<ServerMsgEntity>> req = new GsonRequest<RetRowsEntity<ServerMsgEntity>>(
                getUrl("umessage/getumessageall"),
                new Response.Listener<RetRowsEntity<ServerMsgEntity>>() {

                    @Override
                    public void onResponse(RetRowsEntity<ServerMsgEntity> response) {
                        onCallback(callback, response);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onCallback(callback, null);
                    }
                }) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("uidto", String.valueOf(mConfigDao.getUserId()));
                return params;
            }
        };
        req.setTypeOfT(new TypeToken<RetRowsEntity<ServerMsgEntity>>() {
        }.getType());
        mNetEngine.addToRequestQueue(req, TAG);
    }
    
    /**
     * 拉离线消息
     */
    public void reqOfflineMsg() {
        
        // No request is made until a positive user id is known.
        if(mConfigDao.getUserId()<=0) {
            return ;
        }
        
        reqOfflineMsg(new SimpleCallback() {

            @Override
            public void onCallback(Object data) {
                if (data != null) {
                    RetRowsEntity<ServerMsgEntity> entity = (RetRowsEntity<ServerMsgEntity>) data;
                    // Only a status of exactly "success" is processed; any other reply, or null
                    // data, is ignored.
                    if ("success".equals(entity.status)) {
                        ArrayList<ServerMsgEntity> serverMsgList = entity.rows;
                        if (serverMsgList != null && !serverMsgList.isEmpty()) {
                            ArrayList<MsgEntity> localMsgList = new ArrayList<MsgEntity>();
                            for (ServerMsgEntity server : serverMsgList) {
                                // Each server message becomes a local entity marked S_UNREAD and
                                // stamped with the local receive time, which overrides any time
                                // the conversion set.
                                MsgEntity localMsg = new MsgEntity(server);
                                localMsg.status = MsgStatus.S_UNREAD;
                                localMsg.createTimestamp = System.currentTimeMillis();
                                localMsgList.add(localMsg);
                            }
                            // All messages are converted before any is stored. Each stored message
                            // triggers its own listener notices, and then one UnreadMsgEvent goes
                            // out on the EventBus for the whole batch.
                            for (MsgEntity msg : localMsgList) {
                                onReceiveOfflineMsg(msg);
                            }
                            EventBus.getDefault().post(new UnreadMsgEvent());
                        }

                    }
                }
            }
        });
    }
    
    /**
     * 生成消息集合
     * @return
     */
    private ArrayList<MsgEntity> generateMsgList() {
        // Builds two incoming S_UNREAD messages addressed to the current user, from senders 10000
        // and 20000.
        ArrayList<MsgEntity> msgList = new ArrayList<MsgEntity>();
        MsgEntity msg = new MsgEntity();
        msg.fromUid = 10000;
        msg.msgId = MsgIdCreator.createMsgId(msg.fromUid);
        msg.toUid = ConfigDao.getInstance().getUserId();
        msg.senderName = "系统消息";
        msg.createTimestamp = System.currentTimeMillis();
        msg.content = "系统发给我的消息，我勒个去，更牛逼,系统uuid 是 10000";
        msg.status = MsgStatus.S_UNREAD;
        
        MsgEntity msg1 = new MsgEntity();
        msg1.fromUid =20000;
        msg1.msgId = MsgIdCreator.createMsgId(msg.fromUid);
        msg1.toUid = ConfigDao.getInstance().getUserId();
        msg1.senderName = "张三丰";
        msg1.sex ="m";
        msg1.createTimestamp = System.currentTimeMillis();
        msg1.content = "张三丰发送给我的消息，我勒个去的，牛逼啊";
        msg1.status = MsgStatus.S_UNREAD;
        
        msgList.add(msg);
        msgList.add(msg1);
        return msgList;
    }

    /**
     * 接受离线消息回调
     * 
     * @param msg
     */
    private void onReceiveOfflineMsg(MsgEntity msg) {
        
        // Messages sent by the logged-in user are dropped, so no conversation is opened with
        // oneself.
        if(msg.fromUid == mConfigDao.getUserId()) {
            return;
        }
        
        String tableName = getMsgTableName(msg.fromUid);
        ConversationEntity conv = ConversationController.getInstance().getConversation(msg.fromUid);
        // A first message from this sender creates the sender's message table and a new
        // conversation stamped with the message's creation time. An existing conversation keeps
        // its own creation time.
        if (conv == null) {
            mMsgDao.createMsgTable(tableName);
            conv = new ConversationEntity();
            conv.userIdPk = msg.fromUid;
            conv.myUserId = ConfigDao.getInstance().getUserId();
            conv.createTimestamp = msg.createTimestamp;
        }
        conv.userName = msg.senderName;
        conv.sex = msg.sex;
        conv.latestMsgStr = msg.content;
        conv.tableName = tableName;
        conv.userAvatar = msg.senderAvatar;
        conv.updateTimestamp = System.currentTimeMillis();
        int unread = ConversationController.getInstance().getUnReadCount(tableName);
        // The count is read before this message is stored, hence the +1: with 3 unread already in
        // the table, the conversation shows 4.
        conv.unreadCount = unread + 1;

        // The conversation is saved first and the message inserted after. Then message listeners
        // are notified, followed by conversation listeners, which get the message's status as the
        // type.
        ConversationController.getInstance().insertOrUpdate(conv);
        insert( msg, tableName);
        onMsgChanged(msg);
        ConversationController.getInstance().onConvChanged(msg.status, conv);
    }

    /**
     * 为发送方生成消息
     * 
     * @param content
     * @param toUid
     * @param toName
     * @param msgType
     * @param status
     * @return
     */
    public MsgEntity getMsgEntity(String content, long toUid, String toName, int msgType, int status, String avatar) {
        // Sender name, sex and id come from the logged-in user's stored profile. MsgIdCreator
        // builds the id from the sender.
        MsgEntity msg = new MsgEntity();
        msg.fromUid = ConfigDao.getInstance().getUserId();
        msg.msgId = MsgIdCreator.createMsgId(msg.fromUid);
        msg.toUid = toUid;
        msg.senderName = mConfigDao.getUserName();
        msg.sex = mConfigDao.getUserSex();
        msg.createTimestamp = System.currentTimeMillis();
        msg.content = content;
        msg.status = status;
        msg.msgType = msgType;
        msg.toName = toName;
        msg.senderAvatar = avatar;
        return msg;
    }

    /**
     * 发送消息
     * 
     * @param content
     * @param toUid
     * @param toName
     * @param msgType
     */
    public void sendTxtMsg(String content, long toUid, String toName, int msgType, String avatar) {
        // New messages start as S_SENDING. The callback in the other overload later sets S_SUCCESS
        // or S_FAILED.
        MsgEntity msg = getMsgEntity(content, toUid, toName, msgType, MsgStatus.S_SENDING, avatar);
        sendTxtMsg(msg);

    }

    /**
     * 发送消息
     * 
     * @param msg
     */
    public void sendTxtMsg(final MsgEntity msg) {
        // The table and the conversation are keyed on the receiver. Unlike receiving, no unread
        // count is touched, and conv.userAvatar takes msg.senderAvatar, which the public overload
        // fills from its avatar argument.
        String tableName = getMsgTableName(msg.toUid);
        ConversationEntity conv = ConversationController.getInstance().getConversation(
                msg.toUid);
        if (conv == null) {
            mMsgDao.createMsgTable(tableName);
            conv = new ConversationEntity();
            conv.userIdPk = msg.toUid;
            conv.myUserId = ConfigDao.getInstance().getUserId();
        }
        conv.userName = msg.toName;
        conv.latestMsgStr = msg.content;
        conv.tableName = tableName;
        conv.updateTimestamp = System.currentTimeMillis();
        conv.userAvatar = msg.senderAvatar;
        ConversationController.getInstance().insertOrUpdate(conv);

        // A message sent again with the same msgId updates its row instead of adding one. msg.id
        // gets the new row id on a first send and the DAO's update result otherwise.
        int id = insertOrUpdate( msg, tableName);
        msg.id = id;
        // Listeners see the S_SENDING state before the request goes out, so the message can be
        // shown at once.
        onMsgChanged(msg);
        ConversationController.getInstance().onConvChanged(msg.status, conv);

        reqSendMsg(String.valueOf(msg.toUid), msg.content, String.valueOf(msg.msgId), msg.msgType,
                new SimpleCallback() {

                    @Override
                    public void onCallback(Object data) {
                        // Success needs a non-null reply whose status equals "success"; anything
                        // else, including a network error, marks the message S_FAILED.
                        boolean success = true;
                        if (data == null) {
                            success = false;
                        } else {
                            RetDataEntity<SendMsgRetEntity> entity = (RetDataEntity<SendMsgRetEntity>) data;
                            if (!entity.status.equals("success")) {
                                success = false;
                            }
                        }
                        if (!success) {
                            msg.status = MsgStatus.S_FAILED;
                        } else {
                            msg.status = MsgStatus.S_SUCCESS;
                        }

                        // The stored row is rewritten with the final status and message listeners
                        // are notified again; conversation listeners are not.
                        MsgController.this.update(msg,
                                MsgController.this.getMsgTableName(msg.toUid));
                        onMsgChanged(msg);
                    }
                });
    }
    
    
    public ArrayList<MsgEntity> getSystemMsgList(long fromUserId,int start) {
        // Returns all messages in fromUserId's table as the DAO gives them, with no time-bar
        // entries added.
        String tableName = mMsgDao.getMsgTableName(fromUserId);
        return mMsgDao.getAll(tableName);
    }

    /**
     * 从数据库拉出来的消息转换为ui可展示的List类型
     * 
     * @param fromUserId
     * @return
     */
    public ArrayList<MsgEntity> getPrivateMsgList(long fromUserId) {
        String tableName = mMsgDao.getMsgTableName(fromUserId);
        ArrayList<MsgEntity> msgList = mMsgDao.getAll(tableName);
        ArrayList<MsgEntity> resList = new ArrayList<MsgEntity>();
        if (msgList != null) {
            MsgEntity prevMsg = null;
            MsgEntity currMsg = null;
            for(int i=0;i<msgList.size();i++) {
                currMsg = msgList.get(i);
                // A time-bar entry goes before the first message and before any message created
                // more than two minutes (120000 ms) after the previous one. Messages at 0 s, 60 s
                // and 200 s give bar, m1, m2, bar, m3. A null DAO result gives an empty list.
                if (prevMsg == null || (currMsg.createTimestamp - prevMsg.createTimestamp) > 2 * 60 * 1000) {
                    resList.add(createTitleMsg(currMsg.createTimestamp));
                }
                resList.add(currMsg);
                prevMsg = currMsg;
            }
        }
        return resList;
    }

    /**
     * 取出一条消息
     * 
     * @param msgId
     * @param tableName
     * @return
     */
    public MsgEntity getMsg(long msgId, String tableName) {
        return mMsgDao.getMsg(msgId, tableName);
    }

    /**
     * 插入消息
     * 
     * @param tmsg
     * @return
     */
    public long insert(MsgEntity tmsg, String tableName) {
        return mMsgDao.insert(tmsg, tableName);
    }

    /**
     * 更新消息
     * 
     * @param tMsgs
     * @return
     */
    public int update(MsgEntity tMsgs, String tableName) {
        return mMsgDao.update(tMsgs, tableName);
    }

    public int insertOrUpdate(MsgEntity tMsgs, String tableName) {
        // Whether the message exists is decided by msgId within the table. Insert's long row id is
        // narrowed to int.
        MsgEntity msg = mMsgDao.getMsg(tMsgs.msgId, tableName);
        if(msg==null) {
            return (int) mMsgDao.insert(tMsgs, tableName);
        } else {
            return mMsgDao.update(tMsgs, tableName);
        }
    }

    /**
     * 得到消息表名
     * 
     * @param fromUserId
     * @return
     */
    public String getMsgTableName(long fromUserId) {
        // Table naming is left to MsgDAO, so the sender and the receiver side use the same name
        // for a partner.
        return mMsgDao.getMsgTableName(fromUserId);
    }
    
    
    /**
     * Time-bar entries carry only the flag and a timestamp.
     */
    private MsgEntity createTitleMsg(long timeMillis) {
        MsgEntity title = new MsgEntity();
        title.isTimeBar = true;
        title.createTimestamp = timeMillis;
        return title;
    }

    /**
     * 将与该用户的未读消息全部标为已读
     * 
     * @param userId
     */
    public void markeAllMsgReaded(final long userId) {

        String msgTableName  = getMsgTableName(userId); 
        
        // Nothing is marked when the table is absent or holds no unread messages.
        if(!mMsgDao.isTableExist(msgTableName)) {
            return ;
        }
        
        ArrayList<MsgEntity> tmsgs = mMsgDao.getMsgs(msgTableName, MsgStatus.S_UNREAD);
        if (tmsgs == null || tmsgs.isEmpty()) {
            return;
        }
        for (MsgEntity tms : tmsgs) {
            tms.status = MsgStatus.S_READED;
        }
        // All unread rows are rewritten as S_READED in one batch update.
        mMsgDao.update(tmsgs, msgTableName);

        ConversationEntity conv = ConversationController.getInstance()
                .getConversation(userId);
        // The conversation and its listeners are touched only when the stored count is not zero,
        // which avoids a redundant notice.
        if (conv.unreadCount != 0) {
            conv.unreadCount = 0;
            ConversationController.getInstance().update(conv);
            ConversationController.getInstance().onConvChanged(MsgStatus.S_READED, conv);
        }
    }
    
    
    public void onMsgChanged(final MsgEntity msg) {
        if (mMsgChangedListener != null) {

            // Like the conversation notices, each listener gets its own runnable on mHandler, and
            // the message object is shared by reference.
            for (int i = 0; i < mMsgChangedListener.size(); i++) {
                final IMsgChangeListener l = mMsgChangedListener.elementAt(i);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onMsgChanged(msg);
                    }
                });
            }
        }
    }
    
    /**
     * 删除单条消息
     * @param m
     */
    public void delete(MsgEntity m) {
        if(m != null) {
            String tableName = ""; 
            // The table is named after the other party: the receiver when isSend is true, the
            // sender otherwise.
            if(m.isSend()) {
                tableName = getMsgTableName(m.toUid);
            }else {
                tableName = getMsgTableName(m.fromUid);
            }
            mMsgDao.delete(m, tableName);
        }
    }
    
    /**
     * 删除消息后更新会话的最新消息
     * @param userId
     * @param m
     */
    public void onDeleteMsg(long userId,MsgEntity m) {
        // m is the message that should now show as the latest, or null to set the preview to an
        // empty string. Listeners get S_READED as the change type.
        ConversationEntity conv = ConversationController.getInstance().getConversation(userId);
        if(m != null) {
            conv.latestMsgStr = m.content;
        } else {
            conv.latestMsgStr = "";
        }
        ConversationController.getInstance().update(conv);
        ConversationController.getInstance().onConvChanged(MsgStatus.S_READED, conv);
    }

}
