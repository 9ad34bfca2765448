// Stand-in for the support library's AppCompatActivity (ProGuard name d), on the framework Activity.
package android.support.v7.app;

public class d extends android.support.v4.app.d {
    private a actionBar;

    public d() {
    }

    /**
     * getSupportActionBar(): never null, so it may be called after FEATURE_NO_TITLE.
     */
    public a g() {
        if (actionBar == null) {
            actionBar = new a(this);
        }
        return actionBar;
    }
}
