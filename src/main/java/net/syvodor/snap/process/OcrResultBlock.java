package net.syvodor.snap.process;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A recognized paragraph, line or word: its text, its box relative to the page size (0..1) and in
 * pixels, and the recognition confidence (0..100).
 */
public class OcrResultBlock {

  public enum OcrResultBlockType {
    PARAGRAPH,
    LINE,
    WORD
  }

  private final String text;
  private final RectF relativeRect;
  private final Rect pixelRect;
  private final float confidence;
  private final OcrResultBlockType type;

  public OcrResultBlock(String text, RectF relativeRect, Rect pixelRect, float confidence, OcrResultBlockType type) {
    this.text = text;
    this.relativeRect = relativeRect;
    this.pixelRect = pixelRect;
    this.confidence = confidence;
    this.type = type;
  }

  public String getText() {
    return text;
  }

  public RectF getRelativeRect() {
    return relativeRect;
  }

  public Rect getPixelRect() {
    return pixelRect;
  }

  public float getConfidence() {
    return confidence;
  }

  public OcrResultBlockType getType() {
    return type;
  }
}
