// Host of the start command: launches GL2JNIActivity under Robolectric from the launcher intent and plays the engine's calls.
package gamehost;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.snail.jointoperation.SnailJointOperationSDK;
import com.snail.server.LogServer;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class GameRun {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(GameRun.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The game's install data: config.ini beside the engine's files, every address on this machine.
		LogServer logs = new LogServer();
		File setUp = app.getExternalFilesDir(null);
		setUp.mkdirs();
		FileWriter ini = new FileWriter(new File(setUp, "config.ini"));
		ini.write("[pushAddress]\nvalue=127.0.0.1\nport=5222\n"
				+ "[BreakPad]\nBreakPadURL=" + logs.url("/crashlogs/api/comm/cpp") + "\n"
				+ "[CollectionURLs]\ndataCollectInitURL=" + logs.url("/crashlogs") + "\n"
				+ "[FreeMemory]\nwarnvalue=20\n");
		ini.close();

		// The account server stand-in at the sandbox address the shipped settings name; the player allowed storage.
		AccountServer accounts = new AccountServer().start(8790);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("[host] launch " + launch);
		Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity game = Robolectric.buildActivity(start, launch).setup().get();

		// The engine's side, as the game calls the SDK.
		SnailJointOperationSDK.appSetting(SnailJointOperationSDK.SNAIL_SCREEN_ORIENTATION_LANDSCAPE, 1);
		SnailJointOperationSDK.init("129", "appkey", "1", "appsecret", SnailJointOperationSDK.ChannelName());
		idle();
		SnailJointOperationSDK.login("1");
		idle();

		// Android's part: bring up each screen the SDK starts; the last one is what the player sees.
		Activity screen = game;
		for (int i = 0; i < 50; i++) {
			Intent shown = shadowOf(game).getNextStartedActivity();
			if (shown == null) {
				idle();
				Thread.sleep(20);
				continue;
			}
			Class<? extends Activity> page = Class.forName(shown.getComponent().getClassName()).asSubclass(Activity.class);
			screen = Robolectric.buildActivity(page, shown).setup().get();
			idle();
		}
		String page = screen.getIntent().getStringExtra("class");
		System.out.println("[host] screen " + (page != null ? page : screen.getClass().getName()) + ":");
		print(screen.getWindow().getDecorView(), "  ");
		System.out.println("[host] engine received " + Engine.calls());
		accounts.stop();
		logs.close();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Prints the texts of the visible views, one a line.
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		} else if (v instanceof TextView && ((TextView) v).getHint() != null) {
			System.out.println(indent + v.getClass().getSimpleName() + " (" + ((TextView) v).getHint() + ")");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
