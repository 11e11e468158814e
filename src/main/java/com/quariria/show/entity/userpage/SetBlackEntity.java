/*
 * Records one block between two long user IDs, plus a string ID.
 */
package com.quariria.show.entity.userpage;

/**
 *功能描述：拉黑的用户信息
 *
 */
public class SetBlackEntity {
    public long uidfrom;
    public long uidto;
    public String fid;//    (String,是),
}
