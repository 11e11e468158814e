package com.quariria.show;

import android.content.SharedPreferences;
import android.database.Cursor;

import com.quariria.show.core.cache.ImageDownloader;
import com.quariria.show.core.net.Config;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.dao.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import replacement.AppServer;

/**
 * Runs each test against its own replacement server on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected AppServer server;

	/**
	 * Each test starts as a fresh install: the app's singletons outlive the test, so their settings and
	 * local tables are emptied, and the image loader, whose pending deliveries Robolectric drops, is made anew.
	 */
	@Before
	public void freshInstall() {
		// The field is read by name, so renaming it in ConfigDao breaks this.
		SharedPreferences prefs = ReflectionHelpers.getField(ConfigDao.getInstance(), "mSharePref");
		prefs.edit().clear().commit();
		DBHelper db = DBHelper.getInstance();
		List<String> tables = new ArrayList<String>();
		// Skips SQLite's own tables and android_metadata. The '!' escape makes '_' literal, not a
		// one-character wildcard.
		Cursor c = db.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite!_%' ESCAPE '!' AND name != 'android_metadata'");
		// Names are collected and the cursor closed before any table is changed.
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		for (String table : tables) {
			// MSG_ tables are dropped outright; the others keep their schema and lose their rows.
			if (table.startsWith("MSG_")) {
				db.dropTable(table);
			} else {
				db.deleteTable(table);
			}
		}
		// The next getInstance builds a new loader.
		ReflectionHelpers.setStaticField(ImageDownloader.class, "sInstance", null);
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 gives each test a free port.
		server = AppServer.start(0);
		Config.setBaseUrl(server.baseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
		// The base URL is cleared after every test.
		Config.setBaseUrl(null);
	}

	/** Lets the main looper and the network run until the condition holds, for at most 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds, each idling the looper 50 ms and sleeping 50 ms, make about 10 s.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			// Checked right after idling, so callbacks just delivered count.
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
