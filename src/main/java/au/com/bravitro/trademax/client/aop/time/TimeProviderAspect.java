/*
 * Replaces no-argument Date and GregorianCalendar construction, Calendar.getInstance and
 * System.currentTimeMillis calls in woven code with values from TimeProvider. No advice calls
 * proceed, so the original call never runs. Calls made inside TimeProvider are left alone, so its
 * own clock reads reach the real clock and do not loop back into this advice.
 */
package au.com.bravitro.trademax.client.aop.time;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class TimeProviderAspect {
  /**
   * A single stateless instance that aspectOf returns to the weaving runtime.
   */
  private static final TimeProviderAspect INSTANCE = new TimeProviderAspect();

  public static TimeProviderAspect aspectOf() {
    return INSTANCE;
  }

  @Pointcut("call(java.util.Date.new()) && !within(au.com.bravitro.trademax.client.aop.time.TimeProvider)")
  public void dateConstructor() {
  }

  @Around("dateConstructor()")
  public Object serverTimeOffsetDate(ProceedingJoinPoint pjp) throws Throwable {
    return TimeProvider.now();
  }

  @Pointcut("call(java.util.Calendar getInstance(..)) && !within(au.com.bravitro.trademax.client.aop.time.TimeProvider)")
  public void calendarGetInstance() {
  }

  @Around("calendarGetInstance()")
  public Object serverTimeOffsetCalendar(ProceedingJoinPoint pjp) throws Throwable {
    // The original arguments are passed on, so the zone and locale overloads keep their
    // parameters.
    return TimeProvider.nowCalendar(pjp.getArgs());
  }

  @Pointcut("call(* java.lang.System.currentTimeMillis(..)) && !within(au.com.bravitro.trademax.client.aop.time.TimeProvider)")
  public void systemCurrentTimeMillis() {
  }

  @Around("systemCurrentTimeMillis()")
  public Object serverTimeOffsetMillis(ProceedingJoinPoint pjp) throws Throwable {
    // The Long returned here is unboxed to the primitive long that the call site expects.
    return TimeProvider.nowMillis();
  }

  @Pointcut("call(java.util.GregorianCalendar.new())")
  public void gregorianCalendarConstructor() {
  }

  /**
   * The exclusion sits on the advice rather than the pointcut, which has the same effect as in the
   * other pointcuts.
   */
  @Around("gregorianCalendarConstructor() && !within(au.com.bravitro.trademax.client.aop.time.TimeProvider)")
  public Object serverTimeOffsetGregorian(ProceedingJoinPoint pjp) throws Throwable {
    return TimeProvider.nowGregorian();
  }

}
