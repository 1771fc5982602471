package com.garlalio.internal;

import com.google.android.gms.common.Feature;

/**
 * Subclasses decide whether a MatchContext matches and which Features it requires.
 */
public abstract class RuleBase extends RuleBaseParent {
    public abstract boolean matches(MatchContext matchContext);

    public RuleBase(int i) {
        super(i);
    }

    public abstract Feature[] selectRules(MatchContext matchContext);
}
