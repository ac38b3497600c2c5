/*
 * Stand-in for appcompat-v7's AppCompatActivity, which no registry here serves: a support-v4
 * FragmentActivity whose action bar is the framework's own, set from a Toolbar.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    /**
     * Sets the framework action bar, where AppCompat installs its own support action bar.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
