package app.guard;

/**
 * Says whether the guard data holds reports back: all of them until blockedUntil, launch reports
 * also while launchBlocked is set.
 */
public class ReportGuard {

    public static boolean isBlocked(GuardData data) {
        return data != null && System.currentTimeMillis() < data.blockedUntil;
    }

    public static boolean isLaunchBlocked(GuardData data) {
        return data != null && (data.launchBlocked || isBlocked(data));
    }

    public static class GuardData {
        public long blockedUntil;
        public boolean launchBlocked;
    }
}
