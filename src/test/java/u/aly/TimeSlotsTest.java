package u.aly;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The six-minute time slots that TimeSlots offers: slot number, time left, same-day check. */
public class TimeSlotsTest {
    private TimeZone saved;

    @Before
    public void utc() {
        // Saved so restore() can put it back for other tests.
        saved = TimeZone.getDefault();
        // at() builds times in the default zone, while the expected day count below divides raw
        // milliseconds, so both must use UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    private static long at(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // Clears every field, milliseconds too, so the result is exact to the second.
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar.getTimeInMillis();
    }

    @Test
    public void slotNumberCountsTenSlotsAnHourAndTwoHundredFortyADay() {
        long t = at(2026, Calendar.DECEMBER, 13, 14, 23, 10);
        // every started day since 1970-01-01 counts whole
        long days = t / 86400000L + 1;
        // 14 hours at ten slots each plus minute 23 divided by 6, 140 + 3, gives 143.
        assertEquals(String.valueOf(143 + days * 240), TimeSlots.slotNumber(t));
        // minute 23 is slot 4, minute 24 slot 5, minute 29 still slot 5
        assertEquals(Long.parseLong(TimeSlots.slotNumber(t)) + 1, Long.parseLong(TimeSlots.slotNumber(at(2026, Calendar.DECEMBER, 13, 14, 24, 0))));
        assertEquals(TimeSlots.slotNumber(at(2026, Calendar.DECEMBER, 13, 14, 24, 0)), TimeSlots.slotNumber(at(2026, Calendar.DECEMBER, 13, 14, 29, 59)));
        // the next day is 240 slots on
        assertEquals(Long.parseLong(TimeSlots.slotNumber(t)) + 240, Long.parseLong(TimeSlots.slotNumber(at(2026, Calendar.DECEMBER, 14, 14, 23, 10))));
        // midnight is the slot after 23:54-23:59
        assertEquals(Long.parseLong(TimeSlots.slotNumber(at(2026, Calendar.DECEMBER, 13, 23, 59, 59))) + 1,
                Long.parseLong(TimeSlots.slotNumber(at(2026, Calendar.DECEMBER, 14, 0, 0, 0))));
        // in summer time too, 00:30 and 01:30 are ten slots apart on the same day
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        // The default zone changes for the rest of this test only; restore() resets it.
        assertEquals(Long.parseLong(TimeSlots.slotNumber(at(2026, Calendar.JULY, 1, 0, 30, 0))) + 10,
                Long.parseLong(TimeSlots.slotNumber(at(2026, Calendar.JULY, 1, 1, 30, 0))));
    }

    @Test
    public void timeLeftInTheSlotAndToTheNextSlot() {
        long t = at(2026, Calendar.DECEMBER, 13, 14, 23, 10);
        // slot 4 runs from minute 18 to 23:59; the next one begins at minute 24
        assertEquals(50000L, TimeSlots.timeToSlotEnd(t));
        assertEquals(50000L, TimeSlots.timeToNextSlot(t));
        // From 14:13:10 to the next slot at minute 18 is 4 min 50 s, 290000 ms.
        assertEquals(290000L, TimeSlots.timeToNextSlot(at(2026, Calendar.DECEMBER, 13, 14, 13, 10)));
        // At the exact start of a slot, a full six minutes, 360000 ms, remain.
        assertEquals(360000L, TimeSlots.timeToSlotEnd(at(2026, Calendar.DECEMBER, 13, 14, 18, 0)));
    }

    @Test
    public void sameDayComparesOnlyTheDayOfTheMonth() {
        assertTrue(TimeSlots.isSameDayOfMonth(at(2026, Calendar.JANUARY, 3, 1, 0, 0), at(2026, Calendar.JANUARY, 3, 23, 0, 0)));
        // Different months with the same day number still count as the same day.
        assertTrue(TimeSlots.isSameDayOfMonth(at(2026, Calendar.JANUARY, 3, 1, 0, 0), at(2026, Calendar.FEBRUARY, 3, 1, 0, 0)));
        assertFalse(TimeSlots.isSameDayOfMonth(at(2026, Calendar.JANUARY, 3, 1, 0, 0), at(2026, Calendar.JANUARY, 4, 1, 0, 0)));
    }
}
