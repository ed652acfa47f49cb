/*
 * Thin wrapper over android.util.Log that tags every line with the name given at construction.
 * Varargs messages are joined with single spaces, and the exception overload puts the exception
 * message in parentheses first, e.g. error(ex, "a", "b") logs "(msg) a b".
 */
package com.elmerex.bluetooth;

import android.util.Log;

import java.util.Arrays;
import java.util.stream.Collectors;

public class Logger {

  private final String TAG;

  public Logger(String TAG) {
    this.TAG = TAG;
  }

  private String joinMessages(String... messages) {
    return Arrays.stream(messages).collect(Collectors.joining(" "));
  }

  public void log(String... messages) {
    Log.d(this.TAG, this.joinMessages(messages));
  }

  public void error(Exception ex, String... messages) {
    Log.e(this.TAG, String.format("(%s) %s", ex.getMessage(), this.joinMessages(messages)));
  }
  
  public void error(Exception ex){
    Log.e(this.TAG, ex.getMessage());
  }

  public void error(String... messages){
    Log.e(this.TAG, this.joinMessages(messages));
  }
}
