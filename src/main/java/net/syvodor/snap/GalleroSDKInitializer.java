package net.syvodor.snap;

/**
 * The SDK start under this package's name; {@link io.gallero.sdk.GalleroSDKInitializer} does the work.
 */
public class GalleroSDKInitializer extends io.gallero.sdk.GalleroSDKInitializer {
}
