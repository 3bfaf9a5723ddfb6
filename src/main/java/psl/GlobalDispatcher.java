/*
 * Keeps one process-wide AsyncDispatcher in a static field: instance() builds a default one on
 * first use, submit and wait_clear forward to it, and shutdown stops it and clears the field so
 * the next call builds a fresh one.
 */
package psl;

import ensure.Ensure;

/**
 * Static (global), lazy-initialized wrapper around AsyncDispatcher.
 */
public final class GlobalDispatcher {
  
  public static synchronized AsyncDispatcher instance() {
    if (null == m_dispatcher) {
      m_dispatcher = new AsyncDispatcher(DEFAULT_NAME, null, DEFAULT_THREADS);
    }
    return m_dispatcher;
  }
  
  /**
   * Must run before any instance, submit or wait_clear call, since those build the default
   * dispatcher and this null check would then fail.
   */
  public static synchronized void init(AsyncDispatcher dispatcher) {
    Ensure.is_null(m_dispatcher, "m_dispatcher != null");
    Ensure.not_null(dispatcher, "dispatcher == null");
    m_dispatcher = dispatcher;
  }
  
  public static void submit(Runnable r) {
    Ensure.not_null(r, "r == null");
    instance().submit(r);
  }
  
  public static void wait_clear() {
    instance().wait_clear();
  }
  
  public static synchronized void shutdown() {
    if (null != m_dispatcher) {
      m_dispatcher.shutdown();
      m_dispatcher = null;
    }
  }
  
  private GlobalDispatcher() {/*Prevent instantiation.*/}
  
  private static final String DEFAULT_NAME = "global-dispatcher";
  private static final int DEFAULT_THREADS = 5;
  private static AsyncDispatcher m_dispatcher;
}
