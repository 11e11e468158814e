/*
 * Describes a gift that can be sent: name, drawable resource id, coin type, price, experience,
 * charm gained and pid. Two static factories build the same nine fixed gifts, one keyed by numeric
 * gift id and one by pid string. Each returns a new instance per call, or null for an unknown key.
 * Only gift 1 is paid in silver coin and carries experience; the others are gold-coin gifts with
 * zero experience.
 */
package com.quariria.show.ui.entity;

import com.quariria.ushow.R;

public class GiftItemEntity {
    
    public String giftName;		//礼物名字
    
    public int imgUrl;			//图片 res id
    
    public static final int GOLDCOIN = 1;		//金币
    
    public static final int SILVERCOIN = 2;		//银币
    
    /**
     * Defaults to gold coin, but the only constructor overwrites it with its argument.
     */
    public int useGoldOrSilverCoin = GOLDCOIN;	//使用金币 还是 银币
    
    public String pid;//礼物的pid
    
    public int price; //送金币时 等于礼物价格
    
    public int exp;//送银币时 等于等级经验值
    
    public int charming;//获得魅力值
    
    public static final int giftid_1_apple = 1;		//定义礼物编号
    
    public static final int giftid_2_write = 2;
    
    public static final int giftid_3_hat = 3;
    
    public static final int giftid_4_ball = 4;
    
    public static final int giftid_5_jingubang = 5;
    
    public static final int giftid_6_yinshi = 6;
    
    public static final int giftid_7_chuyin = 7;
    
    public static final int giftid_8_goldcloth = 8;
    
    public static final int giftid_9_bumblebee = 9;
    
    /**
     * Indexed by gift id minus one, so id 1 maps to element 0. Only the gift 1 entries read from
     * this array; the others pass their names as literals.
     */
    static String[] giftnameStr = {"小苹果","小白","乔帽","龙珠","定海神针","银时欧巴","初音妹子","黄金圣衣","大黄蜂"};
        
        /**
         * 
         * @param pGiftName 礼物名 
         * @param pImgUrl	图片res id
         * @param pUseGoldOrSilverCoin 是否使用金币
         * @param pUseMoney	送金币时 等于礼物价格
         * @param charming 获得魅力值
         */
    public GiftItemEntity(String pGiftName, int pImgUrl,
            int pUseGoldOrSilverCoin, int pUseMoney,int pexp, int pcharming, String pPid) {
        // Arguments map to fields in order: pUseMoney becomes price and pexp becomes exp, so call
        // sites pass price before experience.
        this.giftName = pGiftName;
        this.imgUrl = pImgUrl;
        this.useGoldOrSilverCoin = pUseGoldOrSilverCoin;
        this.price = pUseMoney;
        this.exp = pexp;
        this.charming = pcharming;
        this.pid = pPid;
    }
    
    /**
     * 根据礼物的id 获得礼物的 实体
     * @param giftid
     * @return
     */
    public static GiftItemEntity getGiftEntity(int giftid){
        
         // Stays null when giftid matches no case.
         GiftItemEntity giftitemEntity = null;
        
    	 switch (giftid) {
			case giftid_1_apple:
				
				// Gift 1 uses silver coin, price 100, exp 100 and charm 0; every other case passes
				// exp 0 and a positive charm.
				giftitemEntity = new GiftItemEntity(giftnameStr[giftid_1_apple-1],R.drawable.gift_1_apple, SILVERCOIN, 100,100, 0, "GNO01505010808080001");
				break;
			case giftid_2_write:
				 
				// For gifts 2 through 9, charm is one tenth of price, for example 50 gives 5 and
				// 10000 gives 1000.
				giftitemEntity = new GiftItemEntity("小白", R.drawable.gift_2_write,GOLDCOIN, 50,0, 5, "GNO01505010808080002");
	        	 
				break;
			case giftid_3_hat:
				 
				giftitemEntity = new GiftItemEntity("海贼王-乔巴的帽子",R.drawable.gift_3_hat, GOLDCOIN, 100,0, 10, "GNO01505010808080003");
	        	 
				break;
			case giftid_4_ball:
				 
				giftitemEntity = new GiftItemEntity("龙珠", R.drawable.gift_4_ball, GOLDCOIN, 300,0, 30, "GNO01505010808080004");
	        	 
				break;
			case giftid_5_jingubang:
				 
				giftitemEntity = new GiftItemEntity("大圣的定海神针",R.drawable.gift_5_jingubang, GOLDCOIN, 500,0, 50, "GNO01505010808080005");
	        	 
				break;
			case giftid_6_yinshi:
				 
				giftitemEntity = new GiftItemEntity("坂田银时", R.drawable.gift_6_yinshi, GOLDCOIN, 1000,0, 100, "GNO01505010808080006");
	        	 
				break;
			case giftid_7_chuyin:
				 
				giftitemEntity = new GiftItemEntity("初音妹子", R.drawable.gift_7_chuyin, GOLDCOIN, 2000,0, 200, "GNO01505010808080007");
	        	 
				break;
			case giftid_8_goldcloth:
				 
				giftitemEntity = new GiftItemEntity("黄金圣衣", R.drawable.gift_8_goldcloth, GOLDCOIN, 5000,0, 500, "GNO01505010808080008");
	        	 
			    break;
			case giftid_9_bumblebee:
				 
				giftitemEntity = new GiftItemEntity("大黄蜂", R.drawable.gift_9_bumblebee, GOLDCOIN, 10000, 0,1000, "GNO01505010808080009");
	        	 
    			break;
			// Ids outside 1 to 9 land here, and the method returns null.
			default:
				break;
			}
    	
        return giftitemEntity;
    }
    
    /**
     * 
     * @param pid 礼物pid
     * @return 返回礼物的 图片res id 礼物名字
     */
    public static GiftItemEntity getGiftPicRes(String pid) {
        
         // Repeats the same nine constructor calls as getGiftEntity, so a change to one gift's
         // values has to be made in both methods to keep them matching.
         GiftItemEntity giftitemEntity = null;
        
        // Literal-first equals means a null or unknown pid matches no branch, and the method
        // returns null.
        if("GNO01505010808080001".equals(pid)) {
            
            giftitemEntity = new GiftItemEntity(giftnameStr[giftid_1_apple-1],R.drawable.gift_1_apple, SILVERCOIN, 100,100, 0, "GNO01505010808080001");
            
        }else if("GNO01505010808080002".equals(pid)) {
            
            giftitemEntity = new GiftItemEntity("小白", R.drawable.gift_2_write,GOLDCOIN, 50,0, 5, "GNO01505010808080002");
            
        }else if("GNO01505010808080003".equals(pid)) {
            
            giftitemEntity = new GiftItemEntity("海贼王-乔巴的帽子",R.drawable.gift_3_hat, GOLDCOIN, 100,0, 10, "GNO01505010808080003");
            
        }else if("GNO01505010808080004".equals(pid)) {
            
            giftitemEntity = new GiftItemEntity("龙珠", R.drawable.gift_4_ball, GOLDCOIN, 300,0, 30, "GNO01505010808080004");
            
        }else if("GNO01505010808080005".equals(pid)) {
            
            giftitemEntity = new GiftItemEntity("大圣的定海神针",R.drawable.gift_5_jingubang, GOLDCOIN, 500,0, 50, "GNO01505010808080005");
            
        }else if("GNO01505010808080006".equals(pid)) {
            
            giftitemEntity = new GiftItemEntity("坂田银时", R.drawable.gift_6_yinshi, GOLDCOIN, 1000,0, 100, "GNO01505010808080006");
            
        }else if("GNO01505010808080007".equals(pid)) {
            
            giftitemEntity = new GiftItemEntity("初音妹子", R.drawable.gift_7_chuyin, GOLDCOIN, 2000,0, 200, "GNO01505010808080007");
            
        }else if("GNO01505010808080008".equals(pid)) {
            
            giftitemEntity = new GiftItemEntity("黄金圣衣", R.drawable.gift_8_goldcloth, GOLDCOIN, 5000,0, 500, "GNO01505010808080008");
            
        }else if("GNO01505010808080009".equals(pid)) {
            
            giftitemEntity = new GiftItemEntity("大黄蜂", R.drawable.gift_9_bumblebee, GOLDCOIN, 10000, 0,1000, "GNO01505010808080009");
            
        }
        
        return giftitemEntity;
    }
}
