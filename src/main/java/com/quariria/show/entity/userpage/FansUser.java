/*
 * Pairs a User with a boolean flag, isIHadFocus, which starts false.
 */
package com.quariria.show.entity.userpage;

import com.quariria.show.entity.login.User;

/**
 *功能描述：粉丝用户信息
 *
 */
public class FansUser {
    
    public FansUser(User user) {
        mUserData = user;
    }
    public User mUserData;
    public boolean isIHadFocus = false;
}
