/*
 * Holds one charm-ranking row: the user's id, name, avatar url, sex, summary and a pvalue string,
 * plus an int type that only the one-argument constructor or direct assignment sets. CharmTop
 * names the first, second and third places. getUser builds a fresh User from the five profile
 * fields.
 */
package com.quariria.show.entity;

import com.quariria.show.entity.login.User;

/**
 * Rows里的对象封装类(魅力榜)
 */

public class RankCharmEntity extends BaseEntity {

    private static final long serialVersionUID = 5160006130048156623L;
    public long uid;
    public String uname;
    public String url;
    public String usex;
    public String usummary;
    public String pvalue;
    public int type;

    public RankCharmEntity() {

    }

    public RankCharmEntity(int type) {
        this.type = type;
    }

    public interface CharmTop {
        /**
         * 第一名
         */
        int TOP_1 = 1;
        /**
         * 第二名
         */
        int TOP_2 = 2;
        /**
         * 第三名
         */
        int TOP_3 = 3;
    }

    /**
     * Only uid, uname, url, usex and usummary are copied, so the new User's utype, counters and
     * other fields keep their defaults.
     */
    public User getUser() {
        User user = new User();
        user.uid = this.uid;
        user.uname = this.uname;
        user.url = this.url;
        user.usex = this.usex;
        user.usummary = this.usummary;
        return user;
    }
}
