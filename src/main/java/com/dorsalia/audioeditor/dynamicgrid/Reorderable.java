/*
 * Contract for an adapter whose items can be moved and that lays them out in columns.
 */
package com.dorsalia.audioeditor.dynamicgrid;

public interface Reorderable {

  void moveItem(int from, int to);

  int getColumnCount();

}
