/*
 * Turns calls on a generated implementation of a subscriber interface into broadcasts: the
 * invocation handler passes each method and its arguments to invoked, which wraps them in an op
 * that the inherited dispatch runs on every registered subscriber. Exceptions thrown by a
 * subscriber are rethrown as they are when unchecked, and wrapped in ProxyWrapperException when
 * checked.
 */
package psl;

import ensure.Ensure;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * LocalDispatcher that creates a Proxy of a user-defined interface class and dispatches all invocations.
 * @param <SUB_T>
 */
public class ProxyLocalDispatcher<SUB_T> extends LocalDispatcher<SUB_T> {
  
  public ProxyLocalDispatcher(Class<SUB_T> sub_class) {
    Ensure.not_null(sub_class, "sub_class == null");
    InvocationHandler ih = new InvocationHandler() {
      @Override
      public Object invoke(Object obj, final Method m, final Object[] args) throws Throwable {
        // Rejects handler calls for any proxy other than the one this dispatcher built.
        Ensure.same(m_proxy, obj, "m_proxy != obj");
        Ensure.not_null(m, "m == null");
        invoked(m, args);
        // Every proxied call returns null, because subscribers' own return values are never
        // collected.
        return null;
      }
    };
    Object proxy = Proxy.newProxyInstance(sub_class.getClassLoader(), new Class<?>[]{sub_class}, ih);
    m_proxy = sub_class.cast(proxy);
  }
  
  public SUB_T proxy() {
    return m_proxy;
  }
  
  private void invoked(final Method m, final Object[] args) throws Throwable {
    Ensure.not_null(m, "m == null");
    dispatch(new DispatcherOp<SUB_T>() {
      @Override
      public void dispatch(SUB_T sub) {
        try {
          m.invoke(sub, args); //Checked exceptions are wrapped in ProxyWrapperException.
        } catch(Throwable e) {
          Throwable t = e;
          // Reflection wraps whatever the subscriber method threw, so the cause is unwrapped here
          // so that the original exception reaches the caller of dispatch.
          if(t instanceof InvocationTargetException) {
            t = ((InvocationTargetException)t).getCause();
            Ensure.not_null(t, "InvocationTargetException must have a cause.");
          }
          if(t instanceof RuntimeException) {
            throw (RuntimeException)t;
          } else if(t instanceof Error) {
            throw (Error)t;
          } else {
            throw new ProxyWrapperException(t);
          }
        }
      }
    });
  }
    
  private SUB_T m_proxy;
}
