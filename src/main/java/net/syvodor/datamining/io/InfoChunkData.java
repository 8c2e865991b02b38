/*
 * Holds the version numbers and algorithm name read from the "info" sub-chunk of a container
 * chunk. fromChunk reads three 32-bit integers and then 8 ASCII characters, in that order. It
 * returns this so assertValidity can be chained, which compares only the major version and
 * algorithm name and throws IOException on mismatch.
 */
package net.syvodor.datamining.io;

import com.google.common.base.MoreObjects;

import java.io.IOException;

public class InfoChunkData {
    private int majorVersion = 0;
    private int minorVersion = 0;
    private int revision = 0;
    /**
     * Eight spaces, matching the width of the 8-byte name field read by fromChunk.
     */
    private String algoName = "        ";

    public InfoChunkData fromChunk(BinaryChunk container) throws IOException {
        final BinaryChunk infoChunk = container.readChunk("info");
        majorVersion = infoChunk.readI32();
        minorVersion = infoChunk.readI32();
        revision = infoChunk.readI32();
        algoName = infoChunk.readASCIIString(8);
        return this;
    }

    public InfoChunkData assertValidity(int majorVersion, int minorVersion, String algoName) throws IOException {
        if (this.majorVersion != majorVersion)
            throw new IOException("Wrong major version: " + this.majorVersion
                                  + ", expected: " + majorVersion);
        if (!algoName.equals(this.algoName))
            throw new IOException("Wrong algorithm name: '" + this.algoName
                                  + "', expected '" + algoName + "'");
        return this;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("majorVersion", majorVersion)
                          .add("minorVersion", minorVersion)
                          .add("revision", revision)
                          .add("algoName", algoName).toString();
    }

}
