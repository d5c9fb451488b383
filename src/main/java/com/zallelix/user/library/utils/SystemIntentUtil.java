package com.zallelix.user.library.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

public class SystemIntentUtil {

	/** Opens the dialer with tel filled in. */
	public static void gotoDailUI(Context context, String tel) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}

	/** Picks a contact; the result data is the contact's URI. */
	public static void gotoContactsList(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), requestCode);
	}
}
