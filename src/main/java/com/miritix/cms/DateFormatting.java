/*
 * Converts dates to English display text, using shared static SimpleDateFormat patterns. Strings
 * in the server's 12-hour AM/PM format are parsed first. When parsing fails, the input string is
 * returned unchanged. timeAgo produces relative text such as "5 minutes ago" or "Yesterday, 09:15
 * AM". Setting timeAgoImpl replaces that logic for every caller. The format fields are public and
 * static, so reassigning one changes output everywhere.
 */
package com.miritix.cms;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateFormatting {
    private static final Logger log = LoggerFactory.getLogger(DateFormatting.class);

	/**
	 * Parses and writes server timestamps such as "02:30:00 PM" after the date part, in a 12-hour
	 * clock with an AM/PM marker.
	 */
	public static SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss a", Locale.ENGLISH); 
	public static SimpleDateFormat dateTimeOutput = new SimpleDateFormat("dd MMM yyyy H:mm ", Locale.ENGLISH); 
    public static SimpleDateFormat dateOutput = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    public static SimpleDateFormat articleDateFormat = new SimpleDateFormat("EEE d MMM, hh:mm a", Locale.ENGLISH);
    /**
     * The doubled quote prints a literal apostrophe before the two-digit year.
     */
    public static SimpleDateFormat shortDateFormat = new SimpleDateFormat("d MMM ''yy", Locale.ENGLISH);

    
    
    /**
     * Returns the reformatted date or, if parsing fails, the original string after logging a
     * warning.
     */
    public static String displayDate(String date) {
    	try {
    		Date d = serverDateFormat.parse(date);
    		date = dateOutput.format(d);
    	} catch (Exception e) {
    		log.warn("displayDate(String) Failed to format date: {}", date);
    		log.warn(e.getMessage());    		
    	}
    	return date;
    }
    
    public static String displayDate(Date date) {
    	try {
    		return dateOutput.format(date);
    	} catch (Exception e) {
    		log.warn("displayDate(Date) Failed to format date: {}", date);
    		log.warn(e.getMessage());    		
    		return date.toString(); 
    	}
    }
	
    public static String articleDate(Date date) {
    	try {
    		return articleDateFormat.format(date);
    	} catch (Exception e) {
    		log.warn("articleDate(Date) Failed to format date: {}", date);
    		log.warn(e.getMessage());    		
    		return date.toString(); 
    	}
    }
    
    public static String timeAgo(Date date) {
    	return timeAgo(date, articleDateFormat);
    }
    
    /**
     * Parse failures return the input unchanged, without logging.
     */
    public static String timeAgo(String date, SimpleDateFormat defaultFormat) {
    	try {
    		return timeAgo(serverDateFormat.parse(date), defaultFormat);
    	} catch (Exception e) {
    	}
    	return date;
    }
    
    public static String timeAgo(String date) {
    	try {
    		return timeAgo(serverDateFormat.parse(date));
    	} catch (Exception e) {
    	}
    	return date;
    }
    
    public static interface TimeAgoFormatter {
    	String timeAgo(Date date, SimpleDateFormat defaultFormat);
    }
    
    /**
     * Reusable converter whose public parser and formatter default to the server and article
     * formats and can be swapped per instance.
     */
    public static class TimeAgo {
    	public SimpleDateFormat parser = serverDateFormat;
    	public SimpleDateFormat formatter = articleDateFormat;

    	public String format(String input) {
        	try {
        		return format(parser.parse(input));
        	} catch (Exception e) {
        	}
        	return input;
    	}
    	
    	public String format(Date date) {
    		return timeAgo(date, formatter);
    	}
    }
    
    /**
     * When set, every call to timeAgo(Date, SimpleDateFormat) is sent here instead of to the
     * built-in rules.
     */
    public static TimeAgoFormatter timeAgoImpl = null;

    /**
     * Whole minutes elapsed are computed by integer division, so 59 s gives 0 and "seconds ago",
     * and 5 min gives "5 minutes ago". From 60 minutes on, dates in the same year compare day of
     * year: 90 minutes ago on the same day gives "Today, ..." and a one-day gap gives "Yesterday,
     * ...". Other gaps, and any date in a different year, use defaultFormat. Future times skip the
     * minute branches.
     */
    public static String timeAgo(Date c, SimpleDateFormat defaultFormat) {
    	if (timeAgoImpl != null) {    		
    		return timeAgoImpl.timeAgo(c, defaultFormat);
    	}
    	try {
            Calendar calendar = Calendar.getInstance();
            Calendar today = Calendar.getInstance();
            calendar.setTime(c);
            
            long diffInMin = (today.getTime().getTime() - 
                    calendar.getTime().getTime())/(1000*60); 
            if(diffInMin == 0){
                return "seconds ago";
                
            } else if(diffInMin > 0 && diffInMin < 60){
                return String.format(Locale.ENGLISH,"%d minutes ago", diffInMin);
                
            } else  if(today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)){            
                int diffDay = today.get(Calendar.DAY_OF_YEAR) 
                        - calendar.get(Calendar.DAY_OF_YEAR);    
                if(diffDay == 0){
                	return "Today, " + timeFormat.format(calendar.getTime());
                	                    
                } else if(diffDay == 1){
                	return "Yesterday, " + timeFormat.format(calendar.getTime());
                }        
            }
            return defaultFormat.format(calendar.getTime()); 

    	} catch(Exception e) {
    		log.warn("timeAgo Failed to format date: {}", c);
    		log.warn(e.getMessage());    		
    		// Any failure falls back to the plain day-month-year format.
    		return displayDate(c);
    	}
    }
    
    public static String formatDateStringToOldFormat(Date date)
    {
    	return serverDateFormat.format(date);
    }
    
    /**
     * Returns an empty string instead of throwing when formatting fails.
     */
    public static String serverDate(Date d) {
    	try {
			return serverDateFormat.format(d);
		} catch (Exception e) {
			log.warn("failed to format server date: {} err: {}", d, e.getMessage());
		}
    	return "";
    }
       
}
