package com.garlalio.internal;

/** One sign-in provider linked to an account, as the account lookup lists it. */
public final class ProviderUserInfo {
    public String federatedId;
    public String displayName;
    public String photoUrl;
    public String providerId;
    public String extraInfo;
    public String phoneNumber;
    public String email;
}
