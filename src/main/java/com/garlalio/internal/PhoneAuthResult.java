package com.garlalio.internal;

/** A phone credential: a verification id and SMS code, or a phone number with the temporary proof the backend issued. */
public final class PhoneAuthResult {
    public final String verificationId;
    public final String smsCode;
    public final String phoneNumber;
    public final String temporaryProof;
    public final boolean hasProof;

    public PhoneAuthResult(String verificationId, String smsCode, String phoneNumber, String temporaryProof, boolean hasProof) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
        this.phoneNumber = phoneNumber;
        this.temporaryProof = temporaryProof;
        this.hasProof = hasProof;
    }
}
