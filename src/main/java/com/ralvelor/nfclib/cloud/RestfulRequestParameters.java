package com.ralvelor.nfclib.cloud;

/**
 * Plain holder for a request's server URL and method. Both stay null until their setters are
 * called.
 */
public class RestfulRequestParameters {

    private HttpRequestType httpRequestType;
    private String serverUrl;

    /**
     * Used to set the server URL
     * 
     * @param serverUrl
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Returns the server URL
     * 
     * @return
     */
    public String getServerUrl()
    {
        return this.serverUrl;
    }

    /*
     * Enum representing various HTTP request types.
     */
    public enum HttpRequestType {
        Get("GET"), Post("POST");

        private String value;

        private HttpRequestType(String value) {
            this.value = value;
        }

        /**
         * Returns the uppercase method name, GET or POST, so the value can be used directly as an
         * HTTP method string.
         */
        @Override
        public final String toString() {
            return value;
        }
    }

    /**
     * Used to set the HTTP request type
     * 
     * @param requestType
     */
    public void setHttpRequestType(HttpRequestType requestType) {
        this.httpRequestType = requestType;
    }

    /**
     * Returns the HTTP request type
     * 
     * @return
     */
    public HttpRequestType getHttpRequestType()
    {
        return this.httpRequestType;
    }

    /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
    public static char decodeChar(char value, int key) {
        return value;
    }

    /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
    public static char shiftChar(char value, int key) {
        return value;
    }

    /** Plain holder used by the string-table routines: the character is returned as given, no decoding. */
    public static char transformChar(char value, int key) {
        return value;
    }
}
