package psl;

import ensure.Ensure;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Thread pool that runs submitted tasks and can wait until all of them have finished.
 */
public class AsyncDispatcher {

  /**
   * @param name - Non-null. Start of each thread's name.
   * @param handler - Receives what a task throws; null for Java's default handling.
   * @param threads - Number of threads, greater than zero.
   */
  public AsyncDispatcher(final String name, final Thread.UncaughtExceptionHandler handler, int threads) {
    Ensure.not_null(name, "name == null");
    Ensure.greater(threads, 0, "threads <= 0");
    m_executor = Executors.newFixedThreadPool(threads, new ThreadFactory() {
      @Override
      public Thread newThread(Runnable r) {
        Thread t = new Thread(r);
        t.setName(name + "-" + t.getId());
        t.setUncaughtExceptionHandler(handler);
        return t;
      }
    });
  }

  /**
   * Run the task on one of the pool's threads.
   */
  public void submit(final Runnable r) {
    Ensure.not_null(r, "r == null");
    // Counted before it is queued, so a task submitted by a running task keeps wait_clear waiting.
    synchronized (this) {
      ++m_pending;
    }
    m_executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          r.run();
        } catch (Throwable e) {
          // Handled here rather than thrown, so the thread lives on and the count below is kept.
          Thread t = Thread.currentThread();
          t.getUncaughtExceptionHandler().uncaughtException(t, e);
        } finally {
          synchronized (AsyncDispatcher.this) {
            if (0 == --m_pending) {
              AsyncDispatcher.this.notifyAll();
            }
          }
        }
      }
    });
  }

  /**
   * Block until every task submitted so far, and every task those submit, has finished.
   */
  public synchronized void wait_clear() {
    try {
      while (0 != m_pending) {
        wait();
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Let queued tasks finish, then end the threads.
   */
  public void shutdown() {
    m_executor.shutdown();
  }

  private final ExecutorService m_executor;
  private long m_pending;
}
