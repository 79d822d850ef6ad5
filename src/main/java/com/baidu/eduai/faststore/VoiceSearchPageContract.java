/*
 * Pairs a voice-search view with its presenter. The presenter starts listening, handles a denied
 * permission, and follows the page's pause and resume. In return the view is told each recognizer
 * stage, partial and final text, volume readings, and network or recognition failures.
 */
package com.baidu.eduai.faststore;

/**
 * Voice input: the view shows what the recognizer reports, the presenter drives the recognizer.
 */
public interface VoiceSearchPageContract {

    interface VoiceSearchView extends IView<VoiceSearchPresenter> {

        void onSearchReady();

        void onSearchRestart();

        void onSpeakStart();

        void onSpeakEnd();

        void inRecognition();

        void unRecognition(String msg);

        void onNetError();

        void onResult(String str);

        void onPartialResult(String str);

        void onVolumeCallBack(int volume, int volumePercent);

        void onVoiceQuite();

        void onVoiceLaud();
    }

    interface VoiceSearchPresenter extends IPresenter {

        void onStartListening();

        void onPermissionDenied();

        void onPause();

        void onResume();
    }
}
