package psl;

import ensure.Ensure;

import java.util.ArrayList;
import java.util.List;

/**
 * Thread-safe, broadcast-style dispatch
 * @param <SUB_T>
 */
public class LocalDispatcher<SUB_T> implements Dispatcher<SUB_T> {
  
  /**
   * Register a synchronous subscriber for future dispatch. Operations are
   * queued and delivered in order.
   * @param subscriber - Non-null. Must not already be registered.
   */
  @Override
  public synchronized void add_sync(final SUB_T subscriber) {
    Ensure.not_null(subscriber, "subscriber == null");
    Ensure.equals(-1, index(subscriber), "-1 != index(subscriber)");
    m_subscriptions.add(new SyncSubscription<SUB_T>(subscriber));
  }
  
  /**
   * Register an asynchronous subscriber for future dispatch.
   * @param subscriber - Non-null. Must not already be registered.
   */
  @Override
  public synchronized void add_async(final SUB_T subscriber) {
    Ensure.not_null(subscriber, "subscriber == null");
    Ensure.equals(-1, index(subscriber), "-1 != index(subscriber)");
    m_subscriptions.add(new AsyncSubscription<SUB_T>(subscriber));
  }
  
  @Override
  public synchronized void remove(final SUB_T subscriber) {
    Ensure.not_null(subscriber, "subscriber == null");
    // Removing a subscriber that is not registered fails rather than being ignored.
    Ensure.not_same(-1, index(subscriber), "-1 == index(subscriber)");
    m_subscriptions.remove(index(subscriber));
  }
  
  /**
   * Matches by identity, not equals, so two equal but distinct subscribers can both register.
   */
  private int index(final SUB_T subscriber) {
    Ensure.not_null(subscriber, "subscriber == null");
    for(int i=0; i<m_subscriptions.size(); i++) {
      if(m_subscriptions.get(i).subscriber() == subscriber) return i;
    }
    return -1;
  }
  
  /**
   * Enqueues the op on every subscription under the lock before any delivery, so each subscriber
   * sees ops in dispatch order.
   */
  public synchronized void dispatch(DispatcherOp<SUB_T> op) {
    Ensure.not_null(op, "op == null");
    for(AbstractSubscription<SUB_T> s : m_subscriptions) {
      s.dispatch(op);
    }
    Throwable failure = null;
    //Iterate over a copy of the subscription list, since subscribers
    //may be added or removed during iteration and we do not want to raise
    //ConcurrentModificationExceptions.
    for(AbstractSubscription<SUB_T> s : new ArrayList<AbstractSubscription<SUB_T>>(m_subscriptions)) {
      // A subscriber removed by a callback is still in the copy and still receives this op; one
      // added meanwhile has nothing queued and is not in the copy.
      try {
        s.flow_transfer();
      } catch(RuntimeException | Error e) {
        // Every subscriber still receives this op, so none is left an op behind; the first
        // failure is rethrown afterwards.
        if(failure == null) failure = e;
      }
    }
    if(failure instanceof RuntimeException) {
      throw (RuntimeException)failure;
    } else if(failure instanceof Error) {
      throw (Error)failure;
    }
  }
  
  private List<AbstractSubscription<SUB_T>> m_subscriptions = new ArrayList<AbstractSubscription<SUB_T>>();
}
