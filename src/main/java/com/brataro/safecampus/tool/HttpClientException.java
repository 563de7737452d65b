/*
 * Checked exception for HTTP client failures that carries a message and an optional cause.
 */
package com.brataro.safecampus.tool;

public class HttpClientException extends Exception {

    private static final long serialVersionUID = 1L;

    HttpClientException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

    HttpClientException(String message) {
        this(message, null);
    }
}
