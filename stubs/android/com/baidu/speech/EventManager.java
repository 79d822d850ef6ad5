// Stand-in for the Baidu speech SDK (com.baidu.speech): the recognizer that takes commands and reports events.
package com.baidu.speech;

public interface EventManager {

    void send(String name, String params, byte[] data, int offset, int length);

    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);
}
