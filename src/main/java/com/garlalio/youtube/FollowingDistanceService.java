/*
 * Declares nothing of its own; all behaviour comes from DistanceServiceBase.
 */
package com.garlalio.youtube;

public final class FollowingDistanceService extends DistanceServiceBase{
}
