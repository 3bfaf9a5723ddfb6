package psl;

/**
 * Broadcasts operations to registered subscribers.
 * @param <SUB_T>
 */
public interface Dispatcher<SUB_T> {

  /**
   * Register a subscriber whose operations are delivered on the dispatching thread.
   */
  void add_sync(SUB_T subscriber);

  /**
   * Register a subscriber whose operations are delivered on the global dispatcher's threads.
   */
  void add_async(SUB_T subscriber);

  /**
   * Unregister a subscriber so later operations no longer reach it.
   */
  void remove(SUB_T subscriber);
}
