/*
 * Stores an integer x,y sample used by 2D peak detection to track extremes.
 */
package com.elmerex.cameramodule;

class Point {
  int x;
  int y;

  public Point(int _x, int _y) {
    this.x = _x;
    this.y = _y;
  }
}
