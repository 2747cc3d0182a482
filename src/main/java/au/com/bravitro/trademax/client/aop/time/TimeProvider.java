/*
 * Supplies the current time shifted by a server offset, as epoch milliseconds, a Date, a
 * GregorianCalendar or a Calendar. One static offset, shared by all threads, is set by
 * setServerTime and added to the local clock by nowMillis, which every other reader builds on.
 * Until setServerTime runs, the offset is zero and the local time is returned.
 */
package au.com.bravitro.trademax.client.aop.time;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

public class TimeProvider {
  // Difference between the server clock and the local clock, in milliseconds
  private static AtomicLong serverOffset = new AtomicLong(0L);

  public static Long nowMillis() {
    // Example: a local clock of 1000 and an offset of 250 give 1250, returned as a boxed Long.
    return System.currentTimeMillis() + serverOffset.get();
  }

  public static Date now() {
    return new Date(nowMillis());
  }

  public static Object nowGregorian() {
    // This construction is not redirected to itself, because the aspect skips code within this
    // class.
    GregorianCalendar calendar = new GregorianCalendar();
    calendar.setTimeInMillis(nowMillis());
    return calendar;
  }

  public static Calendar nowCalendar() {
    // Calendar.getInstance here runs the real factory, not the advice, since calls within this
    // class are excluded from the aspect.
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(nowMillis());
    return calendar;
  }

  public static Calendar nowCalendar(TimeZone zone) {
    Calendar calendar = Calendar.getInstance(zone);
    calendar.setTimeInMillis(nowMillis());
    return calendar;
  }

  public static Calendar nowCalendar(TimeZone zone, Locale locale) {
    Calendar calendar = Calendar.getInstance(zone, locale);
    calendar.setTimeInMillis(nowMillis());
    return calendar;
  }

  public static Calendar nowCalendar(Locale locale) {
    Calendar calendar = Calendar.getInstance(locale);
    calendar.setTimeInMillis(nowMillis());
    return calendar;
  }

  public static void setServerTime(long serverDate) {
    // The offset is fixed at this call. A server time of 5000 seen at local time 4000 stores 1000,
    // which is added to every later reading.
    TimeProvider.serverOffset.set(serverDate - System.currentTimeMillis());
  }

  /**
   * Picks the overload that matches the arguments of an intercepted getInstance call. Any other
   * argument shape, such as three arguments or a null element, falls back to the default zone and
   * locale.
   */
  public static Object nowCalendar(Object[] args) {
    if (args == null || args.length == 0)
      return nowCalendar();
    switch (args.length) {
    case 1:
      if (args[0] instanceof TimeZone)
        return nowCalendar((TimeZone) args[0]);
      if (args[0] instanceof Locale)
        return nowCalendar((Locale) args[0]);
      break;
    case 2:
      if (args[0] instanceof TimeZone && args[1] instanceof Locale)
        return nowCalendar((TimeZone) args[0], (Locale) args[1]);
      break;
    }
    return nowCalendar();
  }

}
