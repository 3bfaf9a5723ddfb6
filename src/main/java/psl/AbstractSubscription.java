package psl;

import ensure.Ensure;

/**
 * A registered subscriber and the delivery of the operations dispatched to it.
 * @param <SUB_T>
 */
abstract class AbstractSubscription<SUB_T> {

  AbstractSubscription(SUB_T subscriber) {
    Ensure.not_null(subscriber, "subscriber == null");
    m_subscriber = subscriber;
  }

  final SUB_T subscriber() {
    return m_subscriber;
  }

  /**
   * Queue an operation for later delivery.
   */
  abstract void dispatch(DispatcherOp<SUB_T> op);

  /**
   * Deliver one queued operation.
   */
  abstract void flow_transfer();

  private final SUB_T m_subscriber;
}
