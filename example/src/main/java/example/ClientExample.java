/*
 * Prints the clock before and after the server time is set from the first argument, showing that
 * the woven Date, Calendar and currentTimeMillis calls afterwards report server time.
 */
package example;

import au.com.bravitro.trademax.client.aop.time.TimeProvider;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** A client woven with TimeProviderAspect: its own time calls follow the server once it is set. */
public class ClientExample {
  public static void main(String[] args) {
    System.out.println("local:  " + new Date());
    // The argument is parsed as epoch milliseconds; with no argument this throws before any server
    // line prints.
    TimeProvider.setServerTime(Long.parseLong(args[0]));
    System.out.println("server: " + new Date());
    System.out.println("server: " + Calendar.getInstance().getTime());
    System.out.println("server: " + new GregorianCalendar().getTime());
    System.out.println("server: " + System.currentTimeMillis());
  }
}
