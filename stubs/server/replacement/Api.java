// Replacement for the app's HTTP server: the actions and the in-memory state behind them (see AppServer).
package replacement;

import replacement.AppServer.Part;
import replacement.AppServer.Req;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The actions of the replacement server and the state they work on. Seeded: themes, the gift and
 * charm-shop catalogues (copied from GiftItemEntity and CharmShopAdapter), the upgrade record and
 * the pay settings; everything else is created by requests.
 */
final class Api {

	/** Label codes of core/common/LabelType with their names, in theme order. */
	static final String[][] LABELS = { { "gam", "游戏" }, { "mei", "萌妹" }, { "man", "动漫" }, { "dou", "逗比" },
			{ "fuv", "腐女" }, { "wjc", "无节操" }, { "zhi", "制服" } };
	/** Experience cap of each level, as UserAllInfoActivity.exp_max. */
	static final int[] EXP_MAX = { 500, 1200, 2100, 3200, 4500, 6000, 7700, 9600, 11700, 14000, 16500, 19200, 22100, 25200,
			28500, 32000, 35700, 39600, 43700, 48000, 52500, 57200, 62100, 67200, 72500, 78000, 83700, 89600, 95700, 102000, 102000, 102000 };
	/** Silver for the 1st to 7th continuous login day. */
	static final int[] REWARD = { 20, 30, 40, 50, 60, 80, 100 };
	static final long WEEK = 7L * 24 * 3600 * 1000;
	/** The User fields userprop/updateprop may set. */
	static final List<String> PROPS = Arrays.asList("uname", "usummary", "constellat", "local", "area", "game", "birthday", "all", "usex");
	static final String[] ADDRESS_KEYS = { "contact", "tel", "postcode", "province", "city", "area", "address" };

	static final class User {
		long uid, gold, silver, charm, coupon, experience, rich, vipUntil;
		int lcontinuous;
		String utel, upass, uname, usex, url, usummary, constellat, local, game, area, all = "Y", birthday, uregedittype,
				openid, accesstoken, createdate, updatedate, lastLogin, rewardDay;
	}

	static final class Work {
		long seq, uid;
		String pgid, pgtype, pgname, pgsummary, pgje, pgxf, pgurl, createdate, updatedate;
		final List<String[]> photos = new ArrayList<String[]>();
		final Set<Long> buyers = new HashSet<Long>();
	}

	/** A gift (coin gold/silver, charm to the receiver, exp to the sender) or a charm-shop item (coin goods/card). */
	static final class Item {
		String pid, name, coin;
		long price, charm, exp;
	}

	/** A reply object; Gson writes it as a JSON object and leaves null values out. */
	static final class Out extends LinkedHashMap<String, Object> {
		Out with(String k, Object v) {
			put(k, v);
			return this;
		}
	}

	private final Map<String, Function<Req, Object>> mActions = new HashMap<String, Function<Req, Object>>();
	private final Map<Long, User> mUsers = new LinkedHashMap<Long, User>();
	private final Map<String, Work> mWorks = new LinkedHashMap<String, Work>();
	private final List<Out> mComments = new ArrayList<Out>(); // ucid, uid, uidto, pgid, uctype, message, createdate
	private final List<Out> mMsgs = new ArrayList<Out>(); // ServerMsgEntity fields of the stored message
	private final List<long[]> mFollows = new ArrayList<long[]>(); // uid, uidto, time
	private final List<long[]> mBlacks = new ArrayList<long[]>(); // fid, uidfrom, uidto
	private final List<Out> mGifts = new ArrayList<Out>(); // GiftEntity fields without the sender's
	private final Set<Out> mDelivered = new HashSet<Out>();
	private final List<Out> mAddresses = new ArrayList<Out>(); // AddressEntity fields
	private final List<Object[]> mLedger = new ArrayList<Object[]>(); // uid, "rich"|"charm", amount, time
	private final List<Out> mOrders = new ArrayList<Out>();
	private final List<Out> mReports = new ArrayList<Out>();
	private final List<Out> mFeedback = new ArrayList<Out>();
	private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>();
	private final List<Out> mThemes = new ArrayList<Out>();
	private final Map<String, Item> mGiftItems = new LinkedHashMap<String, Item>();
	private final Map<String, Item> mShopItems = new LinkedHashMap<String, Item>();
	private long mNextUid = 10001;
	private long mNextWork = 100001;
	private long mNextId = 1;

	Api() {
		seed();
		on("ususer/login", this::login);
		on("ususer/registration", this::registration);
		on("ususer/resetupass", this::resetPass);
		on("logininfo/getreward", this::getReward);
		on("appversion/getversion", this::getVersion);
		on("theme/gettheme", r -> ok().with("rows", mThemes));
		on("theme/getthemetype", this::getThemeType);
		on("photogroup/getphotogroup", this::getPhotoGroup);
		on("photogroup/upload", this::upload);
		on("photogroup/getphotogrouplist", this::getPhotoGroupList);
		on("photogroup/delphotogroup", this::delPhotoGroup);
		on("ucomment/getucomment", this::getComment);
		on("ucomment/setucomment", this::setComment);
		on("uspgu/getSearch", this::search);
		on("ususer/sort", this::sort);
		on("ususer/getvipnum", this::getVipNum);
		on("ususer/getuser", this::getUser);
		on("userprop/updateprop", this::updateProp);
		on("ususer/updateupass", this::updatePass);
		on("ususer/updateurl", this::updateUrl);
		on("userprop/addmoney", this::addMoney);
		on("userprop/addvipdate", this::addVipDate);
		on("userprop/exchangemoney", this::exchangeMoney);
		on("userprop/exchangecoupon", this::exchangeCoupon);
		on("userprop/exchangeentity", this::exchangeEntity);
		on("userpay/alipay", r -> ok().with("retData", new Out().with("PARTNER", "PLACEHOLDER_PARTNER")
				.with("SELLER", "PLACEHOLDER_SELLER").with("RSA_PRIVATE", "PLACEHOLDER_RSA_PRIVATE")
				.with("RSA_PUBLIC", "PLACEHOLDER_RSA_PUBLIC")));
		on("umessage/setumessage", this::sendMsg);
		on("umessage/getumessageall", this::getMsgs);
		on("ufollow/setfollow", this::follow);
		on("ufollow/unfollow", this::unfollow);
		on("ufollow/getfollowyou", r -> ok().with("rows", followList(lng(r, "uid"), true, false)));
		on("ufollow/getfollowme", r -> ok().with("rows", followList(lng(r, "uid"), false, true)));
		on("ufollow/getfriend", r -> ok().with("rows", followList(lng(r, "uid"), true, true)));
		on("ublack/setblack", this::setBlack);
		on("ublack/unblack", this::unBlack);
		on("ublack/getblack", this::getBlack);
		on("ugift/setgift", this::setGift);
		on("ugift/getgift", this::getGift);
		on("feedback/setReport", this::setReport);
		on("feedback/setFeedback", this::setFeedback);
		on("uaddress/getaddress", this::getAddress);
		on("uaddress/setaddress", this::setAddress);
		on("uaddress/updateaddress", this::updateAddress);
		on("uaddress/deladdress", this::delAddress);
		on("upload!getSYSLableList", this::labels);
	}

	private void on(String path, Function<Req, Object> action) {
		mActions.put(path, action);
	}

	synchronized Object call(String path, Req r) {
		Function<Req, Object> a = mActions.get(path);
		try {
			return a == null ? err("接口不存在：" + path) : a.apply(r);
		} catch (Fail f) {
			return err(f.getMessage());
		}
	}

	/** Ends an action with an error reply. */
	static final class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	static void failIf(boolean failed, String message) {
		if (failed) {
			throw new Fail(message);
		}
	}

	synchronized byte[] image(String url) {
		if (url.startsWith("small/")) {
			url = url.substring(6);
		}
		return mFiles.get(url);
	}

	// ---------------------------------------------------------------- seed

	private void seed() {
		int[] colours = { 0xE57373, 0xF06292, 0x64B5F6, 0xFFB74D, 0xBA68C8, 0x81C784, 0x4DB6AC };
		for (int i = 0; i < LABELS.length; i++) {
			String tid = String.valueOf(10002 + i);
			String url = "theme/" + tid + ".png";
			mFiles.put(url, png(i == 0 ? 320 : 160, 160, colours[i]));
			mThemes.add(new Out().with("tid", tid).with("tname", LABELS[i][1]).with("tsummary", LABELS[i][1])
					.with("ttype", LABELS[i][0]).with("updatedate", now()).with("url", url).with("sort", i + 1));
		}
		String[][] gifts = { { "1", "小苹果", "silver", "100", "0", "100" }, { "2", "小白", "gold", "50", "5", "0" },
				{ "3", "海贼王-乔巴的帽子", "gold", "100", "10", "0" }, { "4", "龙珠", "gold", "300", "30", "0" },
				{ "5", "大圣的定海神针", "gold", "500", "50", "0" }, { "6", "坂田银时", "gold", "1000", "100", "0" },
				{ "7", "初音妹子", "gold", "2000", "200", "0" }, { "8", "黄金圣衣", "gold", "5000", "500", "0" },
				{ "9", "大黄蜂", "gold", "10000", "1000", "0" } };
		for (String[] g : gifts) {
			Item item = item("GNO0150501080808000" + g[0], g[1], g[2], g[3]);
			item.charm = Long.parseLong(g[4]);
			item.exp = Long.parseLong(g[5]);
			mGiftItems.put(item.pid, item);
		}
		String[] shop = { "火影手办", "5000", "初音手办", "6000", "移动充值卡", "9800", "联通充值卡", "9800", "电信充值卡", "9800",
				"乔巴手办", "15000", "CK男士", "15000", "全套龙珠", "23000", "iPod MP3", "35000", "香奈儿NO.5", "56000",
				"魔音面条耳机", "62000", "倩碧三部曲套装", "82000", "雅诗兰黛套装", "98000", "施华洛世奇项链", "98000", "红米", "100000",
				"小米3", "170000", "魔音录音师", "230000", "小米4", "250000", "OPPO N5117", "270000", "佳能单反1200D", "280000",
				"iPAD Mini2", "330000", "iPAD4", "330000", "iPhone5S", "520000", "卡西欧自拍神器", "550000", "iPhone6 64G", "650000",
				"iPhone6 Plus 64G", "730000", "苹果 MacBook", "980000" };
		for (int i = 0; i < shop.length / 2; i++) {
			// 0003-0005 are recharge cards: nothing to deliver, so no address
			Item item = item(String.format("PNO015050108080800%02d", i + 1), shop[2 * i], i >= 2 && i <= 4 ? "card" : "goods", shop[2 * i + 1]);
			mShopItems.put(item.pid, item);
		}
	}

	private static Item item(String pid, String name, String coin, String price) {
		Item item = new Item();
		item.pid = pid;
		item.name = name;
		item.coin = coin;
		item.price = Long.parseLong(price);
		return item;
	}

	// ---------------------------------------------------------------- login and account

	private Object login(Req r) {
		User u = byTel(r.get("utel"));
		failIf(u == null, "该手机号未注册");
		failIf(!r.get("upass").equals(u.upass), "密码错误");
		return loggedIn(u, 0);
	}

	/**
	 * Registration by phone, or by openid (QQ/Sina), which is also their daily login: an existing
	 * openid logs that user in.
	 */
	private Object registration(Req r) {
		String uname = r.get("uname");
		String openid = r.get("openid");
		if (openid.length() > 0) {
			User u = mUsers.values().stream().filter(x -> openid.equals(x.openid)).findFirst().orElse(null);
			int mode = 0;
			if (u == null) {
				failIf(uname.length() == 0, "请输入昵称");
				u = newUser(uname, r.get("usex"), r.get("uregedittype").length() > 0 ? r.get("uregedittype") : "20");
				u.openid = openid;
				mode = 1;
			}
			u.accesstoken = r.get("accesstoken");
			return loggedIn(avatar(u, r), mode);
		}
		String utel = r.get("utel").length() > 0 ? r.get("utel") : r.get("phone");
		failIf(utel.length() == 0, "请输入手机号");
		failIf(uname.length() == 0, "请输入昵称");
		failIf(r.get("upass").length() == 0, "请输入密码");
		failIf(byTel(utel) != null, "该手机号已注册");
		User u = newUser(uname, r.get("usex"), r.get("uregedittype").length() > 0 ? r.get("uregedittype") : "10");
		u.utel = utel;
		u.upass = r.get("upass");
		return loggedIn(avatar(u, r), 1);
	}

	/** Stores the request's image file, if any, as u's avatar. */
	private User avatar(User u, Req r) {
		Part f = file(r);
		if (f != null) {
			u.url = store("avatar/" + u.uid + "_" + (mNextId++), f.data);
			u.updatedate = now();
		}
		return u;
	}

	private User newUser(String uname, String usex, String regType) {
		User u = new User();
		u.uid = mNextUid++;
		u.uname = uname;
		u.usex = "g".equals(usex) ? "g" : "m";
		u.uregedittype = regType;
		u.createdate = now();
		u.updatedate = u.createdate;
		mUsers.put(u.uid, u);
		return u;
	}

	/**
	 * Counts continuous login days (yesterday +1, up to 7; a gap restarts at 1) and offers the
	 * reward table while today's reward is unclaimed.
	 */
	private Out loggedIn(User u, int mode) {
		String today = day(0);
		if (!today.equals(u.lastLogin)) {
			u.lcontinuous = day(-1).equals(u.lastLogin) ? Math.min(7, u.lcontinuous + 1) : 1;
			u.lastLogin = today;
		}
		Out o = ok().with("mode", mode).with("retData", userOut(u, true));
		if (!today.equals(u.rewardDay)) {
			Out reward = new Out();
			for (int i = 0; i < REWARD.length; i++) {
				reward.with("day" + (i + 1), REWARD[i]);
			}
			o.with("reward", reward);
		}
		return o;
	}

	private Object resetPass(Req r) {
		User u = byTel(r.get("utel").length() > 0 ? r.get("utel") : r.get("phone"));
		failIf(u == null, "该手机号未注册");
		failIf(r.get("upassnew").length() == 0, "请输入新密码");
		u.upass = r.get("upassnew");
		u.updatedate = now();
		return ok();
	}

	private Object getReward(Req r) {
		User u = user(r, "uid");
		String today = day(0);
		if (!today.equals(u.lastLogin)) {
			return info("请先登录");
		}
		if (today.equals(u.rewardDay)) {
			return info("今天的奖励已经领取过了");
		}
		int silver = REWARD[Math.max(1, Math.min(7, u.lcontinuous)) - 1];
		u.silver += silver;
		u.rewardDay = today;
		return ok().with("message", "领取奖励成功，获得" + silver + "银币");
	}

	private Object getVersion(Req r) {
		return ok().with("retData", new Out().with("mid", "1").with("mtype", r.get("mtype")).with("currentVersion", "1")
				.with("mcode", "0").with("url", "").with("upgradeMessage", "当前已是最新版本").with("msummary", "当前已是最新版本"));
	}

	private Object getUser(Req r) {
		User u = user(r, "uid");
		long me = lng(r, "myuid");
		Out o = userOut(u, me == u.uid);
		if (me > 0 && me != u.uid) {
			o.with("friend", follows(me, u.uid) && follows(u.uid, me) ? "Y" : "N");
		}
		return ok().with("retData", o).with("rows", new ArrayList<Object>());
	}

	private Object updateProp(Req r) {
		User u = user(r, "uid");
		String k = r.get("pkey");
		String v = r.get("pvalue");
		failIf(!PROPS.contains(k), "不支持修改该资料");
		failIf("uname".equals(k) && v.length() == 0, "昵称不能为空");
		if ("all".equals(k)) {
			v = "N".equalsIgnoreCase(v) ? "N" : "Y";
		} else if ("usex".equals(k)) {
			v = "g".equals(v) ? "g" : "m";
		}
		try {
			User.class.getDeclaredField(k).set(u, v);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		u.updatedate = now();
		return ok();
	}

	private Object updatePass(Req r) {
		User u = user(r, "uid");
		failIf(!r.get("upass").equals(u.upass), "原密码错误");
		failIf(r.get("upassnew").length() == 0, "请输入新密码");
		u.upass = r.get("upassnew");
		return ok();
	}

	private Object updateUrl(Req r) {
		User u = user(r, "uid");
		failIf(file(r) == null, "请选择头像");
		return ok().with("retData", userOut(avatar(u, r), true));
	}

	// ---------------------------------------------------------------- themes and works

	private Object getThemeType(Req r) {
		String label = r.get("pgutype");
		String usex = r.get("usex");
		List<Work> list = mWorks.values().stream().filter(w -> hasLabel(w, label)
				&& (usex.length() == 0 || usex.equals(mUsers.get(w.uid).usex))).collect(Collectors.toList());
		final boolean hot = "hot".equals(r.get("orderby"));
		Collections.sort(list, (a, b) -> hot && heat(a) != heat(b) ? Long.compare(heat(b), heat(a)) : Long.compare(b.seq, a.seq));
		return ok().with("rows", worksOut(list, viewer(r)));
	}

	private long heat(Work w) {
		return count(w.pgid, "may") + count(w.pgid, "com");
	}

	/** pgtype holds label codes joined by "-". */
	private static boolean hasLabel(Work w, String label) {
		return label.length() > 0 && w.pgtype != null && Arrays.asList(w.pgtype.split("-")).contains(label);
	}

	/**
	 * Paid ("charm") works are charged here when a viewer other than the author has not bought
	 * them: pgje × 10 gold (VIP 90%), and the author gains pgje charm.
	 */
	private Object getPhotoGroup(Req r) {
		Work w = mWorks.get(r.get("pgid"));
		failIf(w == null, "作品不存在");
		long uid = lng(r, "uid");
		if (uid > 0 && "charm".equals(w.pgxf) && uid != w.uid && !w.buyers.contains(uid)) {
			User v = mUsers.get(uid);
			failIf(v == null, "用户不存在");
			long charm = parse(w.pgje);
			long price = isVip(v) ? charm * 10 * 9 / 10 : charm * 10;
			failIf(v.gold < price, "余额不足");
			v.gold -= price;
			v.rich += price;
			ledger(v.uid, "rich", price);
			User a = mUsers.get(w.uid);
			if (a != null) {
				a.charm += charm;
				ledger(a.uid, "charm", charm);
			}
			w.buyers.add(uid);
		}
		List<Out> rows = w.photos.stream().map(p -> new Out().with("pid", p[0]).with("purl", p[1])).collect(Collectors.toList());
		return ok().with("retData", new Out().with("pgid", w.pgid).with("pgname", w.pgname).with("pgsummary", w.pgsummary)
				.with("pgtype", w.pgtype).with("updatedate", w.updatedate)).with("rows", rows);
	}

	private Object upload(Req r) {
		User u = user(r, "uid", "请先登录");
		failIf(r.files.isEmpty(), "请选择图片");
		long charm = Math.max(0, lng(r, "charm"));
		Work w = new Work();
		w.seq = mNextWork++;
		w.pgid = String.valueOf(w.seq);
		w.uid = u.uid;
		w.pgtype = r.get("pgtype");
		w.pgsummary = r.get("pgsummary");
		w.pgname = u.uname;
		w.pgje = charm > 0 ? String.valueOf(charm) : "";
		w.pgxf = charm > 0 ? "charm" : "free";
		w.createdate = now();
		w.updatedate = w.createdate;
		for (Part p : r.files) {
			String pid = String.valueOf(mNextId++);
			w.photos.add(new String[] { pid, store("photo/" + w.pgid + "_" + pid, p.data) });
		}
		w.pgurl = w.photos.get(0)[1];
		mWorks.put(w.pgid, w);
		long exp = 10L * w.photos.size();
		u.experience += isVip(u) ? exp * 12 / 10 : exp;
		return ok().with("message", "上传成功").with("retData", new Out().with("pgid", w.pgid).with("pgname", w.pgname)
				.with("pgtype", w.pgtype).with("pgsummary", w.pgsummary).with("remark", "").with("createdate", w.createdate)
				.with("updatedate", w.updatedate));
	}

	private Object getPhotoGroupList(Req r) {
		long uid = lng(r, "uid");
		failIf(!mUsers.containsKey(uid), "用户不存在");
		List<Work> list = mWorks.values().stream().filter(w -> w.uid == uid).collect(Collectors.toList());
		Collections.reverse(list);
		long viewer = lng(r, "myuid");
		return ok().with("rows", worksOut(list, viewer > 0 ? viewer : uid));
	}

	private Object delPhotoGroup(Req r) {
		Work w = mWorks.get(r.get("pgid"));
		failIf(w == null, "作品不存在");
		failIf(w.uid != lng(r, "uid"), "只能删除自己的作品");
		mWorks.remove(w.pgid);
		for (String[] p : w.photos) {
			mFiles.remove(p[1]);
		}
		mComments.removeIf(c -> c.get("pgid").equals(w.pgid));
		return ok();
	}

	private Object getComment(Req r) {
		String pgid = r.get("pgid");
		String uctype = r.get("uctype").length() > 0 ? r.get("uctype") : "com";
		List<Out> rows = new ArrayList<Out>();
		for (Out c : mComments) {
			if (c.get("pgid").equals(pgid) && c.get("uctype").equals(uctype)) {
				rows.add(0, withUser(new Out(), mUsers.get(c.get("uid"))).with("uid", c.get("uid")).with("uidto", c.get("uidto"))
						.with("message", c.get("message")).with("createdate", c.get("createdate")));
			}
		}
		return ok().with("rows", rows);
	}

	/**
	 * uctype com (comment, +5 exp, VIP 6), may (ask for more, once per user and work) or rtn (a
	 * reply to uidto).
	 */
	private Object setComment(Req r) {
		User u = user(r, "uid", "请先登录");
		Work w = mWorks.get(r.get("pgid"));
		failIf(w == null, "作品不存在");
		String uctype = r.get("uctype");
		failIf(!Arrays.asList("com", "may", "rtn").contains(uctype), "评论类型错误");
		failIf("may".equals(uctype) && count(w.pgid, "may", u.uid) > 0, "你已经求过更多了");
		failIf(!"may".equals(uctype) && r.get("message").length() == 0, "评论内容不能为空");
		mComments.add(new Out().with("ucid", mNextId++).with("uid", u.uid).with("uidto", lng(r, "uidto") > 0 ? lng(r, "uidto") : null)
				.with("pgid", w.pgid).with("uctype", uctype).with("message", r.get("message")).with("createdate", now()));
		if ("com".equals(uctype)) {
			u.experience += isVip(u) ? 6 : 5;
		}
		return ok();
	}

	private long count(String pgid, String uctype) {
		return count(pgid, uctype, -1);
	}

	private long count(String pgid, String uctype, long uid) {
		return mComments.stream().filter(c -> c.get("pgid").equals(pgid) && c.get("uctype").equals(uctype)
				&& (uid < 0 || c.get("uid").equals(uid))).count();
	}

	private Object search(Req r) {
		String key = r.get("pname");
		List<Out> users = new ArrayList<Out>();
		List<Work> works = new ArrayList<Work>();
		if (key.length() > 0) {
			for (User u : mUsers.values()) {
				if (u.uname.contains(key) || String.valueOf(u.uid).equals(key)) {
					users.add(userOut(u, false));
				}
			}
			for (Work w : mWorks.values()) {
				boolean hit = contains(w.pgsummary, key) || contains(w.pgname, key);
				for (String[] l : LABELS) {
					hit |= hasLabel(w, l[0]) && (l[1].contains(key) || l[0].equals(key));
				}
				if (hit) {
					works.add(0, w);
				}
			}
		}
		return ok().with("code", 0).with("rows", users).with("array", worksOut(works, viewer(r)));
	}

	private static boolean contains(String s, String key) {
		return s != null && s.contains(key);
	}

	// ---------------------------------------------------------------- ranking and VIP

	/**
	 * pkey charm, fans, level or rich; duaration "week" ranks charm and rich gained in the last 7 days.
	 */
	private Object sort(Req r) {
		final String pkey = r.get("pkey");
		final boolean week = "week".equals(r.get("duaration"));
		failIf(!"charm".equals(pkey) && !"fans".equals(pkey) && !"level".equals(pkey) && !"rich".equals(pkey), "排行类型错误");
		List<Object[]> ranked = new ArrayList<Object[]>();
		for (User u : mUsers.values()) {
			long v = "fans".equals(pkey) ? fans(u.uid) : "level".equals(pkey) ? level(u.experience)
					: week ? weekSum(u.uid, pkey) : "charm".equals(pkey) ? u.charm : u.rich;
			ranked.add(new Object[] { u, v });
		}
		Collections.sort(ranked, (a, b) -> a[1].equals(b[1]) ? Long.compare(((User) a[0]).uid, ((User) b[0]).uid)
				: Long.compare((Long) b[1], (Long) a[1]));
		List<Out> rows = new ArrayList<Out>();
		for (int i = 0; i < ranked.size() && i < 100; i++) {
			User u = (User) ranked.get(i)[0];
			rows.add(new Out().with("uid", u.uid).with("uname", u.uname).with("url", nz(u.url)).with("usex", u.usex)
					.with("usummary", u.usummary).with("pvalue", String.valueOf(ranked.get(i)[1])));
		}
		return ok().with("rows", rows);
	}

	private Object getVipNum(Req r) {
		return ok().with("retData", new Out().with("vipnum", mUsers.values().stream().filter(Api::isVip).count()));
	}

	// ---------------------------------------------------------------- money

	private Object addMoney(Req r) {
		User u = user(r, "uid");
		long n = lng(r, "pvalue");
		failIf(n <= 0, "金额错误");
		if ("gold".equals(r.get("pkey"))) {
			u.gold += n;
		} else if ("silver".equals(r.get("pkey"))) {
			u.silver += n;
		} else {
			return err("货币类型错误");
		}
		return ok();
	}

	private Object addVipDate(Req r) {
		User u = user(r, "uid");
		long months = lng(r, "pvalue");
		failIf(months <= 0, "开通月数错误");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Math.max(System.currentTimeMillis(), u.vipUntil));
		c.add(Calendar.MONTH, (int) months);
		u.vipUntil = c.getTimeInMillis();
		return ok();
	}

	/** 1 gold = 10 silver. */
	private Object exchangeMoney(Req r) {
		User u = user(r, "uid");
		long n = lng(r, "pvalue");
		failIf(n <= 0, "兑换数量错误");
		failIf(u.gold < n, "金币不足");
		u.gold -= n;
		u.silver += 10 * n;
		return ok().with("rows", Arrays.asList(balance(u, "gold", u.gold), balance(u, "silver", u.silver)));
	}

	/** 1 charm = 1 coupon. */
	private Object exchangeCoupon(Req r) {
		User u = user(r, "uid");
		long n = lng(r, "pvalue");
		failIf(n <= 0, "兑换数量错误");
		failIf(u.charm < n, "魅力值不足");
		u.charm -= n;
		u.coupon += n;
		return ok().with("rows", Arrays.asList(balance(u, "charm", (int) u.charm), balance(u, "coupon", (int) u.coupon)));
	}

	/** A VIPmoneyEntity / ExchangeEntity / GaveGiftEntity row: uid, pkey, pvalue. */
	private static Out balance(User u, String pkey, Object pvalue) {
		return new Out().with("uid", u.uid).with("pkey", pkey).with("pvalue", pvalue);
	}

	private Object exchangeEntity(Req r) {
		User u = user(r, "uid");
		Item item = mShopItems.get(r.get("pid"));
		failIf(item == null, "商品不存在");
		Out a = address(u.uid, r.get("uaid"));
		failIf("goods".equals(item.coin) && a == null, "请选择收货地址");
		failIf(u.coupon < item.price, "礼券不足");
		u.coupon -= item.price;
		mOrders.add(new Out().with("oid", mNextId++).with("uid", u.uid).with("pid", item.pid).with("pname", item.name)
				.with("uaid", a == null ? "" : a.get("uaid")).with("cost", item.price).with("createdate", now()));
		return ok().with("message", "兑换成功").with("retData", balance(u, "coupon", (int) u.coupon));
	}

	// ---------------------------------------------------------------- messages

	private Object sendMsg(Req r) {
		User from = user(r, "uid", "请先登录");
		User to = user(r, "uidto");
		failIf(blocked(to.uid, from.uid), "对方已将你加入黑名单");
		failIf(r.get("message").length() == 0, "消息内容不能为空");
		long umid = mNextId++;
		Out m = new Out().with("messageid", r.get("messageid").matches("\\d{1,18}") ? r.get("messageid") : String.valueOf(umid))
				.with("uid", String.valueOf(from.uid)).with("uidto", String.valueOf(to.uid)).with("message", r.get("message"))
				.with("umtype", r.get("umtype").matches("\\d{1,9}") ? r.get("umtype") : "0").with("umid", String.valueOf(umid));
		mMsgs.add(m);
		return ok().with("retData", m);
	}

	/** A notice from the system account (uid 10000); no app action sends one. */
	synchronized void systemMsg(long uidto, String message) {
		String umid = String.valueOf(mNextId++);
		mMsgs.add(new Out().with("messageid", umid).with("uid", "10000").with("uidto", String.valueOf(uidto)).with("message", message)
				.with("umtype", "9").with("umid", umid));
	}

	/** Each message is handed out once; sender fields come from the sender's current profile. */
	private Object getMsgs(Req r) {
		String uidto = String.valueOf(lng(r, "uidto"));
		List<Out> rows = new ArrayList<Out>();
		for (Out m : mMsgs) {
			if (m.get("uidto").equals(uidto) && mDelivered.add(m)) {
				User u = mUsers.get(parse((String) m.get("uid")));
				Out o = new Out().with("uname", "系统消息").with("url", "").with("utype", "nor").with("usex", "").with("usummary", "");
				if (u != null) {
					withUser(o, u).with("usummary", nz(u.usummary));
				}
				o.putAll(m);
				rows.add(o);
			}
		}
		return ok().with("rows", rows);
	}

	// ---------------------------------------------------------------- follows and blacklist

	private Object follow(Req r) {
		User u = user(r, "uid");
		User to = user(r, "uidto");
		failIf(u.uid == to.uid, "不能关注自己");
		failIf(blocked(to.uid, u.uid), "对方已将你加入黑名单");
		failIf(follows(u.uid, to.uid), "已经关注过了");
		mFollows.add(new long[] { u.uid, to.uid, System.currentTimeMillis() });
		return ok();
	}

	private Object unfollow(Req r) {
		long uid = lng(r, "uid");
		long uidto = lng(r, "uidto");
		failIf(!follows(uid, uidto), "还没有关注该用户");
		removeFollow(uid, uidto);
		return ok();
	}

	private boolean follows(long uid, long uidto) {
		return mFollows.stream().anyMatch(f -> f[0] == uid && f[1] == uidto);
	}

	private void removeFollow(long uid, long uidto) {
		mFollows.removeIf(f -> f[0] == uid && f[1] == uidto);
	}

	private long fans(long uid) {
		return mFollows.stream().filter(f -> f[1] == uid).count();
	}

	/** following: whom uid follows; fans: who follow uid; both: mutual (friends). Newest first. */
	private List<Out> followList(long uid, boolean following, boolean fans) {
		List<Out> rows = new ArrayList<Out>();
		for (long[] f : mFollows) {
			long other = following ? (f[0] == uid ? f[1] : -1) : (f[1] == uid ? f[0] : -1);
			if (other < 0 || (following && fans && !follows(other, uid))) {
				continue;
			}
			User u = mUsers.get(other);
			if (u != null) {
				rows.add(0, userOut(u, false));
			}
		}
		return rows;
	}

	/** Blocking also drops the follows between the two. */
	private Object setBlack(Req r) {
		User from = user(r, "uidfrom");
		User to = user(r, "uidto");
		failIf(from.uid == to.uid, "不能拉黑自己");
		failIf(blocked(from.uid, to.uid), "该用户已在黑名单中");
		long fid = mNextId++;
		mBlacks.add(new long[] { fid, from.uid, to.uid });
		removeFollow(from.uid, to.uid);
		removeFollow(to.uid, from.uid);
		return ok().with("retData", new Out().with("uidfrom", from.uid).with("uidto", to.uid).with("fid", String.valueOf(fid)));
	}

	private Object unBlack(Req r) {
		long from = lng(r, "uidfrom");
		long to = lng(r, "uidto");
		for (Iterator<long[]> it = mBlacks.iterator(); it.hasNext();) {
			long[] b = it.next();
			if (b[1] == from && b[2] == to) {
				it.remove();
				return ok().with("retData", new Out().with("uidfrom", from).with("uidto", to).with("fid", String.valueOf(b[0])));
			}
		}
		return err("该用户不在黑名单中");
	}

	private Object getBlack(Req r) {
		long from = lng(r, "uidfrom");
		List<Out> rows = new ArrayList<Out>();
		for (long[] b : mBlacks) {
			User u = mUsers.get(b[2]);
			if (b[1] == from && u != null) {
				rows.add(0, userOut(u, false));
			}
		}
		return ok().with("rows", rows);
	}

	private boolean blocked(long blocker, long other) {
		return mBlacks.stream().anyMatch(b -> b[1] == blocker && b[2] == other);
	}

	// ---------------------------------------------------------------- gifts

	/**
	 * Pays pnum × price in the gift's coin; the receiver gains charm, the sender exp (and rich for
	 * gold). Replies the sender's new balance of that coin.
	 */
	private Object setGift(Req r) {
		User u = user(r, "uid");
		User to = user(r, "uidto");
		Item item = mGiftItems.get(r.get("pid"));
		long pnum = r.get("pnum").length() == 0 ? 1 : lng(r, "pnum");
		failIf(u.uid == to.uid, "不能给自己送礼物");
		failIf(item == null, "礼物不存在");
		failIf(pnum <= 0, "礼物数量错误");
		failIf(blocked(to.uid, u.uid), "对方已将你加入黑名单");
		long cost = item.price * pnum;
		boolean gold = "gold".equals(item.coin);
		failIf((gold ? u.gold : u.silver) < cost, gold ? "金币不足" : "银币不足");
		if (gold) {
			u.gold -= cost;
			u.rich += cost;
			ledger(u.uid, "rich", cost);
		} else {
			u.silver -= cost;
		}
		u.experience += item.exp * pnum;
		to.charm += item.charm * pnum;
		ledger(to.uid, "charm", item.charm * pnum);
		mGifts.add(new Out().with("id", mNextId++).with("pid", item.pid).with("pname", item.name).with("psummary", item.name)
				.with("ptype", item.coin).with("pnum", pnum).with("createdate", now()).with("uid", u.uid).with("uidto", to.uid));
		return ok().with("retData", balance(u, item.coin, gold ? u.gold : u.silver));
	}

	/** Gifts received by uidto (or uid), newest first; count and lastid page through them. */
	private Object getGift(Req r) {
		long uidto = r.get("uidto").length() > 0 ? lng(r, "uidto") : lng(r, "uid");
		long count = lng(r, "count");
		long lastid = r.get("lastid").length() > 0 ? lng(r, "lastid") : Long.MAX_VALUE;
		List<Out> rows = new ArrayList<Out>();
		long total = 0;
		for (int i = mGifts.size() - 1; i >= 0; i--) {
			Out g = mGifts.get(i);
			if (g.get("uidto").equals(uidto)) {
				total++;
				if ((Long) g.get("id") < lastid && (count <= 0 || rows.size() < count)) {
					Out o = withUser(new Out(), mUsers.get(g.get("uid")));
					o.putAll(g);
					rows.add(o);
				}
			}
		}
		return ok().with("rows", rows).with("extend", new Out().with("cnt", total));
	}

	// ---------------------------------------------------------------- reports, feedback, labels

	private Object setReport(Req r) {
		failIf(r.get("xid").length() == 0, "举报对象不能为空");
		mReports.add(new Out().with("uid", lng(r, "uid")).with("xid", r.get("xid")).with("xtype", r.get("xtype"))
				.with("reportReason", r.get("reportReason")).with("createdate", now()));
		return ok().with("message", "举报成功");
	}

	private Object setFeedback(Req r) {
		failIf(r.get("message").length() == 0, "反馈内容不能为空");
		mFeedback.add(new Out().with("uid", lng(r, "uid")).with("message", r.get("message")).with("createdate", now()));
		return ok().with("message", "感谢您的反馈");
	}

	private Object labels(Req r) {
		return ok().with("rows", Arrays.stream(LABELS).map(l -> new Out().with("pkey", l[0]).with("pvalue", l[1]))
				.collect(Collectors.toList()));
	}

	// ---------------------------------------------------------------- addresses

	private Object getAddress(Req r) {
		long uid = lng(r, "uid");
		return ok().with("rows", mAddresses.stream().filter(a -> a.get("uid").equals(uid)).collect(Collectors.toList()));
	}

	/** The first address of a user is the default. */
	private Object setAddress(Req r) {
		User u = user(r, "uid");
		failIf(r.get("contact").length() == 0 || r.get("tel").length() == 0 || r.get("address").length() == 0, "请填写完整的收货信息");
		boolean first = mAddresses.stream().noneMatch(x -> x.get("uid").equals(u.uid));
		Out a = new Out().with("uaid", String.valueOf(mNextId++)).with("uid", u.uid);
		for (String k : ADDRESS_KEYS) {
			a.with(k, r.get(k));
		}
		mAddresses.add(a.with("mtel", r.get("tel")).with("isdefault", first ? "Y" : "N"));
		return ok().with("message", "添加成功");
	}

	/** Updating an address also makes it the default. */
	private Object updateAddress(Req r) {
		long uid = lng(r, "uid");
		Out a = address(uid, r.get("uaid"));
		failIf(a == null, "地址不存在");
		for (String k : ADDRESS_KEYS) {
			if (r.params.containsKey(k)) {
				a.with(k, r.get(k));
			}
		}
		a.with("mtel", a.get("tel"));
		for (Out x : mAddresses) {
			if (x.get("uid").equals(uid)) {
				x.with("isdefault", x == a ? "Y" : "N");
			}
		}
		return ok().with("retData", a);
	}

	private Object delAddress(Req r) {
		long uid = lng(r, "uid");
		Out a = address(uid, r.get("uaid"));
		failIf(a == null, "地址不存在");
		mAddresses.remove(a);
		if ("Y".equals(a.get("isdefault"))) {
			for (Out x : mAddresses) {
				if (x.get("uid").equals(uid)) {
					x.with("isdefault", "Y");
					break;
				}
			}
		}
		return ok();
	}

	private Out address(long uid, String uaid) {
		return mAddresses.stream().filter(a -> a.get("uid").equals(uid) && a.get("uaid").equals(uaid)).findFirst().orElse(null);
	}

	// ---------------------------------------------------------------- shared helpers

	private Out userOut(User u, boolean self) {
		long now = System.currentTimeMillis();
		Out o = new Out().with("uid", u.uid).with("uname", u.uname).with("url", nz(u.url)).with("usex", u.usex)
				.with("usummary", u.usummary).with("utype", utype(u)).with("fans", fans(u.uid)).with("rich", u.rich)
				.with("rich_week", weekSum(u.uid, "rich")).with("charm", u.charm).with("gold", u.gold).with("silver", u.silver)
				.with("lcontinuous", u.lcontinuous).with("coupon", u.coupon).with("constellat", u.constellat)
				.with("local", u.local).with("ulocal", u.local).with("experience", u.experience).with("game", u.game)
				.with("level", level(u.experience)).with("uregedittype", u.uregedittype).with("createdate", u.createdate)
				.with("updatedate", u.updatedate).with("all", u.all).with("birthday", u.birthday).with("area", u.area)
				.with("vip", u.vipUntil > now ? format(u.vipUntil) : "");
		if (self) {
			o.with("utel", u.utel).with("openid", u.openid).with("accesstoken", u.accesstoken);
		}
		return o;
	}

	private List<Out> worksOut(List<Work> works, long viewer) {
		List<Out> rows = new ArrayList<Out>();
		for (Work w : works) {
			User a = mUsers.get(w.uid);
			Out o = new Out().with("pgid", w.pgid).with("pgtype", w.pgtype).with("pgname", w.pgname)
					.with("pgsummary", w.pgsummary).with("pgje", w.pgje).with("pgxf", w.pgxf)
					.with("isbuy", viewer == w.uid || w.buyers.contains(viewer) ? "1" : "0").with("pgurl", w.pgurl)
					.with("uid", w.uid).with("picCount", (long) w.photos.size()).with("reqCount", count(w.pgid, "may"))
					.with("comCount", count(w.pgid, "com")).with("createdate", w.createdate);
			rows.add(withUser(o, a).with("uurl", nz(a.url)));
		}
		return rows;
	}

	/** Adds the user fields that DiscussListResultEntity, WorkEntity, GiftEntity and ServerMsgEntity carry. */
	private static Out withUser(Out o, User u) {
		return u == null ? o : o.with("uname", u.uname).with("url", nz(u.url)).with("usex", u.usex).with("usummary", u.usummary)
				.with("utype", utype(u));
	}

	private long viewer(Req r) {
		return r.get("uid").length() > 0 ? lng(r, "uid") : lng(r, "myuid");
	}

	static boolean isVip(User u) {
		return u.vipUntil > System.currentTimeMillis();
	}

	static String utype(User u) {
		return isVip(u) ? "vip" : "nor";
	}

	/** The level whose experience cap is not reached yet (UserAllInfoActivity.exp_max). */
	static int level(long exp) {
		for (int i = 0; i < EXP_MAX.length; i++) {
			if (exp < EXP_MAX[i]) {
				return i;
			}
		}
		return EXP_MAX.length - 1;
	}

	private void ledger(long uid, String kind, long amount) {
		if (amount > 0) {
			mLedger.add(new Object[] { uid, kind, amount, System.currentTimeMillis() });
		}
	}

	private long weekSum(long uid, String kind) {
		long since = System.currentTimeMillis() - WEEK;
		return mLedger.stream().filter(e -> (Long) e[0] == uid && kind.equals(e[1]) && (Long) e[3] >= since)
				.mapToLong(e -> (Long) e[2]).sum();
	}

	private User byTel(String utel) {
		return mUsers.values().stream().filter(u -> utel.length() > 0 && utel.equals(u.utel)).findFirst().orElse(null);
	}

	/** The user named by parameter key; a missing user ends the action with an error. */
	private User user(Req r, String key) {
		return user(r, key, "用户不存在");
	}

	private User user(Req r, String key, String missing) {
		User u = mUsers.get(lng(r, key));
		failIf(u == null, missing);
		return u;
	}

	private static Part file(Req r) {
		for (Part p : r.files) {
			if ("fileToUpload".equals(p.name)) {
				return p;
			}
		}
		return r.files.isEmpty() ? null : r.files.get(0);
	}

	/** Keeps the bytes under path plus an extension from their magic number; returns that path. */
	private String store(String path, byte[] data) {
		String type = imageType(data);
		String full = path + (type.endsWith("png") ? ".png" : type.endsWith("gif") ? ".gif" : ".jpg");
		mFiles.put(full, data);
		return full;
	}

	static String imageType(byte[] d) {
		if (d.length > 3 && (d[0] & 0xFF) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
			return "image/png";
		}
		if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
			return "image/gif";
		}
		return "image/jpeg";
	}

	static long lng(Req r, String key) {
		return parse(r.get(key));
	}

	static long parse(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static String nz(String s) {
		return s == null ? "" : s;
	}

	static String now() {
		return format(System.currentTimeMillis());
	}

	static String format(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	/** yyyy-MM-dd of today plus offset days. */
	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static Out ok() {
		return new Out().with("status", "success").with("message", "");
	}

	static Out info(String message) {
		return new Out().with("status", "info").with("message", message);
	}

	static Out err(String message) {
		return new Out().with("status", "error").with("message", message);
	}

	/** A w × h PNG of one RGB colour, written by hand (no AWT). */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			byte[] row = new byte[1 + 3 * w];
			for (int i = 1; i < row.length; i++) {
				row[i] = (byte) (rgb >> (8 * (2 - (i - 1) % 3)));
			}
			for (int y = 0; y < h; y++) {
				z.write(row);
			}
			z.close();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			chunk(out, "IHDR", new byte[] { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(AppServer.LATIN1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
