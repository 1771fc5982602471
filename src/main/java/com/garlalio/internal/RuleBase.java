package com.garlalio.internal;

/**
 * Subclasses decide whether a MatchContext matches and which KeyTypeId rules apply to it.
 */
public abstract class RuleBase extends RuleBaseParent {
    public abstract boolean matches(MatchContext matchContext);

    public RuleBase(int i) {
        super(i);
    }

    public abstract KeyTypeId[] selectRules(MatchContext matchContext);
}
