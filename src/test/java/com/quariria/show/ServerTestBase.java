package com.quariria.show;

import com.quariria.show.core.net.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import replacement.AppServer;

/**
 * Runs each test against its own replacement server on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	protected AppServer server;

	@Before
	public void startServer() throws Exception {
		server = AppServer.start(0);
		Config.setBaseUrl(server.baseUrl());
	}

	@After
	public void stopServer() {
		server.stop();
		Config.setBaseUrl(null);
	}

	/** Lets the main looper and the network run until the condition holds, for at most 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
