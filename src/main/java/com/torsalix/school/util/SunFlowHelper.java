/*
 * init must run first, because it creates the recognizer and the listener the other methods use.
 * startRecord and stopRecord drive listening, and the recording flag follows them, falling back to
 * false when a result or an error arrives.
 */
package com.torsalix.school.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.List;

/**
 * Push-to-talk speech recognition on the platform's SpeechRecognizer: record while the button is held, and hand the
 * recognised text to the listener.
 */
public class SunFlowHelper {

    public interface SunFlowOnTextSpeakListener {
        void onTextSpeak(String text);
    }

    /**
     * Null until init, so calling startRecord or stopRecord before it throws a
     * NullPointerException.
     */
    private SpeechRecognizer recognizer;
    /**
     * True from startRecord until stopRecord, a result or an error.
     */
    private boolean recording;

    public void init(Context context, final SunFlowOnTextSpeakListener listener) {
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onResults(Bundle results) {
                recording = false;
                // The list is ranked best first, so only the top match is passed on; a missing or
                // empty list reports nothing.
                List<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (texts != null && !texts.isEmpty()) {
                    listener.onTextSpeak(texts.get(0));
                }
            }

            @Override
            public void onError(int error) {
                recording = false;
            }

            // The interface requires every callback, but only results and errors matter here.
            @Override
            public void onReadyForSpeech(Bundle params) {
            }

            @Override
            public void onBeginningOfSpeech() {
            }

            @Override
            public void onRmsChanged(float rmsdB) {
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
    }

    public void startRecord() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Asks for Mandarin as used in mainland China, with free-form rather than web-search
        // phrasing.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        recognizer.startListening(intent);
        recording = true;
    }

    /** Ends the recording; the text follows through the listener. */
    public void stopRecord() {
        // stopListening ends capture but not recognition, so onResults still fires later, after
        // recording is already false.
        recognizer.stopListening();
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }
}
