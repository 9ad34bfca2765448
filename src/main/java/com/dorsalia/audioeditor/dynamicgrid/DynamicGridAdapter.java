/*
 * Base for a reorderable grid adapter: it keeps its own list copy of the items, gives each a
 * stable id when loaded, and moves items within that copy. Subclasses supply the views; the column
 * count is fixed at construction.
 */
package com.dorsalia.audioeditor.dynamicgrid;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class DynamicGridAdapter extends StableIdAdapter {

  private ArrayList<Object> items = new ArrayList();
  private int columnCount;
  private Context context;

  public DynamicGridAdapter(Context context, List<?> items, int columnCount) {
    this.context = context;
    this.columnCount = columnCount;
    loadItems(items);
  }

  /**
   * Ids are registered in list order before the items are added, so every item has an id once
   * getItemId can reach it.
   */
  private void loadItems(List<?> itemList) {
    registerItems(itemList);
    this.items.addAll(itemList);
  }

  @Override
  public int getColumnCount() {
    return columnCount;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public void moveItem(int from, int to) {
    // A target at or past the end is ignored, leaving the list and the views unchanged.
    if (to < getCount()) {
      GridUtils.move(items, from, to);
      notifyDataSetChanged();
    }
  }

  public Context getContext() {
    return this.context;
  }

}
