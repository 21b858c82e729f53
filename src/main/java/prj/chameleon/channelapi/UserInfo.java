package prj.chameleon.channelapi;

/**
 * The account the channel signed in.
 */
public class UserInfo {
    public String uid;
    public String name;
    public String sessionID;

    /**
     * The session carries the channel token, so it is kept out of the text.
     */
    @Override
    public String toString() {
        return "UserInfo{uid=" + uid + ", name=" + name + "}";
    }
}
