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
    Result dirxData = null;

    // Only x set runs 1D on x, only y set runs 1D on y, and both set runs 2D. With both zero no
    // detection runs and null is returned.
    Boolean direction1d =
        (this.delta.x != 0 && this.delta.y == 0);
    Boolean directiony =
        ((this.delta.y != 0) && (this.delta.x == 0));
    Boolean direction2d =
        ((this.delta.x != 0) && (this.delta.y != 0));

    if (direction1d) {
      dirxData = this.peakdetect(objTrackData.x, objTrackData.t, this.delta.x);
    } else if (directiony) {
      dirxData = this.peakdetect(objTrackData.y, objTrackData.t, this.delta.y);
    } else if (direction2d) {
      dirxData =
          this.peakdetect2d(
              objTrackData.x, objTrackData.y, objTrackData.t, this.delta.x, this.delta.y);
    }

    if (dirxData != null) {
      int numValleys = dirxData.get("numValleys");
      int lastValleyIndex = dirxData.get("lastValleyIndex");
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

        currentTimeInMilliSeconds();
        // Both detectors always put 0 here.
        int speed = dirxData.get("speed");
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
    Point ph1;
    Boolean lookformax = true;

    ArrayList<Integer> peakIndices = new ArrayList<Integer>();
    ArrayList<Integer> valleyIndices = new ArrayList<Integer>();
    int valleyStores = 0;
    int peakStores = 0;

    for (int i = 0; i < x.size(); i++) {
      ph1 = new Point((int) x.get(i), (int) y.get(i)); // current sample point
      if (ph1.y > pmax.y) {
        pmax = new Point(ph1.x, ph1.y);
        peakStores = i;
      }
      if (ph1.y < pmin.y) {
        pmin = new Point(ph1.x, ph1.y);
        valleyStores = i;
      }
      if (lookformax) {
        // A peak needs y more than deltay below the max and x more than deltax away from the max's
        // x. The valley search then restarts from this sample.
        if (Math.abs(ph1.x - pmax.x) > deltax && ph1.y < pmax.y - deltay) {
          lookformax = false;
          peakIndices.add(peakStores);
          pmin = new Point(ph1.x, ph1.y);
          valleyStores = i;
        }
      } else {
        if (Math.abs(ph1.x - pmin.x) > deltax && ph1.y > pmin.y + deltay) {
          lookformax = true;
          valleyIndices.add(valleyStores);
          pmax = new Point(ph1.x, ph1.y);
          peakStores = i;
        }
      }
    }

    // now that we have peak and valleys, get values at the last peak and valley
    int lastpmin_a_index = (peakIndices.size() > 0) ? peakIndices.get(peakIndices.size() - 1) : -1;
    int lastpmin_b_index =
        (valleyIndices.size() > 0) ? valleyIndices.get(valleyIndices.size() - 1) : -1;
    int value = -1;
    int valleyValue = -1;
    // A valley is only recorded after a peak, so the last peak index is valid here.
    if (valleyIndices.size() > 0) {
      // measure along x when its delta is larger, otherwise along y
      ArrayList<Integer> axis = (deltax > deltay) ? x : y;
      value = axis.get(lastpmin_a_index);
      valleyValue = axis.get(lastpmin_b_index);
    }

    Result result = new Result();
    result.put("peakValue", Math.max(value, valleyValue));
    result.put("valleyValue", Math.min(value, valleyValue));
    result.put("lastValleyIndex", lastpmin_b_index);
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

    ArrayList<Integer> hmaxt = new ArrayList<Integer>();
    ArrayList<Integer> hmint = new ArrayList<Integer>();
    int minpStores = 0;
    int maxpStores = 0;

    for (int i = 0; i < v.size(); i++) {
      value = (int) v.get(i);
      if (value > maxp) {
        maxp = value;
        maxpStores = i;
      }
      if (value < minp) {
        minp = value;
        minpStores = i;
      }
      if (lookformax) {
        // The test is strict: with delta 10, values 0, 20, 5 confirm a peak at index 1, but a drop
        // of exactly 10 would not.
        if (value < maxp - delta) {
          hmaxt.add(maxpStores);
          lookformax = false;
          minp = value;
          minpStores = i;
        }
      } else {
        // A valley is recorded only after a rise of more than delta above the min, so a trailing
        // low is not counted yet.
        if (value > minp + delta) {
          lookformax = true;
          hmint.add(minpStores);
          maxp = value;
          maxpStores = i;
        }
      }
    }

    // now that we have peak and valleys, get values at the last peak and valley
    lastmaxp = -1;
    int lastmaxp_index = (hmaxt.size() > 0) ? hmaxt.get(hmaxt.size() - 1) : -1;
    lastminp = -1;
    int lastminp_index = (hmint.size() > 0) ? hmint.get(hmint.size() - 1) : -1;

    // A valley always follows a recorded peak, so lastmaxp_index is valid here.
    if (hmint.size() > 0) {
      lastmaxp = (int) v.get(lastmaxp_index); // set peak
      lastminp = (int) v.get(lastminp_index); // set valley
    }

    Result result = new Result();
    result.put("peakValue", lastmaxp);
    result.put("valleyValue", lastminp);
    result.put("lastValleyIndex", lastminp_index);
    result.put("numValleys", hmint.size());
    result.put("speed", 0);
    return result;
  }

  /** Speed derived from the average time between consecutive peaks, capped, in hundredths. */
  int calcSpeedFromPeaks(final ArrayList<Integer> hmaxt, final ArrayList<Integer> t) {
    // At least two peaks are needed to form one interval.
    if (hmaxt.size() < 2) {
      return 0;
    }
    double maxvel_m_sec = 5.5; // upper bound for the computed speed

    double average_time_ms;

    double num_samples_minus = hmaxt.size() - 1;
    long total_ms = 0;

    for (int i = 0; i < hmaxt.size(); i++) {
      if (i == 0) {
        continue;
      }
      // hmaxt holds sample indices; t maps them to milliseconds.
      int in = t.get(hmaxt.get(i)) - t.get(hmaxt.get(i - 1));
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
