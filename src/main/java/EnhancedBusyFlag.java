import java.util.Date;

// synchronized, wait/notify を使用します。

public class EnhancedBusyFlag {

  /**
   * Milliseconds a watchdog waits. Long.MAX_VALUE means no watchdog is started.
   */
  private long duration; // watch dog sleep duration

  private Thread busyflag = null;
  private int busycount = 0;

  /**
   *  enhanced BusyFlag 
   */
  public EnhancedBusyFlag() {
    duration = Long.MAX_VALUE;
  }

  /**
   *  enhanced BusyFlag 
   */
  public EnhancedBusyFlag( long duration ) {
    this.duration = duration;
  }

  /**
   *  Queued BusyFlag that becomes free
   */
  public synchronized void freeBusyFlag() {
    // Only the owning thread can release. Calls from other threads are ignored. The flag frees
    // only when nested acquisitions are all released.
    if (getBusyFlagOwner() == Thread.currentThread()) {
      busycount --;
      if (busycount == 0) {
        busyflag = null;
        // Wakes both threads blocked in getBusyFlag and watchdogs waiting in waitWatchdog.
        notifyAll();
      }
    }
  }

  /**
   *  Queued BusyFlag that becomes busy
   */
  public synchronized void getBusyFlag() {
    // Loops because another waiter may take the flag first after notifyAll.
    while (!tryGetBusyFlag()) {
      try { wait(); } catch(Exception e) {}
    }


    // A watchdog is started on every successful call, including nested re-entries by the owner.
    if ( duration != Long.MAX_VALUE ) {
      new BusyFlagWatchdog( this );
    }
  }

  /**
   *  Returns the thread that owns the BusyFlag
   */
  public synchronized Thread getBusyFlagOwner() {
    return busyflag;
  }

  /**
   *  Non-blocking primitive
   */
  public synchronized boolean tryGetBusyFlag() {
    if (busyflag == null) {
      busyflag = Thread.currentThread();
      busycount = 1;
      return true ;
    } else if (busyflag == Thread.currentThread()) {
      busycount ++;
      return true;
    }

    return false;
  }

  /**
   * watchdog waiting
   */
  public synchronized void waitWatchdog() {
    if (busyflag != null) {
      try { 
        // wait releases the monitor and returns on release or timeout. The message prints only if
        // some thread holds the flag afterwards.
        wait(duration); 
        if (busyflag != null) {
          System.out.println( "BusyFlag expired, " + this + ", " + (new Date()).toString() );
        }
      } catch(Exception e) {}
    }
  }
}
