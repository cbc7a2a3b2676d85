// Stand-in for the game engine's native side: keeps and prints every call the Java side makes into it.
package gamehost;

import java.util.ArrayList;
import java.util.List;

public final class Engine {

	private static final List<String> calls = new ArrayList<String>();

	private Engine() {
	}

	/** Records one native call, e.g. "OnLogin(2, 1001, token)". */
	static void received(String name, Object... args) {
		StringBuilder sb = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			Object a = args[i];
			sb.append(a instanceof byte[] ? "byte[" + ((byte[]) a).length + "]" : String.valueOf(a));
		}
		String call = sb.append(')').toString();
		synchronized (calls) {
			calls.add(call);
			calls.notifyAll();
		}
		System.out.println("[engine] " + call);
	}

	public static List<String> calls() {
		synchronized (calls) {
			return new ArrayList<String>(calls);
		}
	}

	public static void clear() {
		synchronized (calls) {
			calls.clear();
		}
	}

	/** Waits up to timeoutMs for a call whose text starts with prefix; returns it or null. */
	public static String await(String prefix, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (calls) {
			while (true) {
				for (String c : calls) {
					if (c.startsWith(prefix)) {
						return c;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					return null;
				}
				calls.wait(left);
			}
		}
	}

}
