// Stand-in for the support library's FragmentManager: wraps the activity's framework
// FragmentManager.
package android.support.v4.app;

/**
 * Has none of the library manager's public methods.
 */
public class FragmentManager {
    final android.app.FragmentManager fragmentManager;

    FragmentManager(android.app.FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
