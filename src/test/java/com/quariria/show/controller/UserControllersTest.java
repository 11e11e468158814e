/*
 * Exercises the app's user, black-list, gift, exchange, address, works, profile, album and
 * photo-picking controllers end to end, each test registering its own users by phone number so
 * that tests do not share accounts. Requests go through the helpers inherited from
 * ControllerTestBase: ok returns the parsed entity of a request that succeeds, and status gives
 * the reply's status, which the tests compare with "error" to check that a request is refused.
 * Within a test the steps build on one another, so their order matters: a later request relies on
 * the follows, blocks, addresses or uploads made before it.
 */
package com.quariria.show.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.quariria.show.controller.login.LoginController;
import com.quariria.show.controller.msg.MsgController;
import com.quariria.show.controller.shop.AddressController;
import com.quariria.show.controller.shop.ExchangeController;
import com.quariria.show.controller.user.BlackController;
import com.quariria.show.controller.user.GiftController;
import com.quariria.show.controller.user.UserController;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.RetDataEntity;
import com.quariria.show.entity.RetRowsEntity;
import com.quariria.show.entity.address.AddressEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.entity.login.User;
import com.quariria.show.entity.shop.ExchangeEntity;
import com.quariria.show.entity.userpage.SetBlackEntity;
import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.ui.entity.AlbumBucketEntity;
import com.quariria.show.ui.entity.AlbumPhotoEntity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.stream.Collectors;

/** The controllers the user, shop and upload screens rest on. */
public class UserControllersTest extends ControllerTestBase {

	/**
	 * The singleton instance, so the works cache written through insert and update in one test
	 * lives in the same controller the other tests use.
	 */
	private final UserController users = UserController.getInstance();

	@Test
	public void followThenListAndBlockThenList() throws Exception {
		User b = register("乙", "13900000001");
		User a = register("甲", "13900000002");
		ok(cb -> users.setFollows(a.uid, b.uid, cb));
		// Following the same user a second time is refused, so duplicate follows never reach the
		// lists below.
		assertEquals("error", status(cb -> users.setFollows(a.uid, b.uid, cb)));
		// getfollowyou of a lists the users a follows, getfollowme of b lists b's followers; both
		// take the uid as a String, unlike setFollows.
		assertEquals(b.uid, userRows(cb -> users.getfollowyou(String.valueOf(a.uid), cb)).get(0).uid);
		assertEquals(a.uid, userRows(cb -> users.getfollowme(String.valueOf(b.uid), cb)).get(0).uid);
		assertEquals(1, profile(b.uid).fans);
		// The friend list holds only mutual follows, so it stays empty until b follows a back on
		// the next lines.
		assertTrue(userRows(cb -> users.getFriendlist(a.uid, cb)).isEmpty());
		ok(cb -> users.setFollows(b.uid, a.uid, cb));
		assertEquals(b.uid, userRows(cb -> users.getFriendlist(a.uid, cb)).get(0).uid);
		ok(cb -> users.setUnFollows(a.uid, b.uid, cb));
		assertTrue(userRows(cb -> users.getfollowyou(String.valueOf(a.uid), cb)).isEmpty());

		BlackController black = BlackController.getInstance();
		// The block answer echoes the blocked user as uidto.
		assertEquals(b.uid, this.<CommResEntity<SetBlackEntity>>ok(cb -> black.setBlack(a.uid, b.uid, cb)).retData.uidto);
		assertEquals(b.uid, userRows(cb -> black.getBlackYou(a.uid, cb)).get(0).uid);
		// Blocking b also removes b from a's followers, which is why this list is empty though b
		// followed a earlier.
		assertTrue(userRows(cb -> users.getfollowme(String.valueOf(a.uid), cb)).isEmpty());
		// The session switches to b here because the next two refused requests are made as b.
		logIn(b);
		assertEquals("error", status(cb -> users.setFollows(b.uid, a.uid, cb)));
		assertEquals("error", status(cb -> MsgController.getInstance().reqSendMsg(String.valueOf(a.uid), "在吗", "1", 0, cb)));
		// After unblocking, the black list is empty and the last line shows b may follow a again.
		ok(cb -> black.unBlack(a.uid, b.uid, cb));
		assertTrue(userRows(cb -> black.getBlackYou(a.uid, cb)).isEmpty());
		ok(cb -> users.setFollows(b.uid, a.uid, cb));
	}

	@Test
	public void giftCharmBuysGoodsSentToTheDefaultAddress() throws Exception {
		User fan = register("粉丝", "13900000003");
		// Called after the fan registers and before the star does; the gold pays for the 5-gold
		// gift sent below.
		addGold(50000);
		User star = register("明星", "13900000004");
		ok(cb -> GiftController.getInstance().sendGaveGift(String.valueOf(fan.uid), star.uid, "GNO01505010808080009", "gold", "5", cb));
		ExchangeController exchange = new ExchangeController();
		// Exchanging 5000 charm spends the star's whole charm: the first row is the charm balance,
		// now 0, and the second row holds 5000.
		RetRowsEntity<ExchangeEntity> coupons = ok(cb -> exchange.reqExchangeCoupon("5000", cb));
		assertEquals("charm", coupons.rows.get(0).pkey);
		assertEquals(0, coupons.rows.get(0).pvalue);
		assertEquals(5000, coupons.rows.get(1).pvalue);
		// With the charm at 0, even an exchange of 1 is refused.
		assertEquals("error", status(cb -> exchange.reqExchangeCoupon("1", cb)));
		String figure = "PNO01505010808080001";
		// A goods exchange with an empty address id is refused; the same figure succeeds at the
		// end once a real address id is given.
		assertEquals("error", status(cb -> exchange.reqExchangeEntity(figure, "", cb)));

		AddressController addresses = new AddressController();
		assertFalse(addresses.getProvinceList().get(0).getCity().isEmpty());
		ok(cb -> addresses.reqCreateAddress("明星", "13900000004", "100000", "北京", "北京", "", "一号", cb));
		ok(cb -> addresses.reqCreateAddress("明星", "13900000004", "200000", "上海", "上海", "", "二号", cb));
		ArrayList<AddressEntity> rows = addresses(addresses);
		// The first address created becomes the default (Y) and the second does not (N).
		assertEquals(Arrays.asList("Y", "N"), Arrays.asList(rows.get(0).isdefault, rows.get(1).isdefault));
		AddressEntity first = rows.get(0), second = rows.get(1);
		// Resubmitting the second address with its own fields makes it the default; the answer
		// carries Y and the listing below shows the flags swapped to N, Y.
		RetDataEntity<AddressEntity> updated = ok(cb -> addresses.reqUpdateAddress(second.contact, second.tel, second.postcode,
				second.province, second.city, "", second.address, second.uaid, cb));
		assertEquals("Y", updated.retData.isdefault);
		rows = addresses(addresses);
		assertEquals(Arrays.asList("N", "Y"), Arrays.asList(rows.get(0).isdefault, rows.get(1).isdefault));
		// Deleting the first address leaves only the second, whose uaid then receives the goods.
		ok(cb -> addresses.reqDelAddress(first.uaid, cb));
		AddressEntity left = addresses(addresses).get(0);
		assertEquals(second.uaid, left.uaid);

		RetDataEntity<ExchangeEntity> bought = ok(cb -> exchange.reqExchangeEntity(figure, left.uaid, cb));
		assertEquals(0, bought.retData.pvalue);
	}

	@Test
	public void worksListDeleteAndTheLocalCache() throws Exception {
		User other = register("路人", "13900000008");
		User me = register("作者", "13900000009");
		// Both groups are uploaded by me, the user registered last; "gam" and 0 are passed through
		// unchanged.
		ok(cb -> new UploadController().uploadPhotoList("第一组", "gam", 0, list(png("a")), cb));
		ok(cb -> new UploadController().uploadPhotoList("第二组", "gam", 0, list(png("b")), cb));
		ArrayList<WorkEntity> rows = this.<CommResEntity<WorkEntity>>ok(cb -> users.getWorksList(me.uid, cb)).rows;
		// The works list is newest first, so the later group 第二组 is at index 0 and 第一组 at index 1.
		assertEquals("第二组", rows.get(0).pgsummary);
		assertEquals(2, rows.size());

		// an upload that failed stays in the cache when the list is refreshed, as MyWorksFragment does
		WorkEntity failed = new WorkEntity();
		failed.uid = me.uid;
		failed.createdate = "2000-01-01 00:00:00";
		failed.publishStatus = WorkEntity.PublishStatus.PUBLISHING;
		// insert returns the new row's id, which update and delete(id) use afterwards.
		failed.id = users.insert(failed);
		failed.publishStatus = WorkEntity.PublishStatus.FAILED;
		users.update(failed);
		// Running delete then insert twice mimics two list refreshes: the cache keeps the failed
		// upload and does not duplicate the two server rows, giving 2 + 1 = 3 entries.
		users.delete();
		users.insert(rows);
		users.delete();
		users.insert(rows);
		ArrayList<WorkEntity> cached = users.getAll();
		assertEquals(3, cached.size());
		assertEquals(2, cached.get(2).publishStatus);
		// delete by id reports true when the row existed, removing the failed upload again.
		assertTrue(users.delete(failed.id));

		// Index 1 is the older group 第一组, as the list is newest first.
		String first = rows.get(1).pgid;
		// Only the owner may delete a work; another user's request is refused and the list still
		// has both groups until the owner deletes.
		assertEquals("error", status(cb -> users.deleteWorks(other.uid, first, cb)));
		ok(cb -> users.deleteWorks(me.uid, first, cb));
		rows = this.<CommResEntity<WorkEntity>>ok(cb -> users.getWorksList(me.uid, cb)).rows;
		assertEquals(1, rows.size());
		assertEquals("第二组", rows.get(0).pgsummary);
	}

	@Test
	public void profileNamePasswordAndAvatarChange() throws Exception {
		User me = register("旧名", "13900000010");
		// updateProp changes one profile field named by its key, here uname.
		ok(cb -> users.updateProp(me.uid, "uname", "新名", cb));
		assertEquals("新名", profile(me.uid).uname);

		// A wrong old password is refused; the new password is then proven by logging in with it.
		assertEquals("error", status(cb -> users.updatePw(me.uid, "not it", "newpass", cb)));
		ok(cb -> users.updatePw(me.uid, PASSWORD, "newpass", cb));
		ok(cb -> new LoginController().reqLogin("13900000010", "newpass", cb));

		String avatar = png("new-avatar");
		// A new avatar file produces a new url, which the profile then reports.
		RegisterEntity changed = ok(cb -> users.reqChangeAvterRegister(me.uid, avatar, cb));
		assertNotEquals(me.url, changed.retData.url);
		assertEquals(changed.retData.url, profile(me.uid).url);
	}

	@Test
	public void albumBucketsAndPickedPhotoPaths() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Uri cat1 = photo(context, "cat1.png", "Cats");
		photo(context, "cat2.png", "Cats");
		photo(context, "dog.png", "Dogs");
		ArrayList<AlbumBucketEntity> buckets = AlbumController.getInstance().getBucketList();
		// Buckets are keyed by the BUCKET_ID that photo() stores, so Cats counts 2 and Dogs 1; a
		// set is compared because the bucket order is not checked.
		assertEquals(new HashSet<String>(Arrays.asList("Cats 2", "Dogs 1")),
				buckets.stream().map(b -> b.bucketId + " " + b.count).collect(Collectors.toSet()));
		ArrayList<AlbumPhotoEntity> cats = AlbumController.getInstance().getLocPhotoList("Cats");
		assertEquals(2, cats.size());
		// The photo whose id matches the content Uri's id gives the path the album listing reports
		// for cat1.
		String path = cats.stream().filter(p -> p.id == ContentUris.parseId(cat1)).findFirst().get().path;

		TakePhotoController photos = new TakePhotoController();
		// A content Uri resolves to the same file path the album listing gives, and that file
		// holds the bytes copied in by photo().
		String picked = photos.getFilePathFromUri(cat1, context);
		assertEquals(path, picked);
		assertArrayEquals(Files.readAllBytes(new File(png("cat1")).toPath()), Files.readAllBytes(new File(picked).toPath()));
		String taken = png("taken");
		// A file Uri comes back as its own path.
		assertEquals(taken, photos.getFilePathFromUri(Uri.fromFile(new File(taken)), context));
	}

	private static ArrayList<User> userRows(Call call) throws Exception {
		// Narrows ok to a CommResEntity of users and returns its rows.
		return ControllerTestBase.<CommResEntity<User>>ok(call).rows;
	}

	private static ArrayList<AddressEntity> addresses(AddressController addresses) throws Exception {
		// Fetches the current address list; the tests call it again after each change to see the
		// new default flags.
		return ControllerTestBase.<RetRowsEntity<AddressEntity>>ok(cb -> addresses.reqGetAddress(cb)).rows;
	}

	/** A PNG in the device's gallery, through MediaStore's provider. */
	private static Uri photo(Context context, String name, String bucket) throws Exception {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		// Puts the file under Pictures/<bucket>/ and stores the bucket name itself as BUCKET_ID,
		// which the bucket assertions compare with.
		v.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + bucket + "/");
		v.put(MediaStore.Images.Media.BUCKET_ID, bucket);
		Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		// The provider assigns the file path, read back from the DATA column so the PNG can be
		// written there.
		try (Cursor c = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			File file = new File(c.getString(0));
			// The folders are created first because Files.copy fails when the target's parent is
			// absent; it also fails if the target exists, so each name is used once.
			file.getParentFile().mkdirs();
			// The source is png of the name without ".png", e.g. "cat1.png" copies png("cat1"),
			// the file whose bytes the album test compares.
			Files.copy(new File(png(name.replace(".png", ""))).toPath(), file.toPath());
		}
		return uri;
	}
}
