package com.zallelix.user.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.zallelix.user.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The time picker dialog: the pickers year, month and day hold a date (today and the next two
 * days, yyyy-MM-dd), an hour and a minute; OK hands the three texts to the Executable.
 */
public class ChooseDialogUtil {

	/**
	 * The layout must hold NumberPickers with the ids year, month and day and the views ok and
	 * cancel, or the lookups below fail.
	 */
	public static void showDialog(Context context, int layoutRes, final Executable executable) {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(layoutRes);
		Calendar c = Calendar.getInstance();
		String[] dates = new String[3];
		for (int i = 0; i < dates.length; i++) {
			// Today and the next two days. Adding to DAY_OF_MONTH rolls over into the next month
			// and year, so the last day of a month is followed by the 1st.
			dates[i] = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		final NumberPicker date = picker(dialog, R.id.year, dates);
		final NumberPicker hour = picker(dialog, R.id.month, numbers(24));
		final NumberPicker minute = picker(dialog, R.id.day, numbers(60));
		dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each picker's range is 0 to length - 1, so getValue indexes straight into its
				// displayed texts.
				executable.executeBirthday(date.getDisplayedValues()[date.getValue()],
						hour.getDisplayedValues()[hour.getValue()], minute.getDisplayedValues()[minute.getValue()]);
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private static NumberPicker picker(Dialog dialog, int id, String[] values) {
		NumberPicker picker = (NumberPicker) dialog.findViewById(id);
		picker.setMinValue(0);
		// The max is the last index, so values must not be empty.
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
		return picker;
	}

	/** "00" to count-1, two digits each. */
	private static String[] numbers(int count) {
		String[] values = new String[count];
		for (int i = 0; i < count; i++) {
			// For example, 7 becomes "07", so every hour and minute text has two digits.
			values[i] = String.format("%02d", i);
		}
		return values;
	}
}
