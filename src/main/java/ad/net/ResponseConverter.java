/*
 * Turns an OkHttp Response into a Result of the expected type.
 */
package ad.net;

import okhttp3.Response;

import org.net.Result;

public abstract class ResponseConverter<T> {

    public abstract Result<T> parseResponse(Response response);
}
