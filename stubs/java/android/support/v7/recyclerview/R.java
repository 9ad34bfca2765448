// Stand-in for the support recyclerview library's R: the one id the in-tree ItemTouchUIUtilImpl
// uses as a View tag key (an application-range id, outside the app's own 0x7f ids).
package android.support.v7.recyclerview;

public final class R {

    public static final class id {
        public static final int item_touch_helper_previous_elevation = 0x7e0b0001;
    }
}
