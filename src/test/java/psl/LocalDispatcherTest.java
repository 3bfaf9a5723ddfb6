/*
 * Tests LocalDispatcher with plain lists as subscribers, so each delivered op leaves a value
 * behind. Sync subscribers must receive ops in dispatch order, also when an op dispatches another.
 * An async subscriber must receive them in order on global-dispatcher pool threads, without the
 * dispatching thread waiting. remove must stop delivery, and misuse must throw
 * IllegalStateException.
 */
package psl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class LocalDispatcherTest {

  @After
  public void shutdown() {
    GlobalDispatcher.shutdown();
  }

  @Test
  public void sync_subscribers_get_every_op_in_order_also_when_dispatching_from_a_callback() {
    final LocalDispatcher<List<Integer>> d = new LocalDispatcher<List<Integer>>();
    final List<Integer> a = new ArrayList<Integer>();
    List<Integer> b = new ArrayList<Integer>();
    d.add_sync(a);
    d.add_sync(b);
    // This op dispatches add(2) from inside a's callback. For b to end with 1, 2, 3, the nested op
    // must wait until 1 has reached every subscriber. Running it at once would leave b with 2, 1,
    // 3.
    d.dispatch(new DispatcherOp<List<Integer>>() {
      @Override
      public void dispatch(List<Integer> sub) {
        sub.add(1);
        if (sub == a) {
          d.dispatch(add(2));
        }
      }
    });
    d.dispatch(add(3));
    assertEquals(Arrays.asList(1, 2, 3), a);
    assertEquals(Arrays.asList(1, 2, 3), b);
  }

  @Test
  public void async_subscriber_gets_every_op_in_order_on_a_pool_thread() throws Exception {
    // started signals that op 0 is running on a pool thread; release holds it there while the test
    // checks that nothing has been recorded.
    final CountDownLatch started = new CountDownLatch(1);
    final CountDownLatch release = new CountDownLatch(1);
    List<Integer> got = Collections.synchronizedList(new ArrayList<Integer>());
    LocalDispatcher<List<Integer>> d = new LocalDispatcher<List<Integer>>();
    d.add_async(got);
    List<Integer> expected = new ArrayList<Integer>();
    for (int i = 0; i < 20; i++) {
      final int value = i;
      expected.add(i);
      d.dispatch(new DispatcherOp<List<Integer>>() {
        @Override
        public void dispatch(List<Integer> sub) {
          if (0 == value) {
            started.countDown();
            try {
              // The five-second bound keeps a failing run from hanging forever.
              release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
              throw new IllegalStateException(e);
            }
          }
          // Any op delivered off a pool thread records -1, so the list then differs from expected.
          boolean pooled = Thread.currentThread().getName().startsWith("global-dispatcher-");
          sub.add(pooled ? value : -1);
        }
      });
    }
    assertTrue(started.await(5, TimeUnit.SECONDS));
    // Op 0 is blocked before its add, and ops 1 to 19 are expected to queue behind it, because
    // deliveries to one subscriber run one at a time.
    assertTrue(got.isEmpty());
    release.countDown();
    // wait_clear returns only after all twenty delivery tasks have finished.
    GlobalDispatcher.wait_clear();
    assertEquals(expected, got);
  }

  @Test
  public void remove_stops_delivery_and_misuse_fails() {
    LocalDispatcher<List<Integer>> d = new LocalDispatcher<List<Integer>>();
    List<Integer> a = new ArrayList<Integer>();
    List<Integer> b = new ArrayList<Integer>();
    d.add_sync(a);
    d.add_sync(b);
    d.dispatch(add(1));
    d.remove(a);
    // After remove(a), only b receives 2.
    d.dispatch(add(2));
    assertEquals(Arrays.asList(1), a);
    assertEquals(Arrays.asList(1, 2), b);
    // b is already registered, a was already removed, and a null op is refused; each is expected
    // to throw IllegalStateException.
    try { d.add_async(b); fail(); } catch (IllegalStateException e) { /* expected */ }
    try { d.remove(a); fail(); } catch (IllegalStateException e) { /* expected */ }
    try { d.dispatch(null); fail(); } catch (IllegalStateException e) { /* expected */ }
  }

  private static DispatcherOp<List<Integer>> add(final int value) {
    return new DispatcherOp<List<Integer>>() {
      @Override
      public void dispatch(List<Integer> sub) {
        sub.add(value);
      }
    };
  }
}
