package com.baidu.eduai.logger;

/**
 * <p>Different log levels which provides different amount of output based on the need</p>
 */
public enum LogLevel {

    /**
     * This represents the full log and gives the user the full debug information
     */
    FULL,

    /**
     * This represents the none log mode and doesn't print any logs
     */
    NONE
}
