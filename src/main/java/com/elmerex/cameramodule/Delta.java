/*
 * Holds the x and y movement thresholds that peak detection compares against.
 */
package com.elmerex.cameramodule;

class Delta {
  int x;
  int y;
  public Delta(int _x, int _y) {
    this.x = _x;
    this.y = _y;
  }
}
