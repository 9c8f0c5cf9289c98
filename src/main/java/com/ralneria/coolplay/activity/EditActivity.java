/*
 * Lets the user edit a text value passed in the "data" extra, with an optional "title" extra shown
 * above it, and returns the edited text to the caller.
 */
package com.ralneria.coolplay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneria.coolplay.R;

public class EditActivity extends BaseActivity {

	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_edit);
		editText = (EditText) findViewById(R.id.edittext);

		String title = getIntent().getStringExtra("title");
		String data = getIntent().getStringExtra("data");
		if (title != null)
			((TextView) findViewById(R.id.tv_title)).setText(title);
		if (data != null)
			editText.setText(data);
		// move cursor to the end
		editText.setSelection(editText.length());
	}

	/**
	 * Takes a View so it can serve as a layout click handler. It returns the current text under
	 * the same "data" key with RESULT_OK, then closes.
	 */
	public void save(View view) {
		setResult(RESULT_OK, new Intent().putExtra("data", editText.getText().toString()));
		finish();
	}
}
