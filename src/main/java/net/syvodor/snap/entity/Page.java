package net.syvodor.snap.entity;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * A snapped page: its images are files named by the page ID and the image type (see
 * PageStoreStrategy). The polygon is the document outline in fractions (0..1) of the image size,
 * empty until one is detected or set.
 */
public class Page {

    public enum ImageType {
        // The image scaled to the display size
        PREVIEW,
        // The full image that OCR and the composed document read
        OPTIMIZED,
        OPTIMIZED_PREVIEW
    }

    private final String id;
    private List<PointF> polygon = new ArrayList<>();
    private OptimizationType optimizationType = OptimizationType.NONE;
    private RotationType rotationType = RotationType.ROTATION_0;
    private boolean processed;

    public Page(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public List<PointF> getPolygon() {
        return polygon;
    }

    public void setPolygon(List<PointF> polygon) {
        this.polygon = polygon;
    }

    public OptimizationType getOptimizationType() {
        return optimizationType;
    }

    public void setOptimizationType(OptimizationType optimizationType) {
        this.optimizationType = optimizationType;
    }

    public RotationType getRotationType() {
        return rotationType;
    }

    public void setRotationType(RotationType rotationType) {
        this.rotationType = rotationType;
    }

    public boolean isProcessed() {
        return processed;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }
}
