package io.gallero.mrzscanner.model;

import java.io.Serializable;

/**
 * The fields read from a machine readable zone. Names have their '<' fillers turned into spaces,
 * dates are kept as the zone writes them (YYMMDD).
 */
public class MRZRecognitionResult implements Serializable {
    public final String documentType;
    public final String issuingState;
    public final String documentNumber;
    public final String lastName;
    public final String firstName;
    public final String nationality;
    public final String dateOfBirth;
    public final String sex;
    public final String dateOfExpiry;
    public final String optionalData;
    /**
     * True when every check digit of the zone matches its field.
     */
    public final boolean checkDigitsValid;
    /**
     * The zone's lines as read, one per line.
     */
    public final String mrz;

    public MRZRecognitionResult(String documentType, String issuingState, String documentNumber, String lastName,
                                String firstName, String nationality, String dateOfBirth, String sex,
                                String dateOfExpiry, String optionalData, boolean checkDigitsValid, String mrz) {
        this.documentType = documentType;
        this.issuingState = issuingState;
        this.documentNumber = documentNumber;
        this.lastName = lastName;
        this.firstName = firstName;
        this.nationality = nationality;
        this.dateOfBirth = dateOfBirth;
        this.sex = sex;
        this.dateOfExpiry = dateOfExpiry;
        this.optionalData = optionalData;
        this.checkDigitsValid = checkDigitsValid;
        this.mrz = mrz;
    }
}
