// Stand-in for the support library's AppCompatDelegate, in the shrunk form MainActivity calls.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatDelegate {

    private final Activity activity;

    AppCompatDelegate(Activity activity) {
        this.activity = activity;
    }

    /** Makes the toolbar the activity's action bar. */
    public void a(Toolbar toolbar) {
        activity.setActionBar(toolbar);
    }
}
