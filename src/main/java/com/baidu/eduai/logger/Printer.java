package com.baidu.eduai.logger;

/**
 * This class provides methods to log messages
 */
public interface Printer {

  /**
   * To initialize the settings used for logging
   *
   * @param tag used for logging
   * @return logging settings initialized
   */
  Settings init(String tag);

  /**
   * Creates child logger with defined tag and method count
   *
   * @param methodCount number of methods to show
   */
  Printer t(String tag, int methodCount);

  /**
   * Get log settings for adjustment
   *
   * @return the current value of settings
   */
  Settings getSettings();

  /**
   * Log Level.VERBOSE
   *
   * @param tag To be logged
   */
  void v(String tag, Object... args);

  /**
   * Log Level.DEBUG
   *
   * @param tag To be logged
   */
  void d(String tag, Object... args);

  /**
   * Log Level.INFO
   *
   * @param tag To be logged
   */
  void i(String tag, Object... args);

  /**
   * Log Level.WARNING
   *
   * @param tag To be logged
   */
  void w(String tag, Object... args);

  /**
   * Log Level.ASSERT
   *
   * @param tag tag
   * @param object message be logged
   */
  void wtf(String tag, Object... object);

  /**
   * Log Level.ERROR
   *
   * @param tag To be logged
   */
  void e(String tag, Object... args);

  /**
   * Log Level.ERROR
   *
   * @param throwable to be logged
   */
  void e(Throwable throwable, String message, Object... args);

  /**
   * Takes one JSON string and no format arguments, unlike the level methods above.
   */
  void json(String json);

  /**
   * Takes one XML string and no format arguments.
   */
  void xml(String xml);

  /**
   * Has no tag or format arguments; the content is passed as a single string.
   */
  void normalLog(String content);
}
