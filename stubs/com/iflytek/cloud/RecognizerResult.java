/*
 * Stand-in for the iFlytek speech SDK's RecognizerResult (com.iflytek.cloud): one result in the
 * dictation JSON format.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String mResult;

    public RecognizerResult(String result) {
        mResult = result;
    }

    public String getResultString() {
        return mResult;
    }
}
