package com.garlalio.internal;

/**
 * Reference to a function, either without a receiver or bound to the given receiver.
 */
abstract public class FunctionReference extends ReferenceBase {

  /**
   * Unbound form: ReferenceDefaults.NO_RECEIVER stands in for the receiver.
   */
  public FunctionReference(int arity, Class owner, String name, String signature, int flags) {
    super(arity, ReferenceDefaults.NO_RECEIVER, owner, name, signature, flags);
  }

  /**
   * Bound form: the receiver is kept alongside owner, name and signature.
   */
  public FunctionReference(int arity, Object receiver, Class owner, String name, String signature, int flags) {
    super(arity, receiver, owner, name, signature, flags);
  }
}
