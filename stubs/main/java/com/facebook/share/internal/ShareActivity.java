// Stand-in for the Facebook share and invite dialogs' screen: shows what is shared, the user posts or cancels.
package com.facebook.share.internal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;


public class ShareActivity extends Activity implements View.OnClickListener {

	public static final String EXTRA_LINES = "lines";
	public static final String EXTRA_ACTION = "action";
	/** Result extras: the id of a new post, or the invite's completion flag. */

	private Button post;

	/** True for an http or https address, the only kind Facebook accepts. */
	public static boolean isWebUri(Uri uri) {
		return uri != null && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (String line : getIntent().getStringArrayExtra(EXTRA_LINES)) {
			TextView text = new TextView(this);
			text.setText(line);
			layout.addView(text);
		}
		post = new Button(this);
		post.setText(getIntent().getStringExtra(EXTRA_ACTION));
		post.setOnClickListener(this);
		layout.addView(post);
		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(this);
		layout.addView(cancel);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		if (v == post) {
			setResult(RESULT_OK, new Intent());
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
