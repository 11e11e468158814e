/*
 * Serializable user profile holding identity, avatar, sex and summary; fans, wealth, charm, gold,
 * silver, coupon and experience counters; level and continuity values; and account details such as
 * password, registration type, mail, phone, QQ tokens and flags. isVip derives VIP status from
 * utype alone.
 */
package com.quariria.show.entity.login;

import java.io.Serializable;

/**
 * 用户封装对象
 */

public class User implements Serializable {

    public long uid;
    public String uname;
    public String url;
    public String usex;
    public String usummary;
    public String utype; // vip-vip会员
    public long fans;
    public long rich;
    public long rich_week;
    public long charm;
    public long gold;
    public long silver;
    public int lcontinuous;
    public long coupon;

    /**
     * 星座
     */
    public String constellat;
    public String local; // 地域
    public long experience; // 经验值
    public String game; // 游戏
    public int level; // 等级
    public String remark;

    public String upass;
    public String uregedittype; // 注册类型
    public String updatedate;
    public String ulocal;
    public String createdate;
    public String umail;
    public String friend;
    public String all;
    public String birthday;
    public String accesstoken;
    public String openid;
    public String area;
    public String utel;
    public String vip;
    public String showflg;
    /** 登录返回的消息 */
    public String message;

    /**
     * Calling equals on the literal makes a null utype return false rather than throw. The
     * separate vip field is not consulted.
     */
    public boolean isVip() {
        return "vip".equals(this.utype);
    }
    
}
