/*
 * Login reply holding upper-case account fields: id, name, photo url, int type, sex, signature,
 * wealth and charm counts, mail, phone, password, QQ number, an int region, a certification flag,
 * registration type, and for QQ login an openid and access token.
 */
package com.quariria.show.entity.login;

import com.quariria.show.entity.BaseEntity;

/**
 * 登录专用实体类
 * 
 *
 */

public class UserEntity extends BaseEntity {

    private static final long serialVersionUID = -1497996279921876468L;
    public long UIDS;
    public String UNAME;
    /**
     * url
     */
    public String UPHOTOURL;
    public int UTYPE;
    public String USEX;
    public String USIGNATURE;
    public int UWEALTH;
    public int UCHARM;
    public String UMAIL;
    public String UTEL;
    public String UPASS;
    public String UQQ;
    public int ULOCAL;
    /**
     * 认证标志
     */
    public int USTAUT;
    public String UREGEDITTYPE;
    /**
     * QQ登录返回专用
     */
    public String OPENID;

    /**
     * QQ登录返回专用
     */
    public String ACCESSTOKEN;

}
