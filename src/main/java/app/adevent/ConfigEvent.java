/*
 * Builds a configuration report from a Params holder and passes the bundle to EventRecorder before
 * sending it. The only constructor leaves placement as the empty string. withParams writes every
 * field of the holder, null strings included.
 */
package app.adevent;

import org.galvalor.stark.openapi.SdkState;

import app.adtrace.EventRecorder;

public class ConfigEvent extends BaseEvent {
    public ConfigEvent() {
        super(84042869);
    }

    public ConfigEvent withParams(Params p) {
        params.putString("session_id_s", p.sessionId);
        params.putString("unit_id_s", p.unitId);
        params.putString("adpos_id_s", p.adposId);
        params.putString("strategy_type_s", p.strategyType);

        // takeTime must be set: it is a boxed Long, and unboxing it for putLong throws on null.
        params.putLong("take_l", p.takeTime);
        params.putString("result_code_s", p.resultCode);
        params.putString("config_result_code_s", p.configResultCode);
        params.putLong("stark_version_l", SdkState.getSdkVersion());
        return this;
    }

    @Override protected void beforeReport() {
        EventRecorder.record(placement, params, 15);
    }

    public static class Params {
        public String sessionId;
        public String unitId;
        public String adposId;
        public String strategyType;
        public Long takeTime;
        public String resultCode;
        public String configResultCode;
    }

}
