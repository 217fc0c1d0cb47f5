package org.net;

/**
 * The outcome of one HTTP call: a result code (0 answered, -1 no connection, -2 HTTP error) and the
 * converted body.
 */
public class Result<T> {
    public int a;
    public T c;

    public Result(T c) {
        this(0, c);
    }

    public Result(int a, T c) {
        this.a = a;
        this.c = c;
    }
}
