/*
 * Stand-in for the iFlytek speech SDK's SpeechError (com.iflytek.cloud): an error code with its
 * description; callers read the description.
 */
package com.iflytek.cloud;

public class SpeechError {
    private final String mDescription;

    public SpeechError(int code, String description) {
        mDescription = description;
    }

    public String getErrorDescription() {
        return mDescription;
    }
}
