package com.garlalio.internal;

import com.google.android.gms.common.api.Scope;

public abstract class AuthScopes {
	public static final ScopeFactory defaultScopes = new ScopeFactory(2);
	
	static {
		new Scope("profile");
		new Scope("email");
	}
}
