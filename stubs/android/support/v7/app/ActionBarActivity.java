// Stand-in for appcompat's ActionBarActivity (appcompat is not served by any registry): a plain FragmentActivity.
package android.support.v7.app;

/**
 * Lacks appcompat's getSupportActionBar.
 */
public class ActionBarActivity extends android.support.v4.app.FragmentActivity {
}
