/*
 * Stand-in for the iFlytek speech SDK's RecognizerDialog (com.iflytek.cloud.ui). The real dialog
 * shows a listening UI and runs the dictation; this one has no UI: show() starts the recognizer's
 * microphone capture, whose results go to the listener.
 */
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechRecognizer;

public class RecognizerDialog {
    private RecognizerDialogListener mListener = null;

    public RecognizerDialog(Context context, InitListener listener) {
    }

    public void setListener(RecognizerDialogListener listener) {
        mListener = listener;
    }

    public void show() {
        SpeechRecognizer.getRecognizer().startListening(mListener);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
    }
}
