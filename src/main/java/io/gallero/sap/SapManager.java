package io.gallero.sap;

/**
 * Tells whether the SDK licence is active.
 */
public interface SapManager {

    boolean isLicenseActive();
}
