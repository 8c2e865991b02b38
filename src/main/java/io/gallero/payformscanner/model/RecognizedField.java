package io.gallero.payformscanner.model;

/**
 * One field read from a pay form, with the OCR confidence (0..1) of its text. Built by the native engine.
 */
public class RecognizedField {

    public enum Type {
        RECEIVER, IBAN, BIC, BANK, AMOUNT, REFERENCE
    }

    public final Type type;
    public final String value;
    public final float confidence;

    public RecognizedField(Type type, String value, float confidence) {
        this.type = type;
        this.value = value;
        this.confidence = confidence;
    }
}
