package lib.framework.core.data;

/** Whether a request reached the server. */
public enum NetResultType {
    NET_CONNECT_SUCCESS, NET_CONNECT_FAIL
}
