package psl;

/**
 * Subscription that queues operations in order and delivers them on the global dispatcher's
 * threads, one at a time.
 *
 * @param <SUB_T>
 */
class AsyncSubscription<SUB_T> extends SyncSubscription<SUB_T> {

  public AsyncSubscription(SUB_T subscriber) {
    super(subscriber);
  }

  @Override
  void flow_transfer() {
    GlobalDispatcher.submit(new Runnable() {
      @Override
      public void run() {
        // Each task delivers the oldest queued op; the lock keeps deliveries one at a time and so
        // in dispatch order. It is not the queue's lock, so dispatch never waits for delivery.
        synchronized (m_delivery_lock) {
          AsyncSubscription.super.flow_transfer();
        }
      }
    });
  }

  private final Object m_delivery_lock = new Object();
}
