/*
 * Formats the current local time as year-month-day hour:minute:second, zero-padding every field
 * after the year to two digits; the logger stamps each file line with it.
 */
package com.garbelix.flash.cache;

import java.util.Calendar;
import java.util.Locale;

public abstract class Timestamps {
	private static String dateSeparator = "-";
	private static String dateTimeSeparator = " ";
	private static String timeSeparator = ":";

	public static String now() {
		final Calendar c = Calendar.getInstance(Locale.CHINA);
		final int year = c.get(Calendar.YEAR);
		// Calendar months start at zero, so one is added.
		final int month = c.get(Calendar.MONTH) + 1;
		final int day = c.get(Calendar.DAY_OF_MONTH);
		final int hour = c.get(Calendar.HOUR_OF_DAY);
		final int minute = c.get(Calendar.MINUTE);
		final int second = c.get(Calendar.SECOND);
		String monthString = String.valueOf(month), dayString = String.valueOf(day);
		String hourString = String.valueOf(hour), minuteString = String.valueOf(minute);
		String secondString = String.valueOf(second);
		// Padding values below 10 keeps a fixed width, e.g. minute 5 becomes "05".
		if (month <= 9) {
			monthString = "0" + monthString;
		}
		if (day <= 9) {
			dayString = "0" + dayString;
		}
		if (hour <= 9) {
			hourString = "0" + hourString;
		}
		if (minute <= 9) {
			minuteString = "0" + minuteString;
		}
		if (second <= 9) {
			secondString = "0" + secondString;
		}

		StringBuffer timestampBuffer = new StringBuffer();
		timestampBuffer.append(year).append(dateSeparator).append(monthString)
				.append(dateSeparator).append(dayString).append(
						dateTimeSeparator).append(hourString).append(
						timeSeparator).append(minuteString).append(
						timeSeparator).append(secondString);

		return timestampBuffer.toString();
	}
}
