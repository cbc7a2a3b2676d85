// Stand-in for the vendor firmware's framework under Robolectric: its IWindowManager has key-event methods that android-all's lacks.
package talvora.hardware;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

/**
 * Robolectric loads android-all's IWindowManager, so calls of the vendor methods from
 * com.talvora.hardware are rewritten to reach the same-named method of the window manager object
 * (VendorWindowManager); a window manager without it fails as a stock framework would.
 */
public class VendorFirmwareTestRunner extends RobolectricTestRunner {
	private static final String WINDOW_MANAGER = "android.view.IWindowManager";

	public VendorFirmwareTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected Collection<Interceptor> findInterceptors() {
		List<Interceptor> interceptors = new ArrayList<Interceptor>(super.findInterceptors());
		interceptors.add(new KeyEventInterceptor());
		return interceptors;
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.addInstrumentedPackage("com.talvora.hardware").build();
	}

	/** Robolectric makes its own instance of each interceptor, so this one has a public no-argument constructor. */
	public static class KeyEventInterceptor extends Interceptor {
		public KeyEventInterceptor() {
			super(new MethodRef(WINDOW_MANAGER, "registerKeyEventListener"),
					new MethodRef(WINDOW_MANAGER, "unregisterKeyEventListener"));
		}

		@Override
		public Function<Object, Object> handle(final MethodSignature signature) {
			return new Function<Object, Object>() {
				public Object call(Class<?> theClass, Object self, Object[] params) {
					try {
						return forward(self, signature.methodName, params[0]);
					} catch (RuntimeException | Error e) {
						throw e;
					} catch (Throwable t) {
						throw new RuntimeException(t);
					}
				}
			};
		}

		@Override
		public MethodHandle getMethodHandle(String methodName, MethodType type)
				throws NoSuchMethodException, IllegalAccessException {
			MethodHandle forward = MethodHandles.lookup().findStatic(VendorFirmwareTestRunner.class, "forward",
					MethodType.methodType(Object.class, Object.class, String.class, Object.class));
			return MethodHandles.insertArguments(forward, 1, methodName);
		}
	}

	public static Object forward(Object windowManager, String methodName, Object arg) throws Throwable {
		for (Method m : windowManager.getClass().getMethods()) {
			if (m.getName().equals(methodName) && m.getParameterCount() == 1) {
				try {
					return m.invoke(windowManager, arg);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		}
		throw new AbstractMethodError(WINDOW_MANAGER + "." + methodName);
	}
}
