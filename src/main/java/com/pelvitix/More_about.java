/*
 * Static about page whose title text is set in code and whose title-bar back button finishes the
 * activity to return to the previous screen.
 */
package com.pelvitix;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldelor.R;

public class More_about extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about);

		ImageView btn = (ImageView)findViewById(R.id.btn_back);
		// Unlike the top-level screens, this page shows the shared back button and closes with
		// finish, so the back key follows the default behaviour.
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		TextView title = (TextView)findViewById(R.id.windows_title_name);
		title.setText("关于");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.more_about, menu);
		return true;
	}

}
