/*
 * Inflates a layout holding day, month and year NumberPickers, and keeps the selected date in
 * three fields, with the month 0-based as in Calendar and shown as 1..12. A month or year change
 * first clamps the day to the new month's length, then notifies the listener, then resizes the day
 * picker. The pickers are ordered by scanning the locale's date pattern. Instance state saves only
 * the three fields, and restoring rebuilds the pickers from them.
 */
package com.fenvolin.weishop.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fenvolin.weishop.ui.res.StyleAttrs;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A view for selecting a year, month and day with number pickers.
 */
public class DatePicker extends FrameLayout {

	/**
	 * Write and read order must match: year, month, day.
	 */
	private static class SavedState extends View.BaseSavedState {
        private final int day;
        private final int month;
        private final int year;
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public int getDay() {
            return day;
        }

        public int getMonth() {
            return month;
        }

        public int getYear() {
            return year;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            parcel.writeInt(year);
            parcel.writeInt(month);
            parcel.writeInt(day);
        }

        private SavedState(Parcel parcel) {
            super(parcel);
            year = parcel.readInt();
            month = parcel.readInt();
            day = parcel.readInt();
        }

        private SavedState(Parcelable superState, int year, int month, int day) {
            super(superState);
            this.year = year;
            this.month = month;
            this.day = day;
        }
    }

	/**
     * The callback used to indicate the user changed the date.
     */
    public interface OnDateChangedListener
    {

        /**
         * Called upon a date change.
         *
         * @param view The view associated with this listener.
         * @param year The year that was set.
         * @param monthOfYear The month that was set (0-11) for compatibility
         *  with {@link java.util.Calendar}.
         * @param dayOfMonth The day of the month that was set.
         */
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

	/**
	 * Month is 0..11; the month picker shows this value plus one.
	 */
	private int day;
	private final NumberPicker dayPicker;
	private OnDateChangedListener listener;
	private final NumberPicker monthPicker;
	private int month;
	private int year;
	private final NumberPicker yearPicker;

	public DatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

	public DatePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService("layout_inflater");
		layoutinflater.inflate(StyleAttrs.Layouts.datePicker, this, true);
		NumberPicker.OnValueChangeListener onvaluechangelistener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                // The day picker's range is already the month's length, so no clamping is needed
                // here.
                day = newValue;
                notifyDateChanged();
            }
        };
        dayPicker = (NumberPicker)findViewById(StyleAttrs.Ids.dayPicker);
        dayPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
        dayPicker.setUpdateInterval(100L);
        dayPicker.setOnValueChangeListener(onvaluechangelistener);
        onvaluechangelistener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                // The picker shows 1..12 while the field and the listener use Calendar's 0..11.
                month = newValue - 1;
                // Clamps before notifying so the listener never gets a day past the month's end.
                // Example: Jan 31 2023 moved to February sets day 28, reports (2023, 1, 28), then
                // the day picker becomes 1..28.
                clampDay();
                notifyDateChanged();
                // Runs after clampDay so setCurrent gets a day inside the new range.
                updateDayRange();
            }
        };
        monthPicker = (NumberPicker)findViewById(StyleAttrs.Ids.monthPicker);
        monthPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
        String months[] = (new DateFormatSymbols()).getShortMonths();
        // locales whose short month names are numeric get plain 1..12 labels
        if(months[0].startsWith("1"))
        {
            for(int i = 0; i < months.length; i++){
                months[i] = String.valueOf(i+1);
            }
        }
        monthPicker.setDisplayedRange(1, 12, months);
        monthPicker.setUpdateInterval(200L);
        monthPicker.setOnValueChangeListener(onvaluechangelistener);
        onvaluechangelistener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                year = newValue;
                // Changing the year can shorten February, e.g. Feb 29 2024 moved to 2023 becomes
                // Feb 28.
                clampDay();
                notifyDateChanged();
                updateDayRange();
            }
        };
        yearPicker = (NumberPicker)findViewById(StyleAttrs.Ids.yearPicker);
        yearPicker.setUpdateInterval(100L);
        yearPicker.setOnValueChangeListener(onvaluechangelistener);
        TypedArray array = context.obtainStyledAttributes(attrs, StyleAttrs.StyleableIds.datePicker);
        // The year range comes from the view's attributes, defaulting to 1900..2100.
        yearPicker.setRange(array.getInt(StyleAttrs.StyleableIds.datePickerStartYear, 1900), array.getInt(StyleAttrs.StyleableIds.datePickerEndYear, 2100));
        array.recycle();
        Calendar calendar = Calendar.getInstance();
        // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH, so the picker starts on
        // today with no listener.
        init(calendar.get(1), calendar.get(2), calendar.get(5), null);
        layoutPickers(months);
        // A view disabled from its attributes passes that state on to the three pickers, which
        // setEnabled does.
        if(!isEnabled())
            setEnabled(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		dayPicker.setEnabled(enabled);
		monthPicker.setEnabled(enabled);
		yearPicker.setEnabled(enabled);
	}

	/**
	 * Locales with numeric short month names use the short date format, the others the medium one.
	 */
	private void layoutPickers(String[] months) {
		DateFormat dateformat;
		if (months[0].startsWith("1")) {
			dateformat = android.text.format.DateFormat.getDateFormat(getContext());
		} else {
			dateformat = android.text.format.DateFormat.getMediumDateFormat(getContext());
		}
		String pattern;
		if (dateformat instanceof SimpleDateFormat) {
			SimpleDateFormat simpledateformat = (SimpleDateFormat)dateformat;
			pattern = simpledateformat.toPattern();
		} else
			pattern = new String(android.text.format.DateFormat.getDateFormatOrder(getContext()));
		LinearLayout linearlayout = (LinearLayout) findViewById(StyleAttrs.Ids.pickerContainer);
		// The container is cleared so the pickers can be added back in pattern order.
		linearlayout.removeAllViews();
		boolean yearAdded = false;
		boolean monthAdded = false;
		boolean dayAdded = false;
		boolean inQuote = false;
		int i = 0;
		do {
			if (i >= pattern.length())
				break;
			char ch = pattern.charAt(i);
			// Text inside quotes is literal; a doubled quote toggles twice and leaves the state
			// unchanged.
			if (ch == '\'')
				inQuote ^= true;
			if (!inQuote) {
				// Only the first d, M or L, and y count. For example "MMM d, y" gives month, day,
				// year.
				if (ch == 'd' && !dayAdded) {
					linearlayout.addView(dayPicker);
					dayAdded = true;
				} else if ((ch == 'M' || ch == 'L') && !monthAdded) {
					linearlayout.addView(monthPicker);
					monthAdded = true;
				} else if (ch == 'y' && !yearAdded) {
					linearlayout.addView(yearPicker);
					yearAdded = true;
				}
			}
			i++;
		} while (true);
		// Any picker the pattern did not place is appended in month, day, year order.
		if (!monthAdded)
			linearlayout.addView(monthPicker);
		if (!dayAdded)
			linearlayout.addView(dayPicker);
		if (!yearAdded)
			linearlayout.addView(yearPicker);
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> sparsearray) {
		// Only this view's own state is restored, not the pickers' state; onRestoreInstanceState
		// then refreshes the pickers from the fields.
		dispatchThawSelfOnly(sparsearray);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable parcelable = super.onSaveInstanceState();
		return new SavedState(parcelable, year, month, day);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable parcelable) {
		// The cast expects the SavedState built by onSaveInstanceState; any other Parcelable
		// throws ClassCastException.
		SavedState savedstate = (SavedState) parcelable;
		super.onRestoreInstanceState(savedstate.getSuperState());
		// The fields are restored here and the pickers are refreshed to show them.
		year = savedstate.getYear();
		month = savedstate.getMonth();
		day = savedstate.getDay();
		updateSpinners();
	}

	/**
	 * Sets the fields as given, with no clamping and no notification; passing null removes the
	 * listener.
	 */
	public void init(int year, int month, int day, OnDateChangedListener ondatechangedlistener) {
		this.year = year;
		this.month = month;
		this.day = day;
		listener = ondatechangedlistener;
		updateSpinners();
	}

	private void updateSpinners() {
		// The day range is set first so the day picker's bounds match the current year and month.
		updateDayRange();
		yearPicker.setCurrent(year);
		monthPicker.setCurrent(month + 1);
	}

	private void updateDayRange() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);
		// Example: year 2024, month 1, day 10 gives 29, so the day range is 1..29.
		int i = calendar.getActualMaximum(5);
		dayPicker.setRange(1, i);
		dayPicker.setCurrent(day);
	}

	private void clampDay() {
		Calendar calendar = Calendar.getInstance();
		// Day 1 is used so the calendar cannot roll into the next month before the maximum is
		// read.
		calendar.set(year, month, 1);
		int i = calendar.getActualMaximum(5);
		if (day > i)
			day = i;
	}

	private void notifyDateChanged() {
		if (listener != null)
			listener.onDateChanged(this, year, month, day);
	}
}
