package astronomy;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class AngleTest {

    /**
     * Without seconds the minutes are shown with one decimal; only those that round to 60.0 carry
     * into the next hour.
     */
    @Test
    public void hoursWithoutSecondsCarryOnlyMinutesThatRoundTo60() {
        assertEquals("4h 59.7m", Angle.fromDegrees(15 * (4 + 59.7 / 60)).toHMSString(Locale.US, Angle.NOSECONDS));
        assertEquals("5h 00.0m", Angle.fromDegrees(15 * (4 + 59.96 / 60)).toHMSString(Locale.US, Angle.NOSECONDS));
    }
}
