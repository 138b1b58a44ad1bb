package com.evsato.sdk.server20.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class SessionPrefs {

	/**
	 * Every value here lives in the private "prefEvsaTo" file. Returns an empty set when no cookies
	 * have been saved. Per SharedPreferences rules, copy the returned set before modifying it.
	 */
	public static Set<String> getCookies(Context context) {
		SharedPreferences sp = context.
				getSharedPreferences("prefEvsaTo",
						Context.MODE_PRIVATE);
		return sp.getStringSet("cookie", new HashSet<String>());
	}

	public static void saveHead(Context context,
	                            String head) {
		SharedPreferences sp = context.
				getSharedPreferences("prefEvsaTo",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("head", head);
		ed.apply();
		ed.commit();
	}

	public static void saveCookies(Context context,
	                               HashSet<String> cookies) {
		SharedPreferences sp = context.
				getSharedPreferences("prefEvsaTo",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putStringSet("cookie", cookies);
		ed.apply();
		ed.commit();
	}
}
