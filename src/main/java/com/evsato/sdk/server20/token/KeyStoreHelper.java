/*
 * Selects one of two schemes for encrypting stored strings and routes every encrypt and decrypt
 * call to it: GcmCipher, or an AES key wrapped by an RSA key pair in KeyStoreHelperRSA. createKeys
 * must run first, because it sets the shared static helperKind and prepares the key material. The
 * chosen scheme is recorded in private preferences, so later launches keep the same one.
 */
package com.evsato.sdk.server20.token;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;

/**
 * 키스토어 도우미
 */
public class KeyStoreHelper {

	/**
	 * Null until createKeys runs; while it is null, encrypt and decrypt both take the RSA branch.
	 */
	private static HelperKind helperKind;
	static final String keyAlias = "theEvsaTo.com";

	private enum HelperKind {
		RSA, GCM
	}

	private static void resolveHelperKind(Context context) {

		SharedPreferences preferences = context.getSharedPreferences("thekeyweKeyApi", Context.MODE_PRIVATE);
		String storedWrappedKey = preferences.getString("thekeyweKeyApi", null);
		String storedType = preferences.getString("helperKindType", null);

		boolean hasStoredType = storedType != null;
		// No wrapped key and no recorded type means nothing was encrypted yet. In that case the OS
		// level decides: GCM from API 23, RSA below it.
		boolean firstInstall = storedWrappedKey == null && storedType == null; // 첫 설치 인경우.
		if (firstInstall) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				helperKind = HelperKind.GCM;
			} else {
				helperKind = HelperKind.RSA;
			}
		} else if (hasStoredType) {
			if (storedType.equals("GCM")) {
				helperKind = HelperKind.GCM;
			} else if (storedType.equals("RSA")) {
				helperKind = HelperKind.RSA;
			}
		} else {
			// 타입 정보 없이 키만 있는 경우 RSA 로 처리
			helperKind = HelperKind.RSA;
		}

		// 이렇게 타입 정보를 기록한다.
		SharedPreferences.Editor editor = preferences.edit();
		// Written on every call, so a wrapped key found without a recorded type is pinned to RSA
		// from then on.
		editor.putString("helperKindType", helperKind.toString());
		editor.apply();
		editor.commit();
	}

	static String encrypt(Context context, String clearText) {
		try {
			if (helperKind == HelperKind.GCM) {
				return GcmCipher.encrypt(clearText);
			} else {
				return KeyStoreHelperRSA.aesEncrypt(context, keyAlias, clearText);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return clearText;
		}
	}

	static String decrypt(Context context, String encryptedText) {
		try {
			if (helperKind == HelperKind.GCM) {
				return GcmCipher.decrypt(encryptedText);
			} else {
				return KeyStoreHelperRSA.aesDecrypt(context, keyAlias, encryptedText);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return encryptedText;
		}
	}

	/**
	 * Passing null to putString removes an entry, so the next createKeys sees a first install and
	 * may pick a different scheme.
	 */
	public static void clear(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("thekeyweKeyApi", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("thekeyweKeyApi", null);
		editor.putString("helperKindType", null);
		editor.putString("fixedIv", null);
		editor.apply();
		editor.commit();
	}

	public static void createKeys(Context context) throws KeyStoreException, IOException, CertificateException, NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {

		resolveHelperKind(context);

		if (helperKind == HelperKind.GCM) {
			GcmCipher.init(context);
		} else if (helperKind == HelperKind.RSA) {
			KeyStoreHelperRSA.ensureKeyPair(context, keyAlias);
		}
	}

}
