package prj.chameleon.channelapi;

import org.json.JSONObject;

/**
 * Answer of a channel call: code 0 is success, json carries the details or is null.
 */
public interface IDispatcherCb {
    void onFinished(int code, JSONObject json);
}
