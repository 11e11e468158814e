/*
 * Registration reply: an int mode result, the registered User in retData, and a Reward with seven
 * per-day int values day1 through day7.
 */
package com.quariria.show.entity.login;

import com.quariria.show.entity.BaseEntity;

/**
 * 注册专用实体类
 */

public class RegisterEntity extends BaseEntity {

    private static final long serialVersionUID = -1497996279921876468L;
    public Reward reward;   

    /**
     * Reward is a non-static inner class and needs an enclosing RegisterEntity to be constructed
     * in code.
     */
    public class Reward{
        public int day1;
        public int day2;
        public int day3;
        public int day4;
        public int day5;
        public int day6;
        public int day7;
    }
    

    /** 注册结果 */
    public int mode;

    /**
     * 用户对象
     */
    public User retData;

}
