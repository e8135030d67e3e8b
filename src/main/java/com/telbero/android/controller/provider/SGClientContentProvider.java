/*
 * Holds one user-data string in a static field: insert and update set it from the userData value,
 * delete clears it, and query returns it as a one-row cursor. The URI, selection and arguments are
 * ignored, so every call acts on that single value, which getUserData also exposes to code in the
 * same process.
 */
package com.telbero.android.controller.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Keeps the one user-data string that a client stores; delete clears it.
 */
public class SGClientContentProvider extends ContentProvider {

	public static final String USER_DATA = "userData";

	private static volatile String userData;

	public static String getUserData() {
		return userData;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { USER_DATA });
		// The row holds null before any insert and after delete.
		cursor.addRow(new Object[] { userData });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		userData = values.getAsString(USER_DATA);
		return uri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		insert(uri, values);
		return 1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		userData = null;
		return 1;
	}
}
