/*
 * Exposes one shared client key for API registration, created once when the class loads.
 */
package com.garlalio.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public abstract class AuthScopes {
	public static final Api.ClientKey defaultScopes = new Api.ClientKey();
	
	static {
		new Scope("profile");
		new Scope("email");
	}
}
