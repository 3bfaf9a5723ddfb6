// Stand-in for the separate `ensure` checks library, which no registry serves: only the checks
// that psl calls. Each throws IllegalStateException with the given message when it fails.
package ensure;

public final class Ensure {

  public static void is_null(Object value, String message) {
    check(null == value, message);
  }

  public static void not_null(Object value, String message) {
    check(null != value, message);
  }

  public static void same(Object a, Object b, String message) {
    check(a == b, message);
  }

  public static void not_same(Object a, Object b, String message) {
    check(a != b, message);
  }

  public static void equals(long a, long b, String message) {
    check(a == b, message);
  }

  public static void greater(long a, long b, String message) {
    check(a > b, message);
  }

  public static void greater_equal(long a, long b, String message) {
    check(a >= b, message);
  }

  private static void check(boolean condition, String message) {
    if (!condition) {
      throw new IllegalStateException(message);
    }
  }

  private Ensure() {/*Prevent instantiation.*/}
}
