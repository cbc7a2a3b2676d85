// Stand-in for the game engine's native library: receives SnailRecorder's natives (a Robolectric shadow).
package gamehost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.snail.jointoperation.SnailRecorder")
public class ShadowSnailRecorder {

	@Implementation
	protected static void onUpdateRecorder(byte[] bytes, int len) {
		Engine.received("onUpdateRecorder", bytes, len);
	}

	@Implementation
	protected static void onPlayRecordOver(String Id) {
		Engine.received("onPlayRecordOver", Id);
	}
}
