// Stand-in for Picasso's RequestCreator under its ProGuard name x: hands on to
// com.squareup.picasso.RequestCreator.
package b.e.a;

import android.widget.ImageView;

import com.squareup.picasso.RequestCreator;

public class x {
    private final RequestCreator request;

    x(RequestCreator request) {
        this.request = request;
    }

    /** resize(width, height) */
    public x a(int targetWidth, int targetHeight) {
        request.resize(targetWidth, targetHeight);
        return this;
    }

    /** placeholder(resId) */
    public x a(int placeholderResId) {
        request.placeholder(placeholderResId);
        return this;
    }

    /** into(ImageView) */
    public void a(ImageView target) {
        request.into(target);
    }
}
