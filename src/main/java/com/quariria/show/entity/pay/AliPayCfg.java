/*
 * Carries Alipay configuration fields: a partner id, RSA private and public keys, and a seller
 * account.
 */
package com.quariria.show.entity.pay;

import com.quariria.show.entity.BaseEntity;

/**
 * 支付宝配置信息实体类
 * 
 * 
 */

public class AliPayCfg extends BaseEntity {

    private static final long serialVersionUID = 5313482568583369279L;
    public String PARTNER;
    public String RSA_PRIVATE;
    public String RSA_PUBLIC;
    public String SELLER;

}
