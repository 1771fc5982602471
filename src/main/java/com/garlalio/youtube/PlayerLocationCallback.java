/*
 * Handles the string result of one location request for a MapsPanelView: a result other than
 * "true" queues a copy of the last valid fix and asks for a guidance update, while "true"
 * reschedules the location poller one second later.
 */
package com.garlalio.youtube;

public final class PlayerLocationCallback implements android.webkit.ValueCallback<String>
{
 public final MapsPanelView player; public final int requestId, attempt;
 public PlayerLocationCallback(MapsPanelView player, int requestId, int attempt) { this.player=player; this.requestId=requestId; this.attempt=attempt; }
 @Override public void onReceiveValue(String result)
 {
  // Results from superseded requests are dropped without clearing locationPending, which belongs
  // to the newest request.
  if (requestId != player.locationCounter) return;
  player.locationPending = false;
  // Nothing is queued or rescheduled once the panel stops locating, is detached or destroyed, was
  // dismissed since the request, is navigating, or lacks a valid fix.
  if (!player.locating || !player.attached || player.destroyed || attempt != player.dismissCounter || player.navigating || player.lastLocation == null || !FollowLocationListener.isValidFix(player.lastLocation)) return;
  if (!"true".equals(result)) { player.pendingLocation = new android.location.Location(player.lastLocation); player.lastLocationTime = android.os.SystemClock.elapsedRealtime(); player.requestGuidanceUpdate(); return; }
  player.postDelayed(player.locationPoller, 1_000L);
 }
}
