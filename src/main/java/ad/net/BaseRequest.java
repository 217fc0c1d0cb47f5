package ad.net;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A request body that names its own URL and tag.
 */
public abstract class BaseRequest extends RequestBody {

    public abstract String getEndpoint();

    public abstract String getHost();

    public abstract MediaType getContentType();

    @Override
    public MediaType contentType() {
        return getContentType();
    }
}
