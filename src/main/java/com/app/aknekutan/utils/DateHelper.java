/*
 * Shifts a time forward one hour whenever the Asia/Yekaterinburg zone's offset at that instant
 * differs from 18000000 ms, which is five hours. Otherwise the time is returned unchanged.
 */
package com.app.aknekutan.utils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import timber.log.Timber;

public class DateHelper {

    private static final String EKATERINBURG_ZONE_ID = "Asia/Yekaterinburg";
    private static final int ASIA_YEKATERINBURG_OFFSET = 18000000;


    public static DateTime getCorrectedDateTime(DateTime datetime) {
        DateTimeZone dateTimeZone = DateTimeZone.forID(EKATERINBURG_ZONE_ID);
        int offset = dateTimeZone.getOffset(datetime);
        Timber.d("TIME OFFSET: %s", offset);
        return (offset != ASIA_YEKATERINBURG_OFFSET) ?
                datetime.plusHours(1) :
                datetime;
    }

}
