package messaging;

import java.util.Map;

/**
 * Stand-in for the Flutter engine's method call: the method's name and its arguments, as the
 * engine hands them to a plugin.
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under the key, or null when there is none or the arguments are not a map. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Non-map arguments give null here, whereas Flutter throws ClassCastException for them,
        // except for a JSONObject.
        return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
    }
}
