/*
 * Buffers ops for one subscriber in a FIFO deque: dispatch appends an op, and each flow_transfer
 * removes the oldest and runs it on the subscriber without holding this object's lock. A
 * flow_transfer with no op queued fails the size check.
 */
package psl;

import ensure.Ensure;

import java.util.Deque;
import java.util.LinkedList;

/**
 * Subscription that queues operations and delivers them in order on flow
 * transfer.
 *
 * @param <SUB_T>
 */
class SyncSubscription<SUB_T> extends AbstractSubscription<SUB_T> {
  
  @Override
  synchronized void dispatch(DispatcherOp<SUB_T> op) {
    Ensure.not_null(op, "op == null");
    m_queue.addLast(op);
  }
  
  public SyncSubscription(SUB_T subscriber) {
    super(subscriber);
  }
  
  @Override
  void flow_transfer() {
    DispatcherOp<SUB_T> dop = dequeue_first();
    dop.dispatch(subscriber());
  }
  
  private synchronized DispatcherOp<SUB_T> dequeue_first() {
    Ensure.greater(m_queue.size(), 0, "m_queue.size() <= 0");
    return m_queue.removeFirst();
  }
  
  private Deque<DispatcherOp<SUB_T>> m_queue = new LinkedList<DispatcherOp<SUB_T>>();
}
