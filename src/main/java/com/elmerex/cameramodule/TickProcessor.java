package com.elmerex.cameramodule;

import android.util.Log;

import java.util.ArrayList;

/**
 * Counts reps by detecting peaks and valleys in the tracked positions of each object, in 1D
 * (x or y only) or 2D depending on the configured deltas.
 */
public class TickProcessor {
  static final String TAG = "TickProcessor";
  TrackingData trackingData;
  Delta delta;

  public TickProcessor() {
    this.trackingData = new TrackingData();
    this.delta = new Delta(0, 0);
  }

  public void clearTrackingData() {
    this.trackingData.clear();
  }

  public void setDeltas(int x, int y) {
    this.delta.x = x;
    this.delta.y = y;
    Log.d(TAG, "Setting Deltas x =" + Integer.toString(x) + " y = " + Integer.toString(y));
  }

  /**
   * Returned type represents the reps counted in this tick, their speed and side an object is on
   */
  Metrics calculateMetrics(final ObjectData objTrackData, final String objectLabel) {
    Result peakData = null;

    // Only x set runs 1D on x, only y set runs 1D on y, and both set runs 2D. With both zero no
    // detection runs and null is returned.
    Boolean directionx =
        (this.delta.x != 0 && this.delta.y == 0);
    Boolean directiony =
        ((this.delta.y != 0) && (this.delta.x == 0));
    Boolean direction2d =
        ((this.delta.x != 0) && (this.delta.y != 0));

    if (directionx) {
      peakData = this.peakdetect(objTrackData.x, objTrackData.t, this.delta.x);
    } else if (directiony) {
      peakData = this.peakdetect(objTrackData.y, objTrackData.t, this.delta.y);
    } else if (direction2d) {
      peakData =
          this.peakdetect2d(
              objTrackData.x, objTrackData.y, objTrackData.t, this.delta.x, this.delta.y);
    }

    if (peakData != null) {
      int numValleys = peakData.get("numValleys");
      int lastValleyIndex = peakData.get("lastValleyIndex");
      if (numValleys >= 1) {
        // Runs downward so removing by position never shifts indices still to be removed. It drops
        // every sample up to and including the last valley, e.g. index 3 removes 3..0, so valleys
        // already counted are not counted again next tick. With an int argument, the raw lists
        // remove by position.
        for (int i = lastValleyIndex; i >= 0; i--) {
          objTrackData.x.remove(i); // clean up tracking data
          objTrackData.y.remove(i);
          objTrackData.t.remove(i);
        }

        // Both detectors always put 0 here.
        int speed = peakData.get("speed");
        // Labels other than "yellow" and "green" add to numReps only.
        int numLeftReps = "yellow".equals(objectLabel) ? numValleys : 0;
        int numRightReps = "green".equals(objectLabel) ? numValleys : 0;

        return new Metrics(numValleys, speed, numLeftReps, numRightReps);
      }
    }
    // Null means no valley has completed yet, or no deltas are set.
    return null;
  }

  private long currentTimeInMilliSeconds() {
    return System.currentTimeMillis();
  }

  /**
   * Adds the position to trackingData and calls calculateMetrics
   */
  public Metrics saveBallPosition(final int x, final int y, final String objectLabel) {
    // The sample time is the time of this call.
    long t = currentTimeInMilliSeconds();
    if (trackingData.get(objectLabel) == null) {
      trackingData.put(objectLabel, new ObjectData());
    }
    trackingData.get(objectLabel).x.add(x);
    trackingData.get(objectLabel).y.add(y);
    trackingData.get(objectLabel).t.add(t);

    return calculateMetrics(trackingData.get(objectLabel), objectLabel);
  }

  /**
   * 2D peak detection: a peak or valley counts only when the point moved by more than deltax
   * along x and deltay along y.
   */
  Result peakdetect2d(
      final ArrayList<Integer> x,
      final ArrayList<Integer> y,
      final ArrayList<Integer> t,
      final int deltax,
      final int deltay) {
    // The sentinels make the first sample both min and max, so positions must stay within
    // ±9999999.
    Point pmin = new Point(9999999, 9999999);
    Point pmax = new Point(-9999999, -9999999);
    Point sample;
    Boolean lookformax = true;

    ArrayList<Integer> peakIndices = new ArrayList<Integer>();
    ArrayList<Integer> valleyIndices = new ArrayList<Integer>();
    int valleyIndex = 0;
    int peakIndex = 0;

    for (int i = 0; i < x.size(); i++) {
      sample = new Point(x.get(i), y.get(i));
      if (sample.y > pmax.y) {
        pmax = new Point(sample.x, sample.y);
        peakIndex = i;
      }
      if (sample.y < pmin.y) {
        pmin = new Point(sample.x, sample.y);
        valleyIndex = i;
      }
      if (lookformax) {
        // A peak needs y more than deltay below the max and x more than deltax away from the max's
        // x. The valley search then restarts from this sample.
        if (Math.abs(sample.x - pmax.x) > deltax && sample.y < pmax.y - deltay) {
          lookformax = false;
          peakIndices.add(peakIndex);
          pmin = new Point(sample.x, sample.y);
          valleyIndex = i;
        }
      } else {
        if (Math.abs(sample.x - pmin.x) > deltax && sample.y > pmin.y + deltay) {
          lookformax = true;
          valleyIndices.add(valleyIndex);
          pmax = new Point(sample.x, sample.y);
          peakIndex = i;
        }
      }
    }

    // now that we have peak and valleys, get values at the last peak and valley
    int lastPeakIndex = (peakIndices.size() > 0) ? peakIndices.get(peakIndices.size() - 1) : -1;
    int lastValleyIndex =
        (valleyIndices.size() > 0) ? valleyIndices.get(valleyIndices.size() - 1) : -1;
    int peakValue = -1;
    int valleyValue = -1;
    // A valley is only recorded after a peak, so the last peak index is valid here.
    if (valleyIndices.size() > 0) {
      // measure along x when its delta is larger, otherwise along y
      ArrayList<Integer> axis = (deltax > deltay) ? x : y;
      peakValue = axis.get(lastPeakIndex);
      valleyValue = axis.get(lastValleyIndex);
    }

    Result result = new Result();
    result.put("peakValue", Math.max(peakValue, valleyValue));
    result.put("valleyValue", Math.min(peakValue, valleyValue));
    result.put("lastValleyIndex", lastValleyIndex);
    result.put("numValleys", valleyIndices.size());
    result.put("speed", 0);
    return result;
  }

  /**
   * 1D peak detection: a peak or valley counts only when the value moved by more than delta.
   */
  Result peakdetect(final ArrayList<Integer> v, final ArrayList<Integer> t, final int delta) {
    int value;
    int minp = 9999999;
    int maxp = -9999999;
    int lastminp, lastmaxp;
    Boolean lookformax = true;

    ArrayList<Integer> peakIndices = new ArrayList<Integer>();
    ArrayList<Integer> valleyIndices = new ArrayList<Integer>();
    int minpIndex = 0;
    int maxpIndex = 0;

    for (int i = 0; i < v.size(); i++) {
      value = v.get(i);
      if (value > maxp) {
        maxp = value;
        maxpIndex = i;
      }
      if (value < minp) {
        minp = value;
        minpIndex = i;
      }
      if (lookformax) {
        // The test is strict: with delta 10, values 0, 20, 5 confirm a peak at index 1, but a drop
        // of exactly 10 would not.
        if (value < maxp - delta) {
          peakIndices.add(maxpIndex);
          lookformax = false;
          minp = value;
          minpIndex = i;
        }
      } else {
        // A valley is recorded only after a rise of more than delta above the min, so a trailing
        // low is not counted yet.
        if (value > minp + delta) {
          lookformax = true;
          valleyIndices.add(minpIndex);
          maxp = value;
          maxpIndex = i;
        }
      }
    }

    // now that we have peak and valleys, get values at the last peak and valley
    lastmaxp = -1;
    int lastmaxp_index = (peakIndices.size() > 0) ? peakIndices.get(peakIndices.size() - 1) : -1;
    lastminp = -1;
    int lastminp_index =
        (valleyIndices.size() > 0) ? valleyIndices.get(valleyIndices.size() - 1) : -1;

    // A valley always follows a recorded peak, so lastmaxp_index is valid here.
    if (valleyIndices.size() > 0) {
      lastmaxp = v.get(lastmaxp_index); // set peak
      lastminp = v.get(lastminp_index); // set valley
    }

    Result result = new Result();
    result.put("peakValue", lastmaxp);
    result.put("valleyValue", lastminp);
    result.put("lastValleyIndex", lastminp_index);
    result.put("numValleys", valleyIndices.size());
    result.put("speed", 0);
    return result;
  }

  /** Speed derived from the average time between consecutive peaks, capped, in hundredths. */
  int calcSpeedFromPeaks(final ArrayList<Integer> peakIndices, final ArrayList<Integer> t) {
    // At least two peaks are needed to form one interval.
    if (peakIndices.size() < 2) {
      return 0;
    }
    double maxvel_m_sec = 5.5; // upper bound for the computed speed

    double average_time_ms;

    double num_samples_minus = peakIndices.size() - 1;
    long total_ms = 0;

    for (int i = 0; i < peakIndices.size(); i++) {
      if (i == 0) {
        continue;
      }
      // peakIndices holds sample indices; t maps them to milliseconds.
      int in = t.get(peakIndices.get(i)) - t.get(peakIndices.get(i - 1));
      total_ms += in; // get diff in ms
    }

    average_time_ms = (total_ms / num_samples_minus);

    double speed = average_time_ms / 1000.0; // convert to seconds between peaks
    // Peaks per second. For example, peaks at 0, 400 and 800 ms average 400 ms, giving 2.5 and a
    // result of 250. An average of zero gives infinity, which is capped to 5.5 for a result of
    // 550.
    speed = 1 / speed;
    speed = (speed > maxvel_m_sec) ? maxvel_m_sec : speed; // reset speed if too fast
    int speed_int = (int) Math.round(speed * 100);
    return speed_int;
  }
}
