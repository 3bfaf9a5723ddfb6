package psl;

/**
 * Wraps a checked exception thrown by a proxy-dynamically-invoked method.
 */
public class ProxyWrapperException extends RuntimeException {
  private static final long serialVersionUID = 1L;
  
  /**
   * Unchecked, so it can leave DispatcherOp.dispatch overrides that declare no checked
   * exceptions.
   */
  public ProxyWrapperException(Throwable cause) {
    super("Checked exception thrown during proxy dispatch.", cause);
  }
}
