/*
 * Converts between wgntime, a count of seconds, and a HumanTimestamp of two-digit year, month, day
 * and time of day. Both directions use a four-year cycle of 1461 days (1461 × 86400 = 126230400
 * seconds) whose first year is a leap year, and year field 0 starts one full cycle after wgntime
 * zero. unixTimeToWgntime shifts Unix seconds onto the same scale. The methods share no state.
 */
package br.com.galnotix.ecofuelmanager.remoto.util.wgntime;

public class WgnTimeUtil {

    public static HumanTimestamp wgntimeToHumantime(long timestamp) {

        // Accepts values from one full cycle up to one second before 26 cycles (26 × 126230400 =
        // 3281990400), so the year comes out 0 to 99; anything else returns null.
        if ((timestamp < 126230400) || (timestamp > 3281990399L)) {
            return null;
        }

        // Whole cycles give four years each; the remainder splits into day within the cycle and
        // second within the day.
        int bissextos = (int) (timestamp / 126230400);
        int mod_bissextos = (int) (timestamp % 126230400);
        int days = mod_bissextos / 86400;
        int seconds_of_day = mod_bissextos % 86400;
        int years = bissextos * 4;

        // Within a cycle the first year has 366 days and the others 365, so at most three more
        // years are added here.
        if (days >= 366) {
            days -= 366;
            years++;
        }

        while (days >= 365) {
            days -= 365;
            years++;
        }

        // Drops one cycle so the lowest accepted value is year 0, and makes days 1-based. Example:
        // 126230400 gives one cycle with remainder 0, so years 4 - 4 = 0 and day 1, that is 1
        // January at 00:00:00.
        years -= 4;
        days++;

        int months = 1;
        int days_in_feb;


        // Year 0 and every multiple of 4 count as leap years, matching the first year of each
        // cycle.
        if ((years == 0) || (years % 4 == 0)) {
            days_in_feb = 29;
        } else {
            days_in_feb = 28;
        }

        // Subtracts each month's length in turn while the day of year exceeds it; day 60 in a
        // 28-day-February year leaves 29 after January and 1 after February, giving 1 March.
        if (days > 31) {
            months++;
            days -= 31;
            if (days > days_in_feb) {
                months++;
                days -= days_in_feb;
                if (days > 31) {
                    months++;
                    days -= 31;
                    if (days > 30) {
                        months++;
                        days -= 30;
                        if (days > 31) {
                            months++;
                            days -= 31;
                            if (days > 30) {
                                months++;
                                days -= 30;
                                if (days > 31) {
                                    months++;
                                    days -= 31;
                                    if (days > 31) {
                                        months++;
                                        days -= 31;
                                        if (days > 30) {
                                            months++;
                                            days -= 30;
                                            if (days > 31) {
                                                months++;
                                                days -= 31;
                                                if (days > 30) {
                                                    months++;
                                                    days -= 30;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The leftover seconds of the day split into hours, minutes and seconds.
        int hours = seconds_of_day / 3600;
        seconds_of_day %= 3600;
        int minutes = seconds_of_day / 60;
        int seconds = seconds_of_day % 60;
        int weekday = 1;        // todo wgntimeToHumantime WeekDay

        return new HumanTimestamp(years, months, days, weekday, hours, minutes, seconds);
    }


    /**
     * Returns 0 for any field outside the checked ranges; no valid date yields 0, since the
     * earliest, year 0 on 1 January at midnight, maps to 126230400.
     */
    public static long humantimeToWgntime(HumanTimestamp datetime) {
        long seconds = 0;
        int days_in_feb = 0;

        if (datetime.getHours() > 23) return 0;            // invalid hours (not required)
        if (datetime.getMinutes() > 59) return 0;         // invalid minutes (not required)
        if (datetime.getSeconds() > 59) return 0;         // invalid seconds (not required)
        if (datetime.getYears() > 99) return 0;            // invalid years (not required)
        if (datetime.getMonths() < 1 || datetime.getMonths() > 12) return 0;            // invalid months (not required)
        if (datetime.getDays() < 1 || datetime.getDays() > 31) return 0;            // invalid days (not required)
        if ((datetime.getYears() == 0) || (datetime.getYears() % 4 == 0)) {
            days_in_feb = 29;
        } else {
            days_in_feb = 28;
        }

        // first test if months and days are between valid range
        switch (datetime.getMonths()) {
            case 2:                            // february
                if (datetime.getDays() > 29) return 0;            // invalid day format
                if (days_in_feb == 28) {
                    if (datetime.getDays() > 28) return 0;        // invalid day format
                }
                break;
            case 4:
            case 6:
            case 9:                // september, april, june, november
            case 11:
                if (datetime.getDays() > 30) return 0;            // invalid day format
                break;
            case 1:
            case 3:
            case 5:                // january, march, may, july, august, october, december
            case 7:
            case 8:
            case 10:
            case 12:
                if (datetime.getDays() > 31) return 0;            // invalid day format
                break;
            default:
                break;
        }

        long day_of_year = datetime.getDays(); // znac wgntime day_of_year jest 0 based

        // each case falls through, adding the days of all earlier months
        switch (datetime.getMonths()) {
            case 12:
                day_of_year += 30;                // nov
            case 11:
                day_of_year += 31;                // oct
            case 10:
                day_of_year += 30;                // sep
            case 9:
                day_of_year += 31;                // aug
            case 8:
                day_of_year += 31;                // jul
            case 7:
                day_of_year += 30;                // jun
            case 6:
                day_of_year += 31;                // may
            case 5:
                day_of_year += 30;                // apr
            case 4:
                day_of_year += 31;                // mar
            case 3:
                day_of_year += days_in_feb;            // feb
            case 2:
                day_of_year += 31;                // just jan days
            case 1:
            default:
                break;
        }

        // The year is counted from four years before year field 0; leap days before it are
        // years_since_1996 / 4, plus one when the year is not itself a leap year, for the leap
        // year opening its cycle. Example: year 1 gives 5, so 1 + 1 = 2 leap days.
        long years_since_1996 = (2000 + datetime.getYears()) - 1996;
        int bissextos = (int) (years_since_1996 / 4);

        if (years_since_1996 % 4 > 0) bissextos++;

        // day_of_year is 1-based, hence the minus one; each prior year adds 365 days and each leap
        // year one more. Year 0, 1 January, 00:00:00 gives (1 - 1 + 1) × 86400 + 4 × 31536000 =
        // 126230400, the inverse of wgntimeToHumantime.
        seconds = (day_of_year - 1 + bissextos) * 86400L;  // days in secs
        seconds += (years_since_1996 * 31536000L);         // years in secs
        seconds += (datetime.getHours() * 3600L);          // hours in secs
        seconds += (datetime.getMinutes() * 60L);          // minutes in secs
        seconds += datetime.getSeconds();                  // + seconds

        return seconds;
    }

    /**
     * Subtracts a fixed offset with no range check, so Unix times below that offset give negative
     * results.
     */
    public static long unixTimeToWgntime(long unixTime) {

        return unixTime - 820454400;
    }
}
