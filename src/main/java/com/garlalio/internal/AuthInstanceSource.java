/*
 * Anything that can hand out a FirebaseAuth instance on request.
 */
package com.garlalio.internal;

import com.google.firebase.auth.FirebaseAuth;

public interface AuthInstanceSource {
    FirebaseAuth getFirebaseAuth();
}
