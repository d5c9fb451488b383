package com.zallelix.user.utils;

/**
 * Receives the three values picked in ChooseDialogUtil's dialog.
 */
public interface Executable {
	/**
	 * ChooseDialogUtil passes the date as yyyy-MM-dd, the hour as 00-23 and the minute as 00-59.
	 */
	void executeBirthday(String date, String hour, String minute);
}
