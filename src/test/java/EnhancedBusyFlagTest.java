/*
 * Checks the owner-aware busy flag. Its owner may take it again and has to free it as many times.
 * Another thread waits for it, and that thread's free is ignored. A flag built with a duration
 * prints an expiry line only if it is still held when that duration has passed.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class EnhancedBusyFlagTest {

  @Test
  public void theOwnerNestsAndAnotherThreadWaitsUntilTheLastFree() throws Exception {
    EnhancedBusyFlag flag = new EnhancedBusyFlag();
    flag.getBusyFlag();
    flag.getBusyFlag();
    flag.freeBusyFlag();
    Thread other = new Thread(() -> {
      flag.freeBusyFlag(); // 所有者でないので無視される
      flag.getBusyFlag();
      flag.freeBusyFlag();
    });
    other.start();
    // join(300) only waits. A thread still alive after it is blocked in getBusyFlag, because the
    // owner still holds one of its two takes.
    other.join(300);
    assertTrue(other.isAlive());
    assertSame(Thread.currentThread(), flag.getBusyFlagOwner());
    flag.freeBusyFlag();
    other.join(5000);
    assertFalse(other.isAlive());
    // After the other thread has taken and freed the flag and ended, no owner is left.
    assertNull(flag.getBusyFlagOwner());
  }

  @Test
  public void theWatchdogReportsOnlyAFlagHeldPastItsDuration() throws Exception {
    PrintStream saved = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      EnhancedBusyFlag flag = new EnhancedBusyFlag(200);
      flag.getBusyFlag();
      flag.freeBusyFlag();
      // The flag was freed long before the 200 duration ran out, so 500 ms later nothing has been
      // printed.
      Thread.sleep(500);
      assertEquals("", printed.toString());

      flag.getBusyFlag();
      Thread.sleep(500);
      // This time the flag is still held past the duration, so the printed line begins with the
      // flag's own toString.
      assertTrue(printed.toString().startsWith("BusyFlag expired, " + flag));
      flag.freeBusyFlag();
    } finally {
      System.setOut(saved);
    }
  }
}
