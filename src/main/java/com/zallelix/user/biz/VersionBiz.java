/*
 * Asks the server for the newest app version, sending type android and expecting a
 * VersionResponse; nothing is returned here.
 */
package com.zallelix.user.biz;

import android.content.Context;

import com.zallelix.user.model.VersionResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VersionBiz extends BizBase {

	public VersionBiz(Context context) {
		super(context);
	}
	
	public void getNewestVersion() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("type", "android"));
		doPost("/app/user/checkVersion", VersionResponse.class, list);
	}

}
