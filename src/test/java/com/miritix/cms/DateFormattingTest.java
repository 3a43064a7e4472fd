/*
 * Checks DateFormatting's relative and display formats: timeAgo wording for recent times, its
 * fallback to the article date format for older dates, and that unparseable strings come back as
 * given.
 */
package com.miritix.cms;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateFormattingTest {

    @Test
    public void timeAgoGoesFromSecondsToMinutesToTheDay() {
        long now = System.currentTimeMillis();
        assertEquals("seconds ago", DateFormatting.timeAgo(new Date(now - 30 * 1000)));
        assertEquals("5 minutes ago", DateFormatting.timeAgo(new Date(now - 5 * 60 * 1000 - 500)));
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        assertEquals(DateFormatting.articleDateFormat.format(lastYear.getTime()),
                DateFormatting.timeAgo(lastYear.getTime()));
    }

    @Test
    public void serverDatesConvertAndBadInputComesBackUnchanged() {
        // The input reads as 4 March 2015 at 1:05:09 PM and comes out as a two-digit day, short
        // month name and year.
        assertEquals("04 Mar 2015", DateFormatting.displayDate("2015/03/04 01:05:09 PM"));
        assertEquals("not a date", DateFormatting.displayDate("not a date"));
        assertEquals("not a date", DateFormatting.timeAgo("not a date"));
    }
}
