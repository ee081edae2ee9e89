// Stand-in for the datetimepicker library's DatePickerDialog: a DialogFragment showing the framework date picker.
package com.android.datetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment
{
	public interface OnDateSetListener
	{
		void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
	}

	// Lost on a recreate: the picker then just closes.
	private OnDateSetListener listener;

	public DatePickerDialog()
	{
	}

	public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int month, int day)
	{
		DatePickerDialog d = new DatePickerDialog();
		d.listener = listener;
		Bundle args = new Bundle();
		args.putInt("year", year);
		args.putInt("month", month);
		args.putInt("day", day);
		d.setArguments(args);
		return d;
	}

	public void setMinDate(Calendar c)
	{
		getArguments().putLong("min", c.getTimeInMillis());
	}

	public void setMaxDate(Calendar c)
	{
		getArguments().putLong("max", c.getTimeInMillis());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle a = getArguments();
		android.app.DatePickerDialog d = new android.app.DatePickerDialog(getActivity(),
				new android.app.DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day)
					{
						if (listener != null)
							listener.onDateSet(DatePickerDialog.this, year, month, day);
					}
				}, a.getInt("year"), a.getInt("month"), a.getInt("day"));
		if (a.containsKey("min"))
			d.getDatePicker().setMinDate(a.getLong("min"));
		if (a.containsKey("max"))
			d.getDatePicker().setMaxDate(a.getLong("max"));
		return d;
	}
}
