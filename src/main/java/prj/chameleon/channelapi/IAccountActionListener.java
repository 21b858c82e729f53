package prj.chameleon.channelapi;

import org.json.JSONObject;

/**
 * Account changes that the channel reports without being asked.
 */
public interface IAccountActionListener {
    void onAccountLogout();

    void preAccountSwitch();

    void afterAccountSwitch(int code, JSONObject json);

    void onGuestBind(JSONObject json);
}
