package psl;

/**
 * One operation, delivered to one subscriber.
 * @param <SUB_T>
 */
public interface DispatcherOp<SUB_T> {

  /**
   * Perform the operation on the subscriber.
   */
  void dispatch(SUB_T sub);
}
