package com.quariria.show.api.notice;

import android.content.Context;
import android.content.SharedPreferences;

import com.quariria.show.MainApp;

/**
 * Unread flags of the notice centre, kept in local preferences: "isp" my comments, "ish" replies,
 * "isq" ask-more, "iss" gifts.
 */
public class NoticeManager {

	private static final String PREFS_NAME = "notice_flags";

	private static NoticeManager instance;

	private SharedPreferences mPrefs;

	public static NoticeManager getInstance() {
		if (instance == null) {
			synchronized (NoticeManager.class) {
				if (instance == null) {
					instance = new NoticeManager();
				}
			}
		}
		return instance;
	}

	private NoticeManager() {
		// Uses the application context, so the singleton holds no Activity.
		mPrefs = MainApp.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void clearFlag(String flag) {
		// Clearing writes false instead of removing the key; apply() saves without blocking.
		mPrefs.edit().putBoolean(flag, false).apply();
	}
}
