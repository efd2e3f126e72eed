package beldetia.marvin.util;

/**
 * A module that the host drives through named callbacks.
 */
public interface CallbackIface {

    /**
     * @param callbackType the name of the callback
     * @param data the callback's input
     * @return the callback's result
     */
    Object callback(String callbackType, Object data);
}
