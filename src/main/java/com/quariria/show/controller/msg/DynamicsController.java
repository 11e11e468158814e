/*
 * Hands dynamics entries from DynamicsDao to callers. fetchOfflineDyn writes a fixed set of three
 * locally built entries. getDynaList reads the store back and folds all gift entries into one
 * leading item that carries their count.
 */
package com.quariria.show.controller.msg;

import com.quariria.show.controller.BaseController;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.dao.msg.DynamicsDao;
import com.quariria.show.entity.msg.DynamicEntity;

import java.util.ArrayList;

/**
 * 动态管理器负责调度数据库层、网络层数据到UI层
 */
public class DynamicsController extends BaseController {
    private DynamicsDao mDynamicsDao = new DynamicsDao();

    /**
     * Builds three entries stamped with the current time, with the logged-in user as myUid. Two
     * come from sender 55555 with type 2, and one comes from 66666 with type 1. Only the first is
     * marked as a reply. They are listed in the order d, d1, d3.
     */
    private ArrayList<DynamicEntity> generateDynList() {
        ArrayList<DynamicEntity> msgList = new ArrayList<DynamicEntity>();
        DynamicEntity d = new DynamicEntity();
        d.fromUid = 55555;
        d.myUid = ConfigDao.getInstance().getUserId();
        d.nickName = "动态1";
        d.sex = 1;
        d.type = 2;
        d.createTimestamp = System.currentTimeMillis();
        d.updateTimestamp = System.currentTimeMillis();
        d.content = "动态来了，赶紧的，麻溜的，利索的我靠";
        d.isReply = true;

        DynamicEntity d3 = new DynamicEntity();
        d3.fromUid = 55555;
        d3.myUid = ConfigDao.getInstance().getUserId();
        d3.nickName = "动态3";
        d3.sex = 1;
        d3.type = 2;
        d3.createTimestamp = System.currentTimeMillis();
        d3.updateTimestamp = System.currentTimeMillis();
        d3.content = "动态3动态3动态3动态3动态3";

        DynamicEntity d1 = new DynamicEntity();
        d1.fromUid = 66666;
        d1.myUid = ConfigDao.getInstance().getUserId();
        d1.nickName = "动态2";
        d1.sex = 1;
        d1.type = 1;
        d1.createTimestamp = System.currentTimeMillis();
        d1.updateTimestamp = System.currentTimeMillis();
        d1.content = "11111动态来了，赶紧的，麻溜的，利索的我靠";

        msgList.add(d);
        msgList.add(d1);
        msgList.add(d3);

        return msgList;
    }
    
    /**
     * 获取离线动态
     */
    public void fetchOfflineDyn() {
        ArrayList<DynamicEntity> dList = generateDynList();
        // The entries are written as one batch through the list overload of insert.
        insert(dList);
    }
    
    /**
     * 写一条动态
     * @param d
     * @return
     */
    public long insert(DynamicEntity d) {
        // Returns the DAO's insert result as a long.
        return mDynamicsDao.insert(d);
    }
    
    /**
     * 写动态
     * @param dList
     * @return
     */
    public boolean insert(ArrayList<DynamicEntity> dList) {
        return mDynamicsDao.insert(dList);
    }
    
    /**
     * 取出所有的动态
     * @return
     */
    public ArrayList<DynamicEntity> getDynaList() {
        ArrayList<DynamicEntity> giftList = mDynamicsDao.getGiftList();
        ArrayList<DynamicEntity> norList = mDynamicsDao.getDynaList();
        ArrayList<DynamicEntity> resList = new ArrayList<DynamicEntity>();
        // Gift entries are collapsed: only the first is kept, and its unreadCount is set to the
        // number of gift entries. Five gifts become one item with unreadCount 5, placed ahead of
        // all ordinary entries. Either list may be null or empty, and the result is never null.
        if (giftList != null && !giftList.isEmpty()) {
            DynamicEntity gift = giftList.get(0);
            gift.unreadCount = giftList.size();
            resList.add(gift);
        }
        if (norList != null && !norList.isEmpty()) {
            resList.addAll(norList);
        }
        return resList;
    }
}
