/*
 * Checks TimingStats as timings are added: count, minimum, maximum, total, average and standard
 * deviation. It also checks that a refused negative timing leaves these unchanged, that the copy
 * constructor does not share state, that aggregation over several stats (one of them empty) works,
 * and that Java serialization round-trips.
 */
package psl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class TimingStatsTest {

  @Test
  public void statistics_copy_aggregate_and_serialization() throws Exception {
    TimingStats a = new TimingStats();
    a.add(4);
    // A single timing is expected to give a stdev of zero.
    assertEquals(0.0, a.stdev(), 0.0);
    a.add(2);
    // Timings 4 and 2 give (2 * 20 - 6 * 6) / (2 * 1) = 2, so stdev is sqrt(2).
    assert_stats(a, 2, 2, 4, 6, 3.0, Math.sqrt(2));
    try {
      a.add(-1);
      fail();
    } catch (IllegalStateException e) {
      assertEquals("timing < 0", e.getMessage());
    }
    // Repeating the check shows the refused -1 changed nothing.
    assert_stats(a, 2, 2, 4, 6, 3.0, Math.sqrt(2));

    TimingStats c = new TimingStats(a);
    // Adding 9 to the copy leaves a at two executions.
    c.add(9);
    assertEquals(2, a.executions());
    // The empty stats adds nothing, so agg combines 4, 2 from a with 4, 2, 9 from c.
    TimingStats agg = TimingStats.aggregate(Arrays.asList(new TimingStats(), a, c));
    // Timings 4 2 4 2 9: (5 * 121 - 21 * 21) / (5 * 4) = 8.2.
    assert_stats(agg, 5, 2, 9, 21, 4.2, Math.sqrt(8.2));

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new ObjectOutputStream(bytes).writeObject(agg);
    // Reading the bytes back must restore every statistic checked below.
    Object read = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    assert_stats((TimingStats) read, 5, 2, 9, 21, 4.2, Math.sqrt(8.2));
  }

  /**
   * Doubles are compared within 1e-9 because average and stdev are computed in floating point.
   */
  private static void assert_stats(TimingStats s, long executions, long minimum, long maximum,
      long total, double average, double stdev) {
    assertEquals(executions, s.executions());
    assertEquals(minimum, s.minimum());
    assertEquals(maximum, s.maximum());
    assertEquals(total, s.total());
    assertEquals(average, s.average(), 1e-9);
    assertEquals(stdev, s.stdev(), 1e-9);
  }
}
