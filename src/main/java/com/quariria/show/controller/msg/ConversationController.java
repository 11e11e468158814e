/*
 * Keeps the logged-in user's conversation list, stored through ConversationDao, and tells
 * registered listeners when a conversation changes. It is a lazily created singleton reached
 * through getInstance. Reads are scoped to the user id held in mConfigDao, which comes from
 * BaseController. Each conversation names its own message table, so deleting conversations also
 * drops those tables. Unread totals are gathered by asking MsgController about each conversation,
 * and change notices are posted through mHandler, so listeners run on that handler's thread rather
 * than the caller's.
 */
package com.quariria.show.controller.msg;

import com.quariria.show.controller.BaseController;
import com.quariria.show.dao.msg.ConversationDao;
import com.quariria.show.entity.msg.ConversationEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 对话管理
 * 
 */
public class ConversationController extends BaseController {
    
    /**
     * Callback for conversation changes. The type argument carries a MsgController.MsgStatus code,
     * for example S_DELETE from delete or S_READED after messages are marked read.
     */
    public interface IConvsChangedListener {
        void onConvChanged(ConversationEntity conv, int type);
    }
    
    /**
     * Stays null until the first registration; Vector gives synchronized add, remove and indexed
     * reads.
     */
    private Vector<IConvsChangedListener> mConvsChangedListener;
    private ConversationDao mConversationDao = new ConversationDao();
    public void registerConvsListener(IConvsChangedListener l) {
        if (mConvsChangedListener == null) {
            mConvsChangedListener = new Vector<IConvsChangedListener>();
        }
        // A listener registered twice is stored twice and is then notified twice per change, while
        // one unregister call removes only one copy.
        mConvsChangedListener.addElement(l);
    }
    
    public void unregisterConvsListener(IConvsChangedListener l) {
        if (mConvsChangedListener != null) {
            mConvsChangedListener.remove(l);
        }
    }
    
    /**
     * The holder class is initialized only on the first getInstance call, and the JVM does this
     * once, so the single instance is built lazily.
     */
    private static class Holder {
        private static ConversationController sConller = new ConversationController();
    }

    public static ConversationController getInstance() {
        return Holder.sConller;
    }

    private ConversationController() {
    }

    public void dropTable(String tableName) {
        mConversationDao.dropTable(tableName);
    }
    /**
     * 写入会话
     * 
     * @param chats
     * @return
     */
    public boolean insert(ArrayList<ConversationEntity> chats) {
        return mConversationDao.insert(chats);
    }

    /**
     * 插入或者更新对话
     * 
     * @param chat
     * @return
     */
    public boolean insertOrUpdate(ConversationEntity chat) {
        // The row is looked up by the partner id userIdPk under the current user. A missing row is
        // inserted, and an insert result of -1 counts as failure. An existing row is updated, and
        // success means at least one row changed. A null entity gives false without touching the
        // DAO.
        boolean res = true;
        if (null != chat) {
            ConversationEntity conv = getConversation(chat.userIdPk);
            if (null == conv) {
                res = (mConversationDao.insert(chat) != -1);
            } else {
                res = (mConversationDao.update(chat) > 0);
            }
        } else {
            res = false;
        }
        return res;
    }

    /**
     * 更新聊天
     * 
     * @param chat
     * @return
     */
    public int update(ConversationEntity chat) {
        return mConversationDao.update(chat);
    }

    /**
     * 取出全部聊天
     * 
     * @return
     */
    public ArrayList<ConversationEntity> getConvsList() {
        // Only conversations owned by the logged-in user are returned.
        long id = mConfigDao.getUserId();
        return mConversationDao.getConvsList(id);
    }

    /**
     * 取出一个会话
     * 
     * @param userId
     * @return
     */
    public ConversationEntity getConversation(long userId) {
        long id = mConfigDao.getUserId();
        return mConversationDao.getConversation(userId, id);
    }

    /**
     * 未读消息数
     * 
     * @param tableName
     * @return
     */
    public int getUnReadCount(String tableName) {
        // Counts messages with status S_UNREAD in the given per-partner message table.
        return mConversationDao.getMsgCount(MsgController.MsgStatus.S_UNREAD, tableName);
    }

    /**
     * 所有的未读消息总数
     * 
     * @return
     */
    public int getAllUnreadMsgNum() {
        int unReadCount = 0;
        long id = mConfigDao.getUserId();
        List<ConversationEntity> list = mConversationDao.getConvsList(id);
        int msgCount = 0;
        // Sums each conversation's unread count from MsgController, which gives 0 when the
        // partner's table does not exist; for example, three conversations with 2, 0 and 5 unread
        // give 7. A null list gives 0.
        if (list != null) {
            for (ConversationEntity chat : list) {
                msgCount = MsgController.getInstance().getUnreadMsgNum(chat.userIdPk);
                unReadCount += msgCount;
            }
        }
        return unReadCount;
    }
    
    /**
     * 对话改变回调
     * @param status
     * @param conv
     */
    public void onConvChanged(final int status, final ConversationEntity conv) {
        if (mConvsChangedListener != null) {
            // Each listener gets its own runnable posted to mHandler. The listener is captured
            // when the runnable is posted, so one removed afterwards can still receive a notice
            // that is already queued.
            for (int i = 0; i < mConvsChangedListener.size(); i++) {
                final IConvsChangedListener l = mConvsChangedListener.elementAt(i);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onConvChanged(conv, status);
                    }
                });
            }
        }
    }
    
    /**
     * 删除单个对话
     * 
     * @param chat
     * @return
     */
    public boolean delete(ConversationEntity chat) {
        boolean res = false;
        // The row is removed before its message table is dropped and listeners are told with
        // S_DELETE. Only the row deletion decides the return value.
        res = mConversationDao.delete(chat);
        mConversationDao.dropTable(chat.tableName);
        onConvChanged(MsgController.MsgStatus.S_DELETE, chat);
        return res;
    }

    /**
     * 删除所有对话
     */
    public void deleteAll() {
        long id = mConfigDao.getUserId();
        ArrayList<ConversationEntity> conList = mConversationDao.getConvsList(id);
        if (conList != null && !conList.isEmpty()) {
            for (ConversationEntity chat : conList) {
                // The tables are dropped while the list still holds their names, and then the
                // conversation rows are deleted in one batch. No listener is notified here.
                mConversationDao.dropTable(chat.tableName);
            }
            mConversationDao.delete(conList);
        }
    }
}
