package net.syvodor.snap.entity;

/**
 * A data file of the SDK, at its path on the device.
 */
public class Blob {

    private final String localPath;

    public Blob(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }
}
