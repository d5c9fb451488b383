package com.zallelix.user.utils;

/**
 * Receives the three values picked in ChooseDialogUtil's dialog.
 */
public interface Executable {
	void executeBirthday(String year, String month, String day);
}
