// Stand-in for the Baidu speech SDK (com.baidu.speech): no microphone or speech service. What the
// microphone "hears" is the text of the file named by the system property eduai.voice.input; after
// "asr.start" the recognizer reports it, later on the main looper, as the SDK's events would.
package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class EventManagerFactory {

    /**
     * System property naming a text file whose text stands for what the microphone hears.
     */
    public static final String VOICE_INPUT_PROPERTY = "eduai.voice.input";

    public static EventManager create(Context context, String name) {
        return new TextRecognizer();
    }

    private static class TextRecognizer implements EventManager {

        private static final long EVENT_INTERVAL_MS = 100;
        // Characters recognized per partial result.
        private static final int CHUNK = 4;

        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private EventListener mListener;

        @Override
        public void send(String name, String params, byte[] data, int offset, int length) {
            if ("asr.start".equals(name)) {
                mHandler.removeCallbacksAndMessages(null);
                List<String[]> events = recognize(heardText());
                for (int i = 0; i < events.size(); i++) {
                    final String[] event = events.get(i);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onEvent(event[0], event[1], null, 0, 0);
                            }
                        }
                    }, EVENT_INTERVAL_MS * (i + 1));
                }
            } else if ("asr.cancel".equals(name) || "asr.stop".equals(name)) {
                mHandler.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public void registerListener(EventListener listener) {
            mListener = listener;
        }

        @Override
        public void unregisterListener(EventListener listener) {
            if (mListener == listener) {
                mListener = null;
            }
        }

        private static String heardText() {
            String path = System.getProperty(VOICE_INPUT_PROPERTY);
            if (path == null || !new File(path).isFile()) {
                return "";
            }
            try {
                return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8).trim();
            } catch (IOException e) {
                return "";
            }
        }

        /**
         * The events one utterance gives: partial results grow by a few characters, each with a
         * volume that follows how much was said; silence ends with the no-speech error.
         */
        private static List<String[]> recognize(String text) {
            List<String[]> events = new ArrayList<>();
            events.add(new String[]{"asr.ready", "{}"});
            events.add(new String[]{"asr.begin", "{}"});
            if (text.isEmpty()) {
                events.add(new String[]{"asr.end", "{}"});
                events.add(new String[]{"asr.finish", json("error", 3, "sub_error", 3101)});
            } else {
                for (int end = Math.min(CHUNK, text.length()); ; end = Math.min(end + CHUNK, text.length())) {
                    // Rises in steps below the 30-point jump the app ignores.
                    int percent = Math.min(100, 5 * end);
                    events.add(new String[]{"asr.volume", json("volume", percent / 2, "volume-percent", percent)});
                    events.add(new String[]{"asr.partial", result("partial_result", text.substring(0, end))});
                    if (end == text.length()) {
                        break;
                    }
                }
                events.add(new String[]{"asr.end", "{}"});
                events.add(new String[]{"asr.partial", result("final_result", text)});
                events.add(new String[]{"asr.finish", json("error", 0, "sub_error", 0)});
            }
            events.add(new String[]{"asr.exit", "{}"});
            return events;
        }

        private static String json(String key1, int value1, String key2, int value2) {
            try {
                return new JSONObject().put(key1, value1).put(key2, value2).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private static String result(String type, String best) {
            try {
                return new JSONObject().put("result_type", type).put("best_result", best).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
