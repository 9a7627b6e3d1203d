/*
 * Builds its view in code: a single TextView with the custName extra, empty when that extra is
 * absent.
 */
package ralleren.ncs.voip;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The call screen: shows whom the call is with.
 */
public class AVActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView custName = new TextView(this);
		custName.setText(getIntent().getStringExtra("custName"));
		setContentView(custName);
	}
}
