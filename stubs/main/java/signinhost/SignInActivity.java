// Stand-in for the sign-in screens of the outside services (Facebook, Google, Twitter, VK, Amazon, Kakao): the user types who signs in, or cancels.
package signinhost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SignInActivity extends Activity implements View.OnClickListener {
	public static final String EXTRA_SERVICE = "service";
	private static final String EXTRA_LISTENER = "listener";

	/** For services that answer a listener instead of onActivityResult. */
	public interface Listener {
		void onResult(int resultCode, Intent data);
	}

	private static final Map<String, Listener> listeners = new HashMap<String, Listener>();

	private EditText id, name, email;
	private Button signIn, cancel;
	private boolean answered;

	public static Intent intent(Context context, String service) {
		return new Intent(context, SignInActivity.class).putExtra(EXTRA_SERVICE, service);
	}

	public static void start(Context context, String service, Listener listener) {
		String key = UUID.randomUUID().toString();
		synchronized (listeners) {
			listeners.put(key, listener);
		}
		Intent intent = intent(context, service).putExtra(EXTRA_LISTENER, key);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Result data for a user: the fields given plus a token (and secret) the service issues. */
	public static Intent signedIn(String service, String userId, String userName, String userEmail) {
		Bundle user = new Bundle();
		user.putString(SignInAccounts.ID, userId);
		user.putString(SignInAccounts.NAME, userName);
		user.putString(SignInAccounts.EMAIL, userEmail);
		user.putString(SignInAccounts.TOKEN, UUID.randomUUID().toString().replace("-", ""));
		user.putString(SignInAccounts.SECRET, UUID.randomUUID().toString().replace("-", ""));
		SignInAccounts.put(service, user);
		return new Intent().putExtras(user);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("Sign in: " + getIntent().getStringExtra(EXTRA_SERVICE));
		layout.addView(title);
		id = field(layout, "user id");
		name = field(layout, "name");
		email = field(layout, "e-mail");
		signIn = new Button(this);
		signIn.setText("Sign in");
		signIn.setOnClickListener(this);
		layout.addView(signIn);
		cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(this);
		layout.addView(cancel);
		setContentView(layout);
	}

	private EditText field(LinearLayout layout, String hint) {
		EditText text = new EditText(this);
		text.setHint(hint);
		layout.addView(text);
		return text;
	}

	@Override
	public void onClick(View v) {
		if (v == signIn) {
			if (TextUtils.isEmpty(id.getText())) {
				id.setError("required");
				return;
			}
			answer(RESULT_OK, signedIn(getIntent().getStringExtra(EXTRA_SERVICE), id.getText().toString(),
					name.getText().toString(), email.getText().toString()));
		} else {
			answer(RESULT_CANCELED, null);
		}
	}

	@Override
	public void onBackPressed() {
		answer(RESULT_CANCELED, null);
	}

	private void answer(int resultCode, Intent data) {
		if (answered) {
			return;
		}
		answered = true;
		setResult(resultCode, data);
		finish();
		Listener listener;
		synchronized (listeners) {
			listener = listeners.remove(getIntent().getStringExtra(EXTRA_LISTENER));
		}
		if (listener != null) {
			listener.onResult(resultCode, data);
		}
	}
}
