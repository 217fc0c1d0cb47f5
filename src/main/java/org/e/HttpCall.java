package org.e;

import android.content.Context;

import ad.net.BaseRequest;
import ad.net.ResponseConverter;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.net.Result;

/**
 * Posts a BaseRequest to the URL it names and converts the answer.
 */
public class HttpCall<T> {
    private static final OkHttpClient client = new OkHttpClient();

    private final BaseRequest request;
    private final ResponseConverter<T> converter;
    private final boolean retry;

    public HttpCall(Context context, BaseRequest request, ResponseConverter<T> converter, boolean retry) {
        this.request = request;
        this.converter = converter;
        this.retry = retry;
    }

    /**
     * Runs the call on the calling thread: the converter's Result for an answer, -1 when there is
     * no connection (or no usable URL), -2 for an HTTP error status.
     */
    public Result<T> execute() {
        Response response = null;
        try {
            Request httpRequest = new Request.Builder()
                    .url(request.getEndpoint())
                    .tag(request.getHost())
                    .post(request)
                    .build();
            response = client.newBuilder().retryOnConnectionFailure(retry).build()
                    .newCall(httpRequest).execute();
            if (!response.isSuccessful()) {
                return new Result<>(-2, null);
            }
            return converter.parseResponse(response);
        } catch (Exception e) {
            return new Result<>(-1, null);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
