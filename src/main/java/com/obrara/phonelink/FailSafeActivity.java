package com.obrara.phonelink;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Button;

/**
 * Opened by MyService after its connection retries are used up. The one button leads out to the
 * system app settings screen.
 */
public class FailSafeActivity extends Activity {
	private Button jumpButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fail_safe);
		jumpButton = findViewById(R.id.jump_button);
        jumpButton.setOnClickListener(new FailSafeClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fail_safe, menu);
		return true;
	}

}
