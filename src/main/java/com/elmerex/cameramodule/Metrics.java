/*
 * Carries one tick's result: reps counted, speed, and reps split into left and right counts by
 * object label.
 */
package com.elmerex.cameramodule;

public class Metrics {

  int numReps;
  int speed;
  int numLeftReps;
  int numRightReps;

  public Metrics(int _numReps, int _speed, int _numLeftReps, int _numRightReps) {
    this.numReps = _numReps;
    this.speed = _speed;
    this.numLeftReps = _numLeftReps;
    this.numRightReps = _numRightReps;
  }
}
