/*
 * Stand-in for the iFlytek speech SDK's SpeechRecognizer (com.iflytek.cloud). The real service sends
 * the audio to the cloud for dictation. This one captures microphone PCM with AudioRecord at the
 * "sample_rate" parameter into the "asr_audio_path" file; stopListening() ends the capture and
 * delivers, on the main looper, one dictation result per fragment of the text set with
 * setHeardText, or the no-speech error when the capture held only silence.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {
    /** The service's code for a dictation in which nobody spoke. */
    private static final int ERROR_NO_SPEECH = 10118;
    /** Samples at or below this level count as silence. */
    private static final int SILENCE_LEVEL = 100;

    private static SpeechRecognizer sRecognizer = null;
    private static String[] sHeardText = new String[0];

    private final HashMap<String, String> mParams = new HashMap<String, String>();
    private Thread mCapture = null;
    private RecognizerDialogListener mListener = null;
    private volatile boolean mListening = false;
    private volatile boolean mHeardSound = false;

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        sRecognizer = new SpeechRecognizer();
        listener.onInit(0);
        return sRecognizer;
    }

    public static SpeechRecognizer getRecognizer() {
        return sRecognizer;
    }

    /**
     * The text the service will recognize in the next captures, one result per fragment.
     */
    public static void setHeardText(String... fragments) {
        sHeardText = fragments;
    }

    /**
     * "params" with null clears all parameters.
     */
    public void setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            mParams.clear();
        } else {
            mParams.put(key, value);
        }
    }

    /**
     * Starts the capture for the dialog; its results go to the listener.
     */
    public void startListening(RecognizerDialogListener listener) {
        final int sampleRate = Integer.parseInt(mParams.get("sample_rate"));
        final String path = mParams.get("asr_audio_path");
        mListener = listener;
        mListening = true;
        mHeardSound = false;
        mCapture = new Thread(new Runnable() {
            @Override
            public void run() {
                capture(sampleRate, path);
            }
        });
        mCapture.start();
    }

    private void capture(int sampleRate, String path) {
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        byte[] buffer = new byte[bufferSize];
        try {
            FileOutputStream fos = new FileOutputStream(path);
            record.startRecording();
            while (mListening) {
                int count = record.read(buffer, 0, bufferSize);
                if (count < 0) {
                    break;
                }
                fos.write(buffer, 0, count);
                for (int i = 0; i + 1 < count; i += 2) {
                    if (Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))) > SILENCE_LEVEL) {
                        mHeardSound = true;
                    }
                }
            }
            fos.close();
            record.stop();
        } catch (IOException e) {
            Log.e("SpeechRecognizer", "capture failed: " + e);
        }
        record.release();
    }

    /**
     * Ends a running capture; true if there was one.
     */
    private boolean endCapture() {
        if (mCapture == null) {
            return false;
        }
        mListening = false;
        try {
            mCapture.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mCapture = null;
        return true;
    }

    /**
     * Ends the capture, then delivers the dictation on the main looper.
     */
    public void stopListening() {
        if (!endCapture()) {
            return;
        }
        final RecognizerDialogListener listener = mListener;
        final boolean heardSound = mHeardSound;
        final String[] fragments = sHeardText;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!heardSound) {
                    listener.onError(new SpeechError(ERROR_NO_SPEECH, "No speech was heard"));
                } else if (fragments.length == 0) {
                    listener.onResult(new RecognizerResult(result(1, true, null)), true);
                } else {
                    for (int i = 0; i < fragments.length; i++) {
                        boolean isLast = i == fragments.length - 1;
                        listener.onResult(new RecognizerResult(result(i + 1, isLast, fragments[i])), isLast);
                    }
                }
            }
        });
    }

    /**
     * One result in the dictation JSON: {"sn":n,"ls":bool,"ws":[{"cw":[{"w":"..."}]}]}, no word
     * for null text.
     */
    private static String result(int sn, boolean isLast, String text) {
        try {
            JSONArray ws = new JSONArray();
            if (text != null) {
                JSONArray cw = new JSONArray().put(new JSONObject().put("w", text));
                ws.put(new JSONObject().put("cw", cw));
            }
            return new JSONObject().put("sn", sn).put("ls", isLast).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public void cancel() {
        endCapture();
    }

    public void destroy() {
        endCapture();
    }
}
