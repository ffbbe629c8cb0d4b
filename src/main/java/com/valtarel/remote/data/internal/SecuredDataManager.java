package com.valtarel.remote.data.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtarel.remote.utils.CryptoUtils;

/**
 * Stores a salted hash of the user's PIN inside SharedPreferences.
 */
public class SecuredDataManager {

	private final Context context;

	public SecuredDataManager(Context context) {
		this.context = context;
	}

	/**
	 * Counts as active if either key is present, even when the other one is missing.
	 */
	public boolean isPinActive() {
		SharedPreferences settings = context.getSharedPreferences(
				"PIN_PREFERENCES", Context.MODE_PRIVATE);

		return settings != null
				&& (settings.contains("KEY_SALT") || settings.contains("KEY_SALTED_PASSWORD"));
	}

	public boolean checkPinEqualToSaved(String plaintext) {
		boolean checksOut = false;

		SharedPreferences settings = context.getSharedPreferences(
				"PIN_PREFERENCES", Context.MODE_PRIVATE);

		// -1 marks a missing salt, so a stored salt of exactly -1 would make every check fail.
		Integer salt = settings.getInt("KEY_SALT", -1);
		String savedSaltedPassword = settings.getString(
				"KEY_SALTED_PASSWORD", null);

		// With either value missing the result is false, whatever the input.
		if (salt != -1 && savedSaltedPassword != null) {
			// Hash the password with the salt
			String saltedPassword = CryptoUtils.computeSaltedHash(salt,
					plaintext);

			// Compare what came from the user with our saved data
			if (saltedPassword.equals(savedSaltedPassword)) {
				checksOut = true;
			}
		}

		return checksOut;
	}

	public void secureAndSavePin(String plaintext) {
		// Get a random salt and hash the password with it.
		Integer salt = CryptoUtils.createRandomSalt();
		String saltedPassword = CryptoUtils.computeSaltedHash(salt, plaintext);

		// Save the data inside the preferences.
		SharedPreferences settings = context.getSharedPreferences(
				"PIN_PREFERENCES", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("KEY_SALT", salt);
		editor.putString("KEY_SALTED_PASSWORD", saltedPassword);
		// commit() writes synchronously, so a check made right after this call sees the new PIN.
		editor.commit();
	}

	public void removePin() {
		SharedPreferences settings = context.getSharedPreferences(
				"PIN_PREFERENCES", Context.MODE_PRIVATE);

		// Removes both keys together so isPinActive no longer reports a half-stored PIN.
		if (settings != null
				&& (settings.contains("KEY_SALT") || settings.contains("KEY_SALTED_PASSWORD"))) {
			SharedPreferences.Editor editor = settings.edit();
			editor.remove("KEY_SALT");
			editor.remove("KEY_SALTED_PASSWORD");
			editor.commit();
		}
	}

}
