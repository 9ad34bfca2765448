/*
 * Static helpers for moving an item within a list and measuring half the laid-out size of a view.
 */
package com.dorsalia.audioeditor.dynamicgrid;

import android.view.View;

import java.util.List;

public class GridUtils {


  /**
   * The new position counts after the removal: moving index 0 to 2 in [a, b, c] gives [b, c, a].
   */
  public static void move(List list, int itemPos, int newPos) {
    Object item = list.remove(itemPos);
    list.add(newPos, item);
  }


  public static float getHalfHeight(View item) {
    // Integer division happens before the float conversion, so a height of 5 gives 2.0.
    return Math.abs((item.getBottom() - item.getTop()) / 2);
  }


  public static float getHalfWidth(View item) {
    return Math.abs((item.getRight() - item.getLeft()) / 2);
  }
}
