/*
 * Stand-in for appcompat-v7's ActionBar, which no registry here serves: it hands each call on to
 * the framework action bar that it wraps.
 */
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar frameworkActionBar;

    public ActionBar(android.app.ActionBar frameworkActionBar) {
        this.frameworkActionBar = frameworkActionBar;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        frameworkActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }
}
