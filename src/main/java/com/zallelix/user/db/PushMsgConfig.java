/*
 * Stores a set of push-message fields as strings in the app-private SharedPreferences file named
 * by DB_NAME, with one key per field. Each getter returns the empty string when its key was never
 * set. Each setter writes its one key through its own editor and commits it synchronously, so the
 * value is on disk by the time the setter returns.
 */
package com.zallelix.user.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PushMsgConfig {
	private final String DB_NAME = "push_msg_config";
	/**
	 * The stored key is the literal "coversation", so changing this string would leave values
	 * saved under the old key unread.
	 */
	private static final String CONVERSATION = "coversation";
	private static final String TIME = "time";
	private static final String TYPE = "type";
	private static final String ID = "id";
	private static final String ORDERID = "orderid";
	private static final String SOUND_TIME = "sound_time";
	private static final String SOUND_URL = "sound_url";

	private SharedPreferences preferences;


	public PushMsgConfig(Context context) {
		super();
		// Every instance, whatever context opens it, reads and writes the same named file, so
		// separate instances see each other's commits.
		preferences = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
	}

	public String getMsg() {
		return preferences.getString(CONVERSATION, "");
	}

	public void setMsg(String coversation) {
		Editor sharedata = preferences.edit();
		sharedata.putString(CONVERSATION, coversation);
		// commit() blocks the calling thread until the write finishes, and its boolean result is
		// ignored here.
		sharedata.commit();
	}

	public String getTime() {
		return preferences.getString(TIME, "");
	}

	public void setTime(String time) {
		Editor sharedata = preferences.edit();
		sharedata.putString(TIME, time);
		sharedata.commit();
	}

	public String getType() {
		return preferences.getString(TYPE, "");
	}

	public void setType(String type) {
		Editor sharedata = preferences.edit();
		sharedata.putString(TYPE, type);
		sharedata.commit();
	}
	public String getID() {
		return preferences.getString(ID, "");
	}

	public void setID(String id) {
		Editor sharedata = preferences.edit();
		sharedata.putString(ID, id);
		sharedata.commit();
	}



	public String getOrderID() {
		return preferences.getString(ORDERID, "");
	}

	public void setOrderID(String id) {
		Editor sharedata = preferences.edit();
		sharedata.putString(ORDERID, id);
		sharedata.commit();
	}




	public String getSoundTime() {
		return preferences.getString(SOUND_TIME, "");
	}

	public void setSoundTime(String sound_time) {
		Editor sharedata = preferences.edit();
		sharedata.putString(SOUND_TIME, sound_time);
		sharedata.commit();
	}



	public String getSoundUrl() {
		return preferences.getString(SOUND_URL, "");
	}

	public void setSoundUrl(String sound_url) {
		Editor sharedata = preferences.edit();
		sharedata.putString(SOUND_URL, sound_url);
		sharedata.commit();
	}


}
