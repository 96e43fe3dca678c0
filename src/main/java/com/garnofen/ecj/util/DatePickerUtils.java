/*
 * Opens the platform date picker, starting on today's date and optionally bounded by minimum and
 * maximum Calendars. It writes the chosen date into TextViews as yyyy-MM-dd and passes an unpadded
 * year-month-day string to a listener. showDatePicker fills one field and calls onRangeSelected.
 * showDateRangePicker fills a start field and an end field one year minus one day later, and calls
 * onDateSelected.
 */
package com.garnofen.ecj.util;

import android.app.DatePickerDialog;
import android.support.annotation.Nullable;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerUtils
{


	public interface DateSelectListener
	{
		void onDateSelected(String date);

		void onRangeSelected(String range);
	}

	/**
	 * listener must be non-null, because it is called on every selection without a check.
	 */
	public static void showDatePicker(final TextView textView, @Nullable final Calendar minDate, @Nullable Calendar maxDate,final DateSelectListener listener)
	{
		Calendar calendar = Calendar.getInstance();
		final int    year      = calendar.get(Calendar.YEAR);
		int    month     = calendar.get(Calendar.MONTH);
		int    day       = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dpd = new DatePickerDialog(textView.getContext(), new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int month,
					int dayOfMonth)
			{
				// Only the date fields change, so the time of day captured when the picker opened
				// is kept.
				calendar.set(year, month, dayOfMonth);
				long time = calendar.getTimeInMillis();
				Calendar tempCal = Calendar.getInstance();

				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
				tempCal.setTimeInMillis(time);


				Date date = tempCal.getTime();
				textView.setText(sf.format(date));
				// The picker's month is 0-based, hence +1. The listener gets unpadded parts: the
				// fifth of March gives "…-3-5", while the view shows "…-03-05".
				listener.onRangeSelected(year+"-"+(month+1)+"-"+dayOfMonth);
			}
		}, year, month, day);
		if(minDate!=null) {//可以选中的最小日期
			dpd.getDatePicker().setMinDate(minDate.getTimeInMillis());
		}
		if (maxDate != null) {//可以选中的最大日期
			dpd.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
		}

		dpd.show();
	}

	/**
	 * The end date is derived, not picked, so only one dialog is shown.
	 */
	public static void showDateRangePicker(final TextView startText, final TextView endText, @Nullable Calendar minDate, @Nullable Calendar maxDate, final DateSelectListener listener)
	{
		Calendar calendar = Calendar.getInstance();
		int    year      = calendar.get(Calendar.YEAR);
		int    month     = calendar.get(Calendar.MONTH);
		int    day       = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dpd = new DatePickerDialog(startText.getContext(), new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int month,
					int dayOfMonth)
			{
				calendar.set(year, month, dayOfMonth);

					long time = calendar.getTimeInMillis();
					Calendar tempCal = Calendar.getInstance();

					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
					tempCal.setTimeInMillis(time);

					Date date = tempCal.getTime();
					startText.setText(sf.format(date));

					// Adding one year and then subtracting one day gives a span of one year
					// inclusive. For example, a start on the first of March ends on the last day
					// of February in the following year, with Calendar handling leap years.
					tempCal.add(Calendar.YEAR,1);
					tempCal.add(Calendar.DATE,-1);
					Date endTime = tempCal.getTime();
					endText.setText(sf.format(endTime));
					listener.onDateSelected(year+"-"+(month+1)+"-"+dayOfMonth);
			}
		}, year, month, day);
		if(minDate!=null) {//可以选中的最小日期
			dpd.getDatePicker().setMinDate(minDate.getTimeInMillis());
		}
		if (maxDate != null) {//可以选中的最大日期
			dpd.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
		}

		dpd.show();
	}

}
