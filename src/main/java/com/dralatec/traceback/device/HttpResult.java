/*
 * Holds the body and status of one HTTP reply, as built by HttpUtil after each request. Only
 * getters are exposed. The body is null when the reply stream could not be read.
 */
package com.dralatec.traceback.device;

/**
 * Full http result, includes status code and body.
 */

public final class HttpResult {
    private String body;
    private Status status;

    /**
     * Wraps code and message in a new Status, so callers reach them through getStatus().getCode()
     * and getMessage().
     */
    public HttpResult(String body, int code, String message) {
        this.body = body;
        this.status = new Status(code, message);
    }

    public final String getBody() {
        return body;
    }

    public final Status getStatus() {
        return status;
    }

    /**
     * The status container.
     */

    public static final class Status {
        private int code;
        private String message;

        public Status(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public final int getCode() {
            return code;
        }

        public final String getMessage() {
            return message;
        }
    }
}
