/*
 * Checks the global dispatcher's life cycle. A caller-built AsyncDispatcher is installed with
 * init, and a second init is refused. Its tasks run with their exceptions sent to its handler, and
 * wait_clear waits through tasks that other tasks submit. After shutdown, a different instance
 * still runs tasks.
 */
package psl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

public class GlobalDispatcherTest {

  /**
   * Runs after each test so pool threads started by one test are shut down before the next.
   */
  @After
  public void shutdown() {
    GlobalDispatcher.shutdown();
  }

  @Test
  public void init_submit_wait_clear_errors_and_shutdown() throws Exception {
    final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
    AsyncDispatcher own = new AsyncDispatcher("own", new Thread.UncaughtExceptionHandler() {
      @Override
      public void uncaughtException(Thread t, Throwable e) {
        errors.add(e);
      }
    }, 2);
    // init is called right after shutdown and is expected to succeed; the repeated init below is
    // expected to throw IllegalStateException.
    GlobalDispatcher.shutdown();
    GlobalDispatcher.init(own);
    assertSame(own, GlobalDispatcher.instance());
    try { GlobalDispatcher.init(own); fail(); } catch (IllegalStateException e) { /* expected */ }

    // AsyncDispatcher's wrapper catches this exception, passes it to own's handler and still
    // counts the task as finished, so errors holds exactly boom.
    final RuntimeException boom = new RuntimeException("boom");
    GlobalDispatcher.submit(new Runnable() {
      @Override
      public void run() {
        throw boom;
      }
    });
    AtomicInteger done = new AtomicInteger();
    // chain(3) runs four tasks at depths 3, 2, 1 and 0, so done reaches 4 once wait_clear returns.
    GlobalDispatcher.submit(chain(3, done));
    GlobalDispatcher.wait_clear();
    assertEquals(4, done.get());
    assertEquals(Arrays.asList(boom), errors);

    GlobalDispatcher.shutdown();
    // Threads named "own-" plus an id come from own's thread factory; each must end within five
    // seconds of shutdown.
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      if (t.getName().startsWith("own-")) {
        t.join(5000);
        assertFalse(t.isAlive());
      }
    }
    // instance() is expected to give a new dispatcher, and chain(0) runs one task on it, taking
    // done from 4 to 5.
    assertNotSame(own, GlobalDispatcher.instance());
    GlobalDispatcher.submit(chain(0, done));
    GlobalDispatcher.wait_clear();
    assertEquals(5, done.get());
  }

  /** A task that sleeps, then submits the next of depth more before counting itself done. */
  private static Runnable chain(final int depth, final AtomicInteger done) {
    return new Runnable() {
      @Override
      public void run() {
        try {
          // The sleep keeps each task running long enough that wait_clear would return early if
          // the nested submit were not counted before its parent finished.
          Thread.sleep(20);
        } catch (InterruptedException e) {
          // Runnable.run cannot throw checked exceptions, so the interrupt is rethrown unchecked.
          throw new IllegalStateException(e);
        }
        // Submitting before the increment keeps the next task pending while this one still runs.
        if (depth > 0) {
          GlobalDispatcher.submit(chain(depth - 1, done));
        }
        done.incrementAndGet();
      }
    };
  }
}
