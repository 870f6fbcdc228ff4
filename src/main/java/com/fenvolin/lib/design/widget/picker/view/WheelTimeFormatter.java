/*
 * Turns the six wheels' selected indexes into "year-month-day hour:minute:second" text. Year is
 * offset by startYear, and month and day are offset by startMonth and startDay only when the range
 * lies within one year. The output is unpadded and is meant to be parsed back with the shared
 * dateFormat.
 */
package com.fenvolin.lib.design.widget.picker.view;

import com.fenvolin.lib.design.widget.picker.lib.WheelView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class WheelTimeFormatter {

    /**
     * Static and shared by all instances; TimePickerView uses this pattern to parse the output of
     * formatSelectedTime.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView yearWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private WheelView secondWheel;


    /**
     * Offsets added to the wheel indexes: index 0 of each wheel maps to these start values.
     */
    private int startYear;
    private int endYear;
    private int startMonth;
    private int startDay;

    public WheelTimeFormatter(WheelView yearWheel, WheelView monthWheel, WheelView dayWheel, WheelView hourWheel,
                              WheelView minuteWheel, WheelView secondWheel,
                              int startYear, int endYear, int startMonth, int startDay) {
        this.yearWheel = yearWheel;
        this.monthWheel = monthWheel;
        this.dayWheel = dayWheel;
        this.hourWheel = hourWheel;
        this.minuteWheel = minuteWheel;
        this.secondWheel = secondWheel;
        this.startYear = startYear;
        this.endYear = endYear;
        this.startMonth = startMonth;
        this.startDay = startDay;
    }

    public String formatSelectedTime() {
        StringBuffer sb = new StringBuffer();
        // Hour, minute and second are written as raw indexes in every branch, with no offset or
        // zero padding.
        if (endYear == startYear) {
            // Equivalent to month index 0, meaning the first month of the range is selected; only
            // then do days start from startDay.
            boolean isSameMonth = monthWheel.getCurrentItem() + startMonth == startMonth;
            if (isSameMonth) {
                sb.append((yearWheel.getCurrentItem() + startYear))
                        .append("-")
                        .append((monthWheel.getCurrentItem() + startMonth))
                        .append("-")
                        .append((dayWheel.getCurrentItem() + startDay))
                        .append(" ")
                        .append(hourWheel.getCurrentItem())
                        .append(":")
                        .append(minuteWheel.getCurrentItem())
                        .append(":")
                        .append(secondWheel.getCurrentItem());
            } else {
                // Later months start at day 1. With startYear = endYear = 2020, startMonth 3,
                // month index 2 and day index 4, this gives "2020-5-5".
                sb.append((yearWheel.getCurrentItem() + startYear))
                        .append("-")
                        .append((monthWheel.getCurrentItem() + startMonth))
                        .append("-")
                        .append((dayWheel.getCurrentItem() + 1))
                        .append(" ")
                        .append(hourWheel.getCurrentItem())
                        .append(":")
                        .append(minuteWheel.getCurrentItem())
                        .append(":")
                        .append(secondWheel.getCurrentItem());
            }
        } else {
            // Across several years, months count from 1 and days from 1 regardless of the start
            // fields. With startYear 2019, year index 1, month index 0 and day index 0, this gives
            // "2020-1-1".
            sb.append((yearWheel.getCurrentItem() + startYear))
                    .append("-")
                    .append((monthWheel.getCurrentItem() + 1))
                    .append("-")
                    .append((dayWheel.getCurrentItem() + 1))
                    .append(" ")
                    .append(hourWheel.getCurrentItem())
                    .append(":")
                    .append(minuteWheel.getCurrentItem())
                    .append(":")
                    .append(secondWheel.getCurrentItem());
        }
        return sb.toString();
    }
}
