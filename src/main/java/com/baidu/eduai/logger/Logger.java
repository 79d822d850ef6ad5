package com.baidu.eduai.logger;

import android.util.Log;

/**
 * Static log facade. A message is formatted only when arguments are given, so plain messages may
 * hold '%'.
 */
public final class Logger {
  private static final Settings SETTINGS = new Settings();

  private Logger() {
  }

  public static void d(String message, Object... args) {
    log(Log.DEBUG, message, args);
  }

  public static void i(String message, Object... args) {
    log(Log.INFO, message, args);
  }

  public static void e(String message, Object... args) {
    log(Log.ERROR, message, args);
  }

  private static void log(int priority, String message, Object... args) {
    if (SETTINGS.getLogLevel() == LogLevel.NONE) {
      return;
    }
    String text = args.length > 0 ? String.format(message, args) : message;
    Log.println(priority, SETTINGS.getTag(), String.valueOf(text));
  }
}
