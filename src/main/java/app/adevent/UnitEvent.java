/*
 * Builds a unit-level request report from an AdRequestConfig, with the elapsed time and the result
 * added by separate calls. Its beforeReport does nothing, so, unlike the ad events, it is not
 * passed to EventRecorder and only goes through the base logEvent.
 */
package app.adevent;

import org.galvalor.stark.core.AdErrorCode;
import org.galvalor.stark.openapi.SdkState;

import app.ads.wrapper.AdRequestConfig;

public class UnitEvent extends BaseEvent {

    public UnitEvent() {
        super(67246965);
    }

    public UnitEvent withUnit(AdRequestConfig unit) {
        if (unit == null) {
            return this;
        }

        String unitId = unit.unitId;
        String adposId = unit.adPositionId;
        int unitType = unit.requestType;
        long bestWaiting = unit.bestWaitingMillis;
        // Booleans are stored as ints, 1 for true and 0 for false.
        int prepareIcon = unit.prepareIcon ? 1 : 0;
        int prepareBanner = unit.prepareBanner ? 1 : 0;
        String sessionId = unit.sessionId;
        String strategyType = unit.strategyType;

        params.putString("unit_id_s", unitId);
        params.putString("adpos_id_s", adposId);
        params.putInt("unit_request_type_l", unitType);
        params.putLong("unit_best_waiting_l", bestWaiting);
        params.putInt("unit_prepare_icon_l", prepareIcon);
        params.putInt("unit_prepare_banner_l", prepareBanner);
        params.putString("session_id_s", sessionId);
        // Always 1 for this event.
        params.putInt("unit_request_num_l", 1);
        params.putString("strategy_type_s", strategyType);

        params.putLong("stark_version_l", SdkState.getSdkVersion());
        return this;
    }

    public UnitEvent withTakeTime(long takeTime) {
        params.putLong("take_l", takeTime);
        return this;
    }

    public UnitEvent withResult(AdErrorCode error) {
        // A null error gives an empty result code and a fill count of 0. RESULT_0K, compared by
        // identity, gives fill_count_l 1, and any other code gives 0.
        String resultCode = error == null ? "" : error.code;
        params.putString("result_code_s", resultCode);
        int fillCount = error == AdErrorCode.RESULT_0K ? 1 : 0;
        params.putInt("fill_count_l", fillCount);
        return this;
    }

    @Override
    protected void beforeReport() {
    }

}
