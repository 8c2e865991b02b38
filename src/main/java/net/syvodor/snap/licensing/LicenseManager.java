package net.syvodor.snap.licensing;

import io.gallero.sap.SapManager;

/**
 * The licence of the SDK. No licence key exists, so the licence is never active.
 */
public class LicenseManager implements SapManager {

    private static final LicenseManager INSTANCE = new LicenseManager();

    private LicenseManager() {
    }

    public static LicenseManager getInstance() {
        return INSTANCE;
    }

    public static SapManager getSapManager() {
        return INSTANCE;
    }

    @Override
    public boolean isLicenseActive() {
        return false;
    }
}
