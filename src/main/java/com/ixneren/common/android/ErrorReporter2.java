/*
 * Keeps one process-wide reporter whose three report methods pass each call unchanged to a
 * swappable sink, so callers can hold getInstance() before the real reporter exists. set()
 * replaces the sink on the shared instance; reports sent earlier stay with the old sink and are
 * not replayed.
 */
package com.ixneren.common.android;

/**
 * The app's error reporter. It hands every report on to the current sink, which only logs until
 * the app sets another.
 */
public class ErrorReporter2 implements ErrorReporter {
  public static final String TAG = "ErrorReporter";
  private static final ErrorReporter2 instance = new ErrorReporter2();
  /**
   * Volatile so a sink installed by set() on one thread is seen at once by reports made on any
   * other thread.
   */
  private volatile ErrorReporter sink = new UnsetErrorSink();

  private ErrorReporter2() {
  }

  public static ErrorReporter2 getInstance() {
    return instance;
  }

  /**
   * The sink must not be null: every later report calls it directly.
   */
  public static void set(ErrorReporter sink) {
    instance.sink = sink;
  }

  @Override
  public void logMessage(String message) {
    sink.logMessage(message);
  }

  @Override
  public void setString(String category, String detail) {
    sink.setString(category, detail);
  }

  @Override
  public void logException(Throwable t) {
    sink.logException(t);
  }
}
