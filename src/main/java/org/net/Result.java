package org.net;

/**
 * The outcome of one HTTP call: a result code (0 answered, -1 no connection, -2 HTTP error) and the
 * converted body.
 */
public class Result<T> {
    public int code;
    public T body;

    public Result(T body) {
        this(0, body);
    }

    public Result(int code, T body) {
        this.code = code;
        this.body = body;
    }
}
