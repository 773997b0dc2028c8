package br.com.galnotix.ecofuelmanager.remoto.util.wgntime;

/**
 * Date and time split into fields, as WgnTimeUtil converts them. years is the offset from 2000
 * (0..99), months 1..12 and days 1..31. The weekday is not computed by WgnTimeUtil yet (always
 * 1), so it is not kept.
 */
public class HumanTimestamp {

    private final int years;
    private final int months;
    private final int days;
    private final int hours;
    private final int minutes;
    private final int seconds;

    public HumanTimestamp(int years, int months, int days, int weekday, int hours, int minutes, int seconds) {
        this.years = years;
        this.months = months;
        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    public int getYears() {
        return years;
    }

    public int getMonths() {
        return months;
    }

    public int getDays() {
        return days;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    /**
     * dd/MM/yyyy HH:mm:ss, e.g. years 24, months 3, days 5 at 14:07:09 gives "05/03/2024 14:07:09".
     */
    @Override
    public String toString() {
        return String.format("%02d/%02d/%04d %02d:%02d:%02d", days, months, 2000 + years, hours, minutes, seconds);
    }

}
