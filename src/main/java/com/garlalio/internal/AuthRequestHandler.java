/*
 * Two unrelated roles share the class, chosen by constructor. The first only stores three clients
 * and leaves account and token null, so only a kind-1 instance may receive onSuccess or onFailure.
 * The second keeps just the account callback and the token and drops its other arguments.
 */
package com.garlalio.internal;

/**
 * Kind 0: the auth backend client (API key, token service and account service endpoints).
 * Kind 1: the account lookup that ends a sign-in step; a token whose account is gone fails.
 */
public final class AuthRequestHandler implements ResultCallback2 {
    public final int kind;
    public final Object apiKey;
    public final Object tokenClient;
    public final Object accountClient;
    private final TokenCallback account;
    private final TokenInfo token;

    public AuthRequestHandler(String apiKey, NamedTokenRequest tokenClient, NamedTokenRequest accountClient) {
        this.kind = 0;
        this.apiKey = apiKey;
        this.tokenClient = tokenClient;
        this.accountClient = accountClient;
        this.account = null;
        this.token = null;
    }

    public AuthRequestHandler(DetailInfo helper, TokenCallback account, String accessToken, String idToken, Boolean isNewUser,
            CredentialInfo credential, Dispatcher callback, TokenInfo token) {
        this.kind = 1;
        this.apiKey = null;
        this.tokenClient = null;
        this.accountClient = null;
        this.account = account;
        this.token = token;
    }

    @Override
    public void onSuccess(StringParser result) {
        AccountInfoResponse response = (AccountInfoResponse) result;
        // No users array, or an empty one, means the account is gone, so the step fails as
        // USER_NOT_FOUND (17011).
        if (response.users == null || response.users.length() == 0) {
            account.reportError(AuthErrors.toStatus("USER_NOT_FOUND"));
            return;
        }
        account.onToken(token);
    }

    @Override
    public void onFailure(String err) {
        // The backend's error text is mapped by AuthErrors; for example, "TOKEN_EXPIRED" gives
        // 17021.
        account.reportError(AuthErrors.toStatus(err));
    }
}
