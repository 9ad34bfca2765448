// Stand-in for Picasso under its ProGuard name t: hands on to com.squareup.picasso.Picasso.
package b.e.a;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;

public class t {
    private final Picasso picasso;

    private t(Picasso picasso) {
        this.picasso = picasso;
    }

    /** Picasso.with(Context) */
    public static t a(Context context) {
        return new t(Picasso.with(context));
    }

    /** load(Uri) */
    public x a(Uri uri) {
        return new x(picasso.load(uri));
    }
}
