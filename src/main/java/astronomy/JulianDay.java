package astronomy;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Calendar holding a date and time, with conversions to and from the Julian Day.
 */
public class JulianDay extends GregorianCalendar { // Start of JulianDay definition
    	// Important constants
	private static double 	Offset =	2440587.5;	// Julian Day of 1970-01-01 00:00 UTC

    /**
     * Minimum allowed year number to set.
     */
    public static int MinYearNumber = -4712;
    /**
     * Maximum allowed year number to set.
     */
    public static int MaxYearNumber = 3000;

    private boolean realTimeMode = false;
    /**
     * Period of the real-time timer in milliseconds. The default is 10 s.
     */
    private int realTimeModeUpdateInterval = 10000;

    /**
     * This field is static, so one listener is shared by every JulianDay. Setting it on any
     * instance replaces it for all of them, including their running timers.
     */
    private static OnTimeChangedListener timeChangedListener = null;
    private Timer timer;

	// Constructors
	// Default constructor. All fields are set to the current date and time (local)
	public JulianDay() {
		super();
	}

	// Constructor with the setting of time (JD)
    /**
     * Constructor. Sets the given JD as the current Julian Day.
     *
     * @param JD Julian day (Jd) to set as the current date and time.
     */
	public JulianDay(double JD) {
		super();
        setJD(JD);
    }

    /**
     * Constructor. Sets date to the given year, month and day,
     * midnight 00:00:00 is set as the current time in the local time zone.
     *
     * @param Year  Year number to set.
     * @param Month Month number to set. For example, use Calendar.JANUARY for January.
     * @param Day   Day number to set.
     */
    public JulianDay(int Year, int Month, int Day) {
        super();
        CheckAndSet(Year, Month, Day, 0, 0, 0);
    }

    /**
     * Constructor. Sets date to the given year, month and day and time to the given hours, minutes and seconds.
     *
     * @param Year    Year to set.
     * @param Month   Month to set.
     * @param Day     Day number to set.
     * @param Hour    Hour to set.
     * @param Minutes Minutes to set.
     * @param Seconds Seconds to set.
     */
	public JulianDay(int Year, int Month, int Day, int Hour, int Minutes, int Seconds) {
		super();
        CheckAndSet(Year, Month, Day, Hour, Minutes, Seconds);
    }

	/////////////////////////////////////////////////////////////////
	// Other overloaded constructors
	/////////////////////////////////////////////////////////////////
	public JulianDay(Locale aLocale) {
		super(aLocale);
	}

	public JulianDay(TimeZone zone) {
		super(zone);
	}

	public JulianDay(TimeZone zone, double JD) {
		super(zone);
        setJD(JD);
	}

	public JulianDay(TimeZone zone, Locale aLocale) {
		super(zone, aLocale);
	}
	// End of class constructors

    /**
     * @return true if real time mode is active.
     */
    public boolean isRealTimeMode() {
        return this.realTimeMode;
    }

    /**
     * Sets real time mode on/off.
     *
     * @param realTimeMode realTimeMode Set true for on, false for off.
     */
    public void setRealTimeMode(boolean realTimeMode) {
        this.realTimeMode = realTimeMode;
        if (realTimeMode)
            startTimer();
        else
            stopTimer();
    }

    public int getRealTimeModeUpdateInterval() {
        return this.realTimeModeUpdateInterval;
    }

    public void setRealTimeModeUpdateInterval(int realTimeModeUpdateInterval) {
        // Zero and negative values are ignored and the previous interval stays. A running timer is
        // rescheduled with the new period.
        if (realTimeModeUpdateInterval > 0) {
            this.realTimeModeUpdateInterval = realTimeModeUpdateInterval;
            if (this.realTimeMode) startTimer();
        }
    }

    /**
     * @return OnTimeChangedListener.
     */
    public OnTimeChangedListener getTimeChangedListener() {
        return timeChangedListener;
    }

    /**
     * Sets time changed listener. Events are fired only in REALTIME mode.
     *
     * @param listener for time changed events.
     */
    public void setTimeChangedListener(OnTimeChangedListener listener) {
        timeChangedListener = listener;
    }

    /**
     * Returns the Julian Day corresponding to the sets date and time (UTC is assumed).
     */
    public double getJD() {
		// Milliseconds since 1970-01-01 UTC are divided by 86,400,000 and added to the offset. For
		// example, 946728000000 ms gives 10957.5 + 2440587.5 = 2451545.0. The result does not
		// depend on the calendar's time zone.
		return Offset + getTimeInMillis() / 86400000.0;
	}

    /**
     * Sets time based on the given value. UTC is assumed.
     *
     * @param JD The Julian date to set.
     */
	public void setJD(double JD) {
		// Rounded to the nearest millisecond, so a JD read by getJD sets the same instant again.
		setTimeInMillis(Math.round((JD - Offset) * 86400000));
	}

    /**
     * @return Returns the Epoch corresponding to the sets date and time (UTC is assumed).
     * <p/>
     * Example:
     * Epoch(0)
     * JD is 2451544.5 => +2000.0
     * JD is 2451910.5 => +2001.0
     */
    public synchronized double getEpoch() {
        // The current JD is saved first, because the calendar is moved to January 1 to measure the
        // year fraction and must be restored afterwards.
        int Year = get(JulianDay.YEAR);
        double JD = getJD();
        set(Year, 0, 1, 0, 0, 0);
        set(JulianDay.MILLISECOND, 0);
        // BC years are changed to astronomical numbering: 1 BC becomes 0 and 2 BC becomes -1.
        if (get(JulianDay.ERA) == GregorianCalendar.BC) Year = -Year + 1;
		// For example, 183 days into 2000 gives 2000 + 183/366 = 2000.5.
		double Epoch = Year + (JD - getJD()) / DaysOfYear(Year);
        // Restores the original instant, so reading the epoch leaves the date unchanged.
        setJD(JD);
		return Epoch;
	}

	/**
	 * Sets time based on the given value of the Epoch (UTC is assumed).
	 */
	public void setEpoch(double Epoch) {
        if (!(Epoch >= MinYearNumber) || !(Epoch <= MaxYearNumber))
			throw new JulianDayException(String.format("Epoch (%f) out of allowed range.", Epoch));
		int Year = (int)Epoch;
        // The int cast truncates toward zero, and this step turns it into a floor. For example,
        // -10.25 gives Year -11 and a fraction of 0.75.
        if (Epoch < Year) Year = Year - 1;
		set(Year, 0, 1, 0, 0, 0);
		set(JulianDay.MILLISECOND, 0);
        // The fraction of the year is scaled by that year's length in days and added to the JD of
        // January 1.
        double Add = (Epoch - Year) * DaysOfYear(Year);
        setJD(getJD() + Add);
	}

    /**
     * Sets the actual current time of your time zone.
     */
	public void Now() {
		setTime(new Date());
	}

    /**
     * Sets the actual date, moreover midnight 00:00:00 is set as the current time in your time zone.
     * You may call this method all the time when the time is not needed.
     */
	public void Today() {
		setTime(new Date());
		set(JulianDay.HOUR_OF_DAY, 0);
		set(JulianDay.MINUTE, 0);
		set(JulianDay.SECOND, 0);
		set(JulianDay.MILLISECOND, 100); // Offset handling
	}

    /**
     * Sets the date of tomorrow.
     */
	public void Tomorrow() {
		Today();
		// add carries over month and year ends. For example, December 31 becomes January 1 of the
		// next year.
		add(JulianDay.DAY_OF_MONTH, 1);
    }

    /**
     * Sets the first second of the current year.
     */
    public void YearStart() {
        set(JulianDay.MONTH, 0);
        set(JulianDay.DAY_OF_MONTH, 1);
        set(JulianDay.HOUR_OF_DAY, 0);
        set(JulianDay.MINUTE, 0);
        set(JulianDay.SECOND, 0);
        set(JulianDay.MILLISECOND, 100); // Offset handling
    }

    /**
     * Sets the first second of the current month.
     */
    public void MonthStart() {
        set(JulianDay.DAY_OF_MONTH, 1);
        set(JulianDay.HOUR_OF_DAY, 0);
        set(JulianDay.MINUTE, 0);
        set(JulianDay.SECOND, 0);
 	    set(JulianDay.MILLISECOND, 100); // Offset handling
    }

    /**
     * Sets the first second of today (in your time zone).
     */
    public void DayStart() {
        set(JulianDay.HOUR_OF_DAY, 0);
        set(JulianDay.MINUTE, 0);
        set(JulianDay.SECOND, 0);
        set(JulianDay.MILLISECOND, 100); // Offset handling
    }

    /**
     * Sets the first second of the current hour.
     */
    public void HourStart() {
        set(JulianDay.MINUTE, 0);
        set(JulianDay.SECOND, 0);
        set(JulianDay.MILLISECOND, 100); // Offset handling
    }

    /**
     * Month is the 0-based Calendar constant. February follows GregorianCalendar.isLeapYear for
     * the given year.
     */
    int DaysOfMonth(int Year, int Month) {
        if ((Month == JulianDay.APRIL) ||
                (Month == JulianDay.JUNE) ||
                (Month == JulianDay.SEPTEMBER) ||
                (Month == JulianDay.NOVEMBER)) return 30;

        if (Month == JulianDay.FEBRUARY) {
            if (isLeapYear(Year)) return 29;
            else return 28;
        }

        return 31;
    }


    /**
     * Returns the number of days of the given year.
     *
     * @param Year the year to check.
     * @return The number of days of the given year.
     */
    int DaysOfYear(int Year) {
        // 365 minus the 10 days skipped in October 1582 gives 355.
        if (Year == 1582) return 355; // Gap in Gregorian calendar is accepted.
		if (isLeapYear(Year)) return 366;
		return 365; // Normal year.
	}

    /**
     * Checks whether the given date is valid and sets it if yes.
     *
     * @param Year    The year number to set.
     * @param Month   The month number to set (0-based).
     * @param Day     The day number to set.
     * @param Hour    The number of hours to set.
     * @param Minutes The number of minutes to set.
     * @param Seconds The number of seconds to set.
     */
    void CheckAndSet ( int Year, int Month, int Day, int Hour, int Minutes, int Seconds ) {
        // The year is checked first because the day check below depends on whether it is a leap
        // year.
        if ((Year < MinYearNumber) || (Year > MaxYearNumber))
            throw new JulianDayException(String.format("Year number (%d) out of allowed range.", Year));
        if ((Month < JulianDay.JANUARY) || (Month > JulianDay.DECEMBER))
            throw new JulianDayException(String.format("Month number (%d) out of allowed range.", Month + 1));
        if ((Day < 1) || (Day > DaysOfMonth(Year, Month)))
            throw new JulianDayException(String.format(
                    "Day number (%d, month = %d) out of allowed range.", Day, Month + 1));
        if ((Hour < 0) || (Hour > 23))
            throw new JulianDayException(String.format("Hours (%d) out of allowed range.", Hour));
        if ((Minutes < 0) || (Minutes > 59))
            throw new JulianDayException(String.format("Minutes (%d) out of allowed range.", Minutes));
        // A 60th second is rejected, so leap seconds cannot be set.
        if ((Seconds < 0) || (Seconds > 59))
            throw new JulianDayException(String.format("Seconds (%d) out of allowed range.", Seconds));
        // October 5 to 14, 1582 fall into the calendar cutover gap and are rejected.
        if ((Year == 1582) && (Month == JulianDay.OCTOBER) && (Day > 4) && (Day < 15))
            throw new JulianDayException(String.format("Impossible date '1582-10-%02d'.", Day));

        // Set components
        set(Year, Month, Day, Hour, Minutes, Seconds);
        set(JulianDay.MILLISECOND, 0);
	}

    /**
     * Returns date part of the date and time. The format is YYYY-MM-DD (+e.g. "2000-09-01").
     */
    public String getAsDateStr() {
		int Year = get(JulianDay.YEAR);
        if (get(JulianDay.ERA) == GregorianCalendar.BC) Year = -Year + 1;
        // Negative years are zero-padded to five characters including the sign. For example, year
        // -100 prints as "-0100".
        if (Year >= 0) return String.format("%04d-%02d-%02d", Year, get(JulianDay.MONTH) + 1, get(JulianDay.DAY_OF_MONTH));
        else return String.format("%05d-%02d-%02d", Year, get(JulianDay.MONTH) + 1, get(JulianDay.DAY_OF_MONTH));
	}

    /**
     * Returns time part of the date and time. The format is HH:MM:SS (+e.g. "12:00:00").
     * Works in your local time, thus it has no relation to UTC.
     */
	public synchronized String getAsTimeStr(boolean ShowSeconds, boolean Rounding, boolean ShowTimeZone) {
		String s;
		if (ShowSeconds) {
			// Only values above 500 ms round up, so exactly 500 ms rounds down. The calendar is
			// moved forward and then back, so the stored instant is unchanged afterwards.
			if (Rounding && (get(JulianDay.MILLISECOND) > 500)) {
				// First set to the next second
				add(JulianDay.MILLISECOND, 500);
				s = String.format("%02d:%02d:%02d", get(JulianDay.HOUR_OF_DAY), get(JulianDay.MINUTE), get(JulianDay.SECOND));
				// Restore
				add(JulianDay.MILLISECOND, -500);
			} else
			s = String.format("%02d:%02d:%02d", get(JulianDay.HOUR_OF_DAY), get(JulianDay.MINUTE), get(JulianDay.SECOND));
		} else { // !ShowSeconds
			// Seconds above 30 round the minute up. Milliseconds are ignored in this case.
			if (Rounding && (get(JulianDay.SECOND) > 30)) {
				// First set to the next minute
				add(JulianDay.SECOND, 30);
				s = String.format("%02d:%02d", get(JulianDay.HOUR_OF_DAY), get(JulianDay.MINUTE));
				// Restore
				add(JulianDay.SECOND, -30);
			} else
			s = String.format("%02d:%02d", get(JulianDay.HOUR_OF_DAY), get(JulianDay.MINUTE));
		}
		if (ShowTimeZone)
			s = s + " " + getTimeZone().getDisplayName(getTimeZone().inDaylightTime(getTime()), TimeZone.SHORT, Locale.US);
		return s;
	}

    public String getAsTimeStr(boolean ShowSeconds, boolean Rounding) {
        return getAsTimeStr(ShowSeconds, Rounding, false);
    }


    /**
     * Returns complete date and time. The format is YYYY-MM-DD HH:MM:SS (e.g. "2000-09-01 12:00:00").
     * Works in your local time, thus it has no relation to UTC.
     */
	public synchronized String getAsStr(boolean ShowSeconds, boolean Rounding, boolean ShowTimeZone) {
		// Rounding can carry the time into the next day, so the date is read at the rounded time too.
		int carry = !Rounding ? 0 : ShowSeconds ? ((get(JulianDay.MILLISECOND) > 500) ? 500 : 0)
				: ((get(JulianDay.SECOND) > 30) ? 30000 : 0);
		add(JulianDay.MILLISECOND, carry);
		String s = getAsDateStr() + " " + getAsTimeStr(ShowSeconds, false, ShowTimeZone);
		add(JulianDay.MILLISECOND, -carry);
		return s;
	}

        public String getAsStr(boolean ShowSeconds, boolean Rounding) {
                return getAsStr(ShowSeconds, Rounding, false);
        }


        /**
	 * Sets the date/time based on the given equivalent string. The format is the same as it is returned from getAsStr().
	 * The input string is accepted after trimming and when multiple spaces are present between the date and time part.
	 * Negative years are indicated by the leading minus sign.
	 */
	public void setAsStr(String s) {
        String[] Components;
        String[] sDate ;
        String[] sTime ;
        int Year, Month, Day;
        int Hour = 0;
        int Minutes = 0;
        int Seconds = 0;
        int sign = 1;

        // Check input string
		if (s.trim().length() == 0) throw new JulianDayException("Empty string.");
		// Only spaces separate the date and time; tabs are not separators.
		Components = s.trim().split("[ ]+");
		if (Components.length > 2) throw new JulianDayException("Too many tokens.");

        // Parse date
        if (Components[0].startsWith("-")) {
            // Negative year number
            sign = -1;
            // The leading minus is removed before splitting on '-'. Otherwise the split would
            // produce an empty first token and four parts.
            Components[0] = Components[0].substring(1, Components[0].length());
        }
        // Runs of dashes count as one separator, so "2000--01-01" is also accepted.
        sDate = Components[0].trim().split("[-]+");
		if (sDate.length != 3) throw new JulianDayException("Malformed date expression.");
		try { Year = sign * Integer.parseInt(sDate[0]); }
		catch (Exception e) { throw new JulianDayException("Year number: " + e.getMessage()); }
		try { Month = Integer.parseInt(sDate[1]); }
		catch (Exception e) { throw new JulianDayException("Month number: " + e.getMessage()); }
		try { Day = Integer.parseInt(sDate[2]); }
		catch (Exception e) { throw new JulianDayException("Day number: " + e.getMessage()); }

		// Parse time
		if (Components.length == 2) {
			sTime = Components[1].trim().split("[:]+");
			// Seconds are optional and default to 0. A date without a time part sets midnight.
			if ((sTime.length != 2) && (sTime.length != 3)) throw new JulianDayException("Malformed date expression.");
			try { Hour = Integer.parseInt(sTime[0]); }
			catch (Exception e) { throw new JulianDayException("Hours: " + e.getMessage()); }
			try { Minutes = Integer.parseInt(sTime[1]); }
			catch (Exception e) { throw new JulianDayException("Minutes: " + e.getMessage()); }
			if (sTime.length == 3) {
				try { Seconds = Integer.parseInt(sTime[2]); }
				catch (Exception e) { throw new JulianDayException("Seconds: " + e.getMessage()); }
			}
		}

		// If we survived up to this point then adjust the given date and time
		CheckAndSet(Year, Month - 1, Day, Hour, Minutes, Seconds);
	}

	/**
     * Stops the timer.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot be reused, which is why startTimer always creates a new
            // one.
            timer.purge();
        }
    }

    /**
     * Starts the timer with the given {@code realTimeModeUpdateInterval}.
     */
    private void startTimer() {
        // Stopping first ensures a restart, such as after an interval change, never leaves two
        // timers running.
        stopTimer();
        timer = new Timer(true);
        // The first tick runs immediately. Each tick runs on the Timer's own daemon thread, so
        // the listener is called from that thread, not from the caller's.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                double jd;
                synchronized (JulianDay.this) {
                    Now();
                    jd = getJD();
                }
                if (timeChangedListener != null)
                    timeChangedListener.onTimeChanged(jd);
            }

        }, 0, realTimeModeUpdateInterval);
    }

    /**
     * Interface definition for a callback to be invoked when running in a real time mode.
     */
    public interface OnTimeChangedListener {
        /**
         * Called on every timer tick in real time mode.
         *
         * @param JD Current Julian date.
         */
        void onTimeChanged(double JD);
    }

}
