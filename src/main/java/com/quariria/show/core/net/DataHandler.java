/*
 * Turns upload and registration fields into multipart entities. Each text part is UTF-8 and a null
 * value becomes an empty part. A file part is added only when its path names an existing file.
 */
package com.quariria.show.core.net;

import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Builds the multipart bodies that UploadTask posts.
 */
public class DataHandler {

	/**
	 * Passed to every StringBody so text parts are sent as UTF-8 rather than the default charset.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Parts: uid, pgsummary, pgtype, charm, then one "fileToUpload" part per photo (the name repeats).
	 */
	public MultipartEntity getUploadEntity(long uid, String pgsummary, String pgtype, int charm, ArrayList<String> fileToUpload) {
		MultipartEntity multipartEntity = new MultipartEntity();
		// If encoding fails, the remaining text parts are skipped, but photo parts are still added
		// and the entity is returned.
		try {
			addString(multipartEntity, "uid", String.valueOf(uid));
			addString(multipartEntity, "pgsummary", pgsummary);
			addString(multipartEntity, "pgtype", pgtype);
			addString(multipartEntity, "charm", String.valueOf(charm));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// A null list yields an entity with only the four text parts; empty or missing paths are
		// skipped one by one in addFile.
		if (fileToUpload != null) {
			for (String path : fileToUpload) {
				addFile(multipartEntity, path);
			}
		}
		return multipartEntity;
	}

	/**
	 * Parts: uname, usex, upass, utel and phone (both the phone number), code, appkey, zone,
	 * uregedittype, and "fileToUpload" for the avatar when there is one.
	 */
	public MultipartEntity getRegisterParams(String uname, String usex, String upassMd5, String phone, String code, String appkey, String zone, String uregedittype, String fileToUpload) {
		MultipartEntity multipartEntity = new MultipartEntity();
		try {
			addString(multipartEntity, "uname", uname);
			addString(multipartEntity, "usex", usex);
			addString(multipartEntity, "upass", upassMd5);
			addString(multipartEntity, "utel", phone);
			addString(multipartEntity, "phone", phone);
			addString(multipartEntity, "code", code);
			addString(multipartEntity, "appkey", appkey);
			addString(multipartEntity, "zone", zone);
			addString(multipartEntity, "uregedittype", uregedittype);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// A null or empty avatar path adds no file part, so registration without an avatar still
		// posts the text parts.
		addFile(multipartEntity, fileToUpload);
		return multipartEntity;
	}

	private void addString(MultipartEntity entity, String name, String value) throws UnsupportedEncodingException {
		// A null value becomes an empty part rather than a missing one, so every field name is
		// always sent.
		entity.addPart(name, new StringBody(value == null ? "" : value, UTF8));
	}

	private void addFile(MultipartEntity entity, String path) {
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			// A path to a missing file is dropped without notice, and every file is labelled
			// image/png whatever its contents.
			if (file.exists()) {
				entity.addPart("fileToUpload", new FileBody(file, "image/png"));
			}
		}
	}
}
