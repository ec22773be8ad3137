// Stand-in for the support library's AppCompatActivity, in the shrunk form MainActivity calls.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    private final AppCompatDelegate delegate = new AppCompatDelegate(this);

    /** The delegate that sets the action bar. */
    public AppCompatDelegate b() {
        return delegate;
    }
}
