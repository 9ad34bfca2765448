// Stand-in for the support library's PopupMenu, on the framework android.widget.PopupMenu.
package android.support.v7.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class PopupMenu {
    private final android.widget.PopupMenu popup;

    public PopupMenu(Context context, View anchor) {
        popup = new android.widget.PopupMenu(context, anchor);
    }

    public MenuInflater getMenuInflater() {
        return popup.getMenuInflater();
    }

    public Menu getMenu() {
        return popup.getMenu();
    }

    /**
     * There is no dismiss or setOnDismissListener, which the support library's PopupMenu has.
     */
    public void show() {
        popup.show();
    }

    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        if (listener == null) {
            popup.setOnMenuItemClickListener(null);
            return;
        }
        popup.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return listener.onMenuItemClick(item);
            }
        });
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }
}
