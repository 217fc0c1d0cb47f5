package ad.cache;

import android.content.Context;

import ad.common.FileUtils;
import app.config.ConfigFacade;
import ad.model.AdResponse;
import ad.model.AdSlot;
import app.request.RequestInfoFactory;
import ad.util.JsonUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.net.Result;
import org.galvalor.stark.openapi.SdkState;

/**
 * 远程加载器
 */
public class RemoteLoader extends StrategySource {
    private static RemoteLoader instance = null;

    public static RemoteLoader getInstance() {
        if (instance == null) {
            synchronized (RemoteLoader.class) {
                if (instance == null) {
                    instance = new RemoteLoader();
                }
            }
        }
        return instance;
    }

    protected static String emptyValue = "";
    private static String assetPathPrimary = emptyValue;
    private static String assetPathSecondary = emptyValue;

    private RemoteLoader() {

    }

    /**
     * Only api "5" is gated: it throws 3212 when SdkState.isStrategyOff() is true or the config
     * switch is off.
     */
    @Override
    public Map<String, AdSlot> loadStrategies(Context context, String unitId, String... ids) {
        return fetchAds(context, unitId, "5", ids);
    }

    @Override
    public Map<String, AdSlot> queryStrategies(Context context, String unitId, String... ids) {
        return fetchAds(context, unitId, "15", ids);
    }

    /**
     * Any id for which SdkState.isUnitDisabled returns true gets a local slot with error 3008 and
     * is not requested. All other ids go out in one request. Every throwable, including checked
     * StrategyException, escapes unchanged through sneakyThrow without being declared.
     */
    private Map<String, AdSlot> fetchAds(Context context, String pid, String api, String[] ids) {
        try {
            if ("5".equals(api)) {
                if (SdkState.isStrategyOff() ||
                        !ConfigFacade.isSwitchOn()) {
                    throw new StrategyException("3212");
                }
            }
            Map<String, AdSlot> refMap = new HashMap<>();
            List<String> list = new ArrayList<>();

            for (String id : ids) {
                if (SdkState.isUnitDisabled(context, id)) {
                    AdSlot st = new AdSlot(id);
                    st.setUnitId(pid);
                    st.error = new StrategyException("3008");
                    refMap.put(id, st);
                    continue;
                }
                list.add(id);
            }
            if (list.size() > 0) {
                refMap.putAll(requestAds(context, pid, api, list.toArray(new String[0])));
            }
            return refMap;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * In test mode, responses are parsed from a local config instead of the network. Result 0
     * returns the ads, -1 throws 3210, -2 throws 3209, and anything else throws 3211.
     */
    private Map<String, AdSlot> requestAds(Context context, String pid, String api, String[] ids)
            throws StrategyException {
        Result<AdResponse> response;
        if (RequestInfoFactory.isTestMode()) {
            final List<String> content = JsonUtils.asList(ids);
            response = StrategyResponseConverter.parseStrategyResult(content, readConfig(context, api), "-1");
        } else {
            AdRequestBody requestBody = new AdRequestBody(context, pid, api, ids);
            response = new org.e.HttpCall<>(context,
                    requestBody, new StrategyResponseConverter(ids), false).execute();
        }
        AdResponse res = response.body;
        int result = response.code;
        if (result == 0) {
            // Result 0 with no parsed body throws 3203.
            if (res == null) {
                throw new StrategyException("3203");
            }
            if (res.isError()) {
                // An error response reports its total count as the exception code, along with its
                // message.
                throw new StrategyException(
                        Integer.toString(res.getTotalCount()), res.getMessage());
            }
            return res.getAds();
        }
        if (result == -1) {
            throw new StrategyException("3210");
        }
        if (result == -2) {
            throw new StrategyException("3209");
        }
        throw new StrategyException("3211");
    }

    /**
     * Opens the file from FileUtils.getFile first, then the asset at the same path. Api "15" uses
     * the secondary path and any other api the primary path. Returns null if neither opens or
     * reading throws IOException.
     */
    private String readConfig(Context context, String api) {
        String path = "15".equals(api) ? assetPathSecondary : assetPathPrimary;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(
                    FileUtils.getFile(context, path));
        } catch (FileNotFoundException e1) {
        }
        InputStream stream = inputStream;
        if (inputStream == null) {
            try {
                stream = context.getAssets().open(path);
            } catch (IOException e) {
            }
        }
        if (stream == null) {
            return null;
        }
        String content = null;
        try {
            content = readStream(stream);
        } catch (IOException e) {
        }
        return content;
    }

    /**
     * Reads characters from stream.
     *
     * @param stream input stream.
     * @return string from stream.
     * @throws IOException encountered I / O exception.
     */
    private static String readStream(InputStream stream) throws IOException {
        // Lines are appended without separators, so line breaks are dropped from the content.
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(stream));
        while (reader.ready()) {
            sb.append(reader.readLine());
        }
        try {
            reader.close();
        } catch (IOException e) {
        }

        try {
            stream.close();
        } catch (IOException e) {
        }
        return sb.toString();
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at runtime. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
