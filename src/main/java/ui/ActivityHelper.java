/*
 * Styles an activity by setting its status bar to the header colour and copying the activity title
 * into the header's title text view.
 */
package ui;

import android.app.Activity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.FindmyPhone.R;

public class ActivityHelper {
	public ActivityHelper(Activity activity) {
	}

	public void setupStatusBar(Activity activity) {
		activity.getWindow().setStatusBarColor(activity.getColor(R.color.header));
	}

	// The header is the toolbar: it shows the title.
	public void setupToolbar(RelativeLayout header, Activity activity) {
		((TextView) header.findViewById(R.id.title)).setText(activity.getTitle());
	}
}
