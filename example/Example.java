package example;

import java.util.Arrays;

import psl.GlobalDispatcher;
import psl.ProxyLocalDispatcher;
import psl.TimingStats;

/**
 * Broadcasts each timing given as an argument to one synchronous and one asynchronous subscriber,
 * then prints their statistics and their aggregate. Run after the build, from the repository root:
 * java -cp target/classes example/Example.java 40 25 60
 */
public class Example {

  /**
   * What the subscribers receive through the proxy.
   */
  public interface Timed {
    void timed(long timing_ms);
  }

  /**
   * Adds every timing it receives to its own statistics.
   */
  static class Collector implements Timed {
    @Override
    public void timed(long timing_ms) {
      m_stats.add(timing_ms);
    }

    final TimingStats m_stats = new TimingStats();
  }

  public static void main(String[] args) {
    try {
      ProxyLocalDispatcher<Timed> dispatcher = new ProxyLocalDispatcher<Timed>(Timed.class);
      Collector sync = new Collector();
      Collector async = new Collector();
      dispatcher.add_sync(sync);
      dispatcher.add_async(async);
      for (String arg : args) {
        dispatcher.proxy().timed(Long.parseLong(arg));
      }
      GlobalDispatcher.wait_clear();
      print("sync", sync.m_stats);
      print("async", async.m_stats);
      print("aggregate", TimingStats.aggregate(Arrays.asList(sync.m_stats, async.m_stats)));
    } finally {
      // Ends the pool's threads, also when a timing is refused, so the program can exit.
      GlobalDispatcher.shutdown();
    }
  }

  private static void print(String name, TimingStats s) {
    System.out.printf("%-9s executions %d, minimum %d, maximum %d, average %.2f, stdev %.2f%n",
        name, s.executions(), s.minimum(), s.maximum(), s.average(), s.stdev());
  }
}
