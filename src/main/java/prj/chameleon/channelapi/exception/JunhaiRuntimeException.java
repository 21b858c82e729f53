package prj.chameleon.channelapi.exception;

/**
 * Thrown by ChannelInterface when a call needs a channel that has not been initialised.
 */
public class JunhaiRuntimeException extends RuntimeException {
    public JunhaiRuntimeException(String message) {
        super(message);
    }
}
