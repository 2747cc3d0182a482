/*
 * Checks that TimeProvider shifts its readings by the server offset, that its Object-array
 * calendar entry point picks a zone and locale overload by argument types, and that woven JDK time
 * calls in this class return shifted time. Each shifting test sets server time ahead, then
 * compares each reading against local time plus the same offset.
 */
package au.com.bravitro.trademax.client.aop.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Instant;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;

/** Compiled by ajc with TimeProviderAspect, so this class's own time calls are woven. */
public class TimeProviderTest {
  /**
   * Ten years of 365 days: 86,400,000 × 3,650 = 315,360,000,000 ms, far enough that an unshifted
   * reading cannot fall within tolerance.
   */
  private static final long OFFSET = 86_400_000L * 365 * 10;
  private static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Kathmandu");
  /**
   * The th_TH locale makes Calendar return the "buddhist" calendar type, giving locale selection a
   * visible effect.
   */
  private static final Locale THAI = new Locale("th", "TH");

  @After
  public void resetOffset() {
    // Setting server time to local now makes the offset about zero, so no shift leaks into the
    // next test.
    TimeProvider.setServerTime(Instant.now().toEpochMilli());
  }

  private static void assertServerTime(long actual) {
    long expected = Instant.now().toEpochMilli() + OFFSET;
    // The one-second window allows for time elapsed between setting the offset and taking the
    // reading.
    assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) < 1000);
  }

  private static void assertCalendar(Calendar calendar, TimeZone zone, String type) {
    assertEquals(zone, calendar.getTimeZone());
    assertEquals(type, calendar.getCalendarType());
  }

  @Test
  public void readsAreShiftedByServerOffset() {
    TimeProvider.setServerTime(Instant.now().toEpochMilli() + OFFSET);
    assertServerTime(TimeProvider.nowMillis());
    assertServerTime(TimeProvider.now().getTime());
    assertServerTime(((GregorianCalendar) TimeProvider.nowGregorian()).getTimeInMillis());
    assertServerTime(TimeProvider.nowCalendar().getTimeInMillis());
    assertServerTime(TimeProvider.nowCalendar(ZONE).getTimeInMillis());
    assertServerTime(TimeProvider.nowCalendar(THAI).getTimeInMillis());
    assertServerTime(TimeProvider.nowCalendar(ZONE, THAI).getTimeInMillis());
  }

  @Test
  public void interceptedArgumentsPickTheMatchingOverload() {
    TimeZone local = TimeZone.getDefault();
    // The default calendar type depends on the JVM's default locale, so it is read rather than
    // hard-coded.
    String type = TimeProvider.nowCalendar().getCalendarType();
    assertCalendar((Calendar) TimeProvider.nowCalendar(new Object[] { ZONE }), ZONE, type);
    assertCalendar((Calendar) TimeProvider.nowCalendar(new Object[] { THAI }), local, "buddhist");
    assertCalendar((Calendar) TimeProvider.nowCalendar(new Object[] { ZONE, THAI }), ZONE, "buddhist");
    // A null array and an empty array both fall back to the default zone and type.
    assertCalendar((Calendar) TimeProvider.nowCalendar((Object[]) null), local, type);
    assertCalendar((Calendar) TimeProvider.nowCalendar(new Object[0]), local, type);
    // Reversed order (Locale then TimeZone) matches no overload, so neither argument is applied.
    assertCalendar((Calendar) TimeProvider.nowCalendar(new Object[] { THAI, ZONE }), local, type);
  }

  @Test
  public void wovenCallsReturnServerTime() {
    TimeProvider.setServerTime(Instant.now().toEpochMilli() + OFFSET);
    // These constructors and calls are woven in this class, so they should return server time
    // without calling TimeProvider directly.
    assertServerTime(new Date().getTime());
    assertServerTime(new GregorianCalendar().getTimeInMillis());
    Calendar calendar = Calendar.getInstance(ZONE);
    assertEquals(ZONE, calendar.getTimeZone());
    assertServerTime(calendar.getTimeInMillis());
    assertServerTime(System.currentTimeMillis());
  }
}
