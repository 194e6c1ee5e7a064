/*
 * Produces and reformats date strings in the day/month/year pattern, each call using a new
 * SimpleDateFormat in the device's default time zone. Parse failures are printed and answered by
 * returning the input unchanged, never thrown.
 */
package br.com.dr.assistenciatecnica.framework.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

    /**
     * Current time to the minute; getCurrentDate gives the same without the hour and minute.
     */
    public static String getCurrentTimestamp() {
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        Date date = new Date();
        return dateFormat.format(date);
    }

    public static String getCurrentDate() {
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Returns only the hour and minute, for example "14:30:45" becomes "14:30". A timestamp that
     * does not parse is returned unchanged.
     */
    public static String getTimeFromTimestamp(String timestamp) {
        // Tries the pattern with seconds first, then one without seconds, so a date followed by
        // 14:30:45 and a date followed by 14:30 both yield 14:30.
        try {
            DateFormat mDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            Date mDate = mDateFormat.parse(timestamp);

            DateFormat mTimeFormat = new SimpleDateFormat("HH:mm");

            return mTimeFormat.format(mDate);
        } catch (ParseException ex) {
            try {
                DateFormat mDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                Date mDate = mDateFormat.parse(timestamp);

                DateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
                return mTimeFormat.format(mDate);
            } catch (ParseException exc) {
                exc.printStackTrace();
                return timestamp;
            }

        }
    }

    /**
     * Drops the seconds: a date followed by 14:30:45 comes back with 14:30. An input already
     * without seconds fails this single pattern and is returned as it came, which is already the
     * target form.
     */
    public static String formatTimestamp(String timestamp) {
        try {
            DateFormat mDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            Date mDate = mDateFormat.parse(timestamp);

            DateFormat mNewDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            return mNewDateFormat.format(mDate);

        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return timestamp;
    }

}
