/*
 * Tests that a call on ProxyLocalDispatcher's proxy reaches each sync subscriber with its
 * arguments. It also checks how subscriber exceptions return to the caller. An unchecked one comes
 * back as the same object, and a checked one is wrapped in ProxyWrapperException with itself as
 * the cause.
 */
package psl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ProxyLocalDispatcherTest {

  public interface Listener {
    void on(int value, String text) throws IOException;
  }

  /**
   * Records text followed by value, then throws the shared unchecked exception for 1 and the
   * checked one for 2.
   */
  static class Recorder implements Listener {
    @Override
    public void on(int value, String text) throws IOException {
      m_got.add(text + value);
      if (1 == value) {
        throw UNCHECKED;
      }
      if (2 == value) {
        throw CHECKED;
      }
    }

    final List<String> m_got = new ArrayList<String>();
  }

  @Test
  public void calls_reach_every_subscriber_and_exceptions_reach_the_caller() throws Exception {
    ProxyLocalDispatcher<Listener> p = new ProxyLocalDispatcher<Listener>(Listener.class);
    Recorder a = new Recorder();
    Recorder b = new Recorder();
    p.add_sync(a);
    p.add_sync(b);
    p.proxy().on(0, "x");
    assertEquals(Arrays.asList("x0"), a.m_got);
    assertEquals(Arrays.asList("x0"), b.m_got);
    try {
      p.proxy().on(1, "x");
      fail();
    } catch (IllegalArgumentException e) {
      assertSame(UNCHECKED, e);
    }
    // b still records x1 although a threw, so the exception is expected to reach the caller only
    // after both subscribers were called.
    assertEquals(Arrays.asList("x0", "x1"), b.m_got);
    try {
      p.proxy().on(2, "x");
      fail();
    } catch (ProxyWrapperException e) {
      assertSame(CHECKED, e.getCause());
    }
  }

  /**
   * Shared instances let assertSame prove that the exact exception came back.
   */
  private static final IllegalArgumentException UNCHECKED = new IllegalArgumentException();
  private static final IOException CHECKED = new IOException();
}
