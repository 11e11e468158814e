/*
 * Describes one work: picture group fields, price and purchase strings, counts, one picture's
 * fields and the author's profile, which getUser copies into a new User. PublishStatus lists codes
 * 0 to 2 for publishStatus, whose default of 0 equals PUBLISHED.
 */
package com.quariria.show.entity.userpage;

import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.login.User;

/**
 *功能描述：作品信息
 *
 */
public class WorkEntity extends BaseEntity{
	private static final long serialVersionUID = -5524261504206239363L;
    public String pgid;//    (String,是),
    public String pgtype;//   (String,是),
    public String pgname; //  (String,否),
    public String pgsummary;//    (String,是),
    public String pgje; //  (String,否),
    public String pgxf; //  (String,否),
    public String isbuy;//   (String,否),作品是否已购买
    public String pgurl;//   (String,否),
    /**
     * Held as a long, unlike the string IDs above; it is the value getUser copies into User.uid.
     */
    public long uid;
    public String pkey;//    (String,否),
    public String psummary;//(String,否),
    /**
     * These counts are long primitives, so they read 0, not null, when never set.
     */
    public long picCount;
    public long reqCount;   
    public long comCount;
    public String pid;//(String,否),
    public String pname;
    public String uname;
    public String url;
    public String usex;
    public String usummary;
    public String utype; 
    public String uurl;
    public String createdate;
    
    /**图片发布状态*/
    public int publishStatus;
    
    /**
     *功能描述：图片发布状态
     *
     */
    public interface PublishStatus
    {
    	/**已发布*/
    	int PUBLISHED = 0;
    	
    	/**发布中*/
    	int PUBLISHING = 1;
    	
    	/**发布失败*/
    	int FAILED = 2;
    }
    
    /**
     * Makes a fresh User on each call from the six author fields only, leaving out uurl, pname and
     * the work fields. Setting fields on the result leaves this entity unchanged.
     */
    public User getUser()
    {
        User user = new User();
        user.uid  = uid;
        user.uname = uname ;
        user.url = url;
        user.usex = usex;
        user.usummary = usummary;
        user.utype = utype;
        return user;
    }
    
    /**
     * Case-sensitive match on "vip"; a null or any other utype gives false.
     */
    public boolean isVip()
    {
        return "vip".equals(utype);
    }
}
