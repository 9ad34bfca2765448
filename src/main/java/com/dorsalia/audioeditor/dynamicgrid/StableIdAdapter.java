/*
 * Gives each registered item a fixed id from a running counter, keyed by the item itself, so an
 * item keeps its id when it moves.
 */
package com.dorsalia.audioeditor.dynamicgrid;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

public abstract class StableIdAdapter extends BaseAdapter implements Reorderable {
  private HashMap<Object, Integer> stableIds = new HashMap<Object, Integer>();
  private int nextId = 0;

  public void registerItem(Object item) {
    // Registering an equal item again replaces its id and does not grow the map.
    stableIds.put(item, nextId++);
  }

  @Override
  public final long getItemId(int position) {
    // Out-of-range positions give -1; the bound is the number of distinct registered items.
    if (position < 0 || position >= stableIds.size()) {
      return -1L;
    }
    return stableIds.get(getItem(position));
  }

  public void registerItems(List<?> items) {
    for (Object item : items) {
      registerItem(item);
    }
  }

  @Override
  public final boolean hasStableIds() {
    return true;
  }


}
