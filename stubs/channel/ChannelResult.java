package channel;

/** Stand-in for the Flutter engine's method channel result: how a plugin answers one call. */
public interface ChannelResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
