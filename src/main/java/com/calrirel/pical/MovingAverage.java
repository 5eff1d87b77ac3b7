/*
 * Keeps a running mean of the last N floats in a circular window, adjusting the average by each
 * new value instead of re-summing the window.
 */
package com.calrirel.pical;

public class MovingAverage {

  private float average;
  private int index;
  private float window[];
  private int count;

  public MovingAverage(int N) {
    this.window = new float[N];
    reset();
  }

  private int nextIndex(int n) {
    return n + 1 >= this.window.length ? 0 : n + 1;
  }

  private void fill(float value) {
    for (int i = 0; i < this.window.length; i++) {
      this.window[i] = value;
    }
    this.average = value;
  }

  public float getAverage() {
    return average;
  }

  public void add(float value) {
    // The first value after construction or reset fills the whole window, so the mean starts there
    // instead of at zero: with N=4, add(8) gives 8.
    if (count++ == 0) {
      fill(value);
    }
    this.average += (value - this.window[this.index]) / window.length;
    this.window[this.index] = value;
    this.index = nextIndex(this.index);
  }

  public void reset() {
    count = 0;
    index = 0;
    average = 0f;
  }
}
