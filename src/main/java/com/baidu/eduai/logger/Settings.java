package com.baidu.eduai.logger;

/**
 * Log settings: the tag and whether anything is printed.
 */
public final class Settings {
  private String tag = "EduAi";
  private LogLevel logLevel = LogLevel.FULL;

  public Settings tag(String tag) {
    this.tag = tag;
    return this;
  }

  public String getTag() {
    return tag;
  }

  public Settings logLevel(LogLevel logLevel) {
    this.logLevel = logLevel;
    return this;
  }

  public LogLevel getLogLevel() {
    return logLevel;
  }
}
