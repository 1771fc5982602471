/*
 * Returns matchedValue when DuoLauncherLayout.postSpeedText accepts the command text, passing
 * whether the status is ROUTE and the target app, and unmatchedValue otherwise; the post repeats
 * on each get().
 */
package com.garlalio.youtube;

public final class RouteResultSupplier implements java.util.function.Supplier
{
 public final VoiceCommand command; public final String matchedValue, unmatchedValue;
 public RouteResultSupplier(VoiceCommand command, String matchedValue, String unmatchedValue) { this.command=command; this.matchedValue=matchedValue; this.unmatchedValue=unmatchedValue; }
 @Override public Object get() { return DuoLauncherLayout.postSpeedText(command.text, command.status == com.garlalio.internal.CarCommand.ROUTE, command.app) ? matchedValue : unmatchedValue; }
}
