package psl;

import ensure.Ensure;

import java.io.Serializable;
import java.util.List;

/**
 * Thread-safe class for collecting recurring timing statistics.
 * 
 */
public class TimingStats implements Serializable {

  public TimingStats() {
    m_executions = 0;
    m_minimum_ms = 0;
    m_maximum_ms = 0;
    m_total_ms = 0;
    m_total_sq_ms = 0;
  }

  public TimingStats(TimingStats c) {
    Ensure.not_null(c, "c == null");
    // Locks the source so all five fields come from one consistent state.
    synchronized (c) {
      m_executions = c.m_executions;
      m_minimum_ms = c.m_minimum_ms;
      m_maximum_ms = c.m_maximum_ms;
      m_total_ms = c.m_total_ms;
      m_total_sq_ms = c.m_total_sq_ms;
    }
  }

  /**
   * Return the number of executions.
   */
  public synchronized long executions() {
    return m_executions;
  }

  /**
   * Return the minimum time of invocation in milliseconds.
   */
  public synchronized long minimum() {
    return m_minimum_ms;
  }

  /**
   * Return the maximum time of invocation in milliseconds.
   */
  public synchronized long maximum() {
    return m_maximum_ms;
  }

  /**
   * Return the total time of invocation in milliseconds.
   */
  public synchronized long total() {
    return m_total_ms;
  }

  /**
   * Return the average time of invocation in milliseconds.
   */
  public synchronized double average() {
    if (0 == m_executions)
      return 0.0;
    return (double) m_total_ms / m_executions;
  }

  /**
   * Return the standard deviation of invocation times in milliseconds.
   */
  public synchronized double stdev() {
    // Sample deviation needs at least two timings; with fewer it returns 0.0.
    if (m_executions <= 1)
      return 0.0;
    // Computes sqrt((n*sum(t^2) - sum(t)^2) / (n*(n-1))). For timings 2 and 4: (2*20 - 36) / 2 =
    // 2, giving about 1.414.
    double x = m_executions * m_total_sq_ms;
    double y = m_total_ms * m_total_ms;
    double z = m_executions * (m_executions - 1);
    return Math.sqrt((x - y) / z);
  }

  /**
   * Add a new timing.
   * 
   * @param timing
   *            Non-negative time in milliseconds.
   */
  public synchronized void add(long timing) {
    Ensure.greater_equal(timing, 0L, "timing < 0");
    ++m_executions;
    // The first timing seeds both minimum and maximum; otherwise the initial 0 would remain the
    // minimum.
    if (1 == m_executions) {
      m_minimum_ms = timing;
      m_maximum_ms = timing;
    } else {
      m_minimum_ms = Math.min(m_minimum_ms, timing);
      m_maximum_ms = Math.max(m_maximum_ms, timing);
    }
    m_total_ms += timing;
    m_total_sq_ms += (timing * timing);
  }

  public static TimingStats aggregate(final List<TimingStats> data) {
    Ensure.not_null(data, "data == null");
    // agg is local and not shared until returned, so only each source is locked.
    TimingStats agg = new TimingStats();
    for (TimingStats ts : data) {
      synchronized (ts) {
        // Skipping empty stats keeps their zero minimum out of the aggregate.
        if (0 == ts.m_executions)
          continue;
        // The first non-empty entry seeds minimum and maximum. An empty list yields all zeros.
        if (0 == agg.m_executions) {
          agg.m_maximum_ms = ts.m_maximum_ms;
          agg.m_minimum_ms = ts.m_minimum_ms;
        } else {
          agg.m_maximum_ms = Math.max(agg.m_maximum_ms, ts.m_maximum_ms);
          agg.m_minimum_ms = Math.min(agg.m_minimum_ms, ts.m_minimum_ms);
        }
        agg.m_executions += ts.m_executions;
        agg.m_total_ms += ts.m_total_ms;
        agg.m_total_sq_ms += ts.m_total_sq_ms;
      }
    }
    return agg;
  }

  private static final long serialVersionUID = 1L;
  private long m_executions;
  private long m_minimum_ms;
  private long m_maximum_ms;
  private long m_total_ms;
  private long m_total_sq_ms;
}
