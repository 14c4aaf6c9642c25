/*
 * Stores a uid and a code as strings in a private SharedPreferences file named by the caller,
 * using one Editor made in the constructor. Each setter commits at once, and each getter returns
 * "" when its key is unset.
 */
package com.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharePreferenceUtil {

	private SharedPreferences sp;
	private Editor editor;

	public SharePreferenceUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	public void setuid(String uid) {
		editor.putString("uid", uid);
		editor.commit();
	}
	public String getuid() {
		return sp.getString("uid", "");
	}
	public void setcode(String code) {
		editor.putString("code", code);
		editor.commit();
	}
	public String getcode() {
		return sp.getString("code", "");
	}
}
