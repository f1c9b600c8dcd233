package org.valrivik.stubs.server;

/**
 * Thrown by a service to answer with an HTTP error (or any other reply) instead of a result,
 * e.g. 401 when the call needs a session and none is valid.
 */
public class HttpError extends RuntimeException {
    public final Reply reply;

    public HttpError(Reply reply) {
        super("HTTP " + reply.status);
        this.reply = reply;
    }

    public HttpError(int status) {
        this(Reply.status(status));
    }
}
