/*
 * Keeps parallel lists of x, y and timestamp samples, where index i matches across all three.
 */
package com.elmerex.cameramodule;

import java.util.ArrayList;

class ObjectData {
  ArrayList x, y, t;

  public ObjectData() {
    this.x = new ArrayList();
    this.y = new ArrayList();
    this.t = new ArrayList();
  }
}
