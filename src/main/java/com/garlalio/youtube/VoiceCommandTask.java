/*
 * Runs the follow-up of a speech result or of a maps share result, chosen by kind. For kind 0 it
 * checks that the result still belongs to the live listening request, then falls back to a plain
 * video search, sends the text to the AI session, or dispatches a parsed command through the
 * VoiceController. The controller's targetType carries a pending follow-up from the previous turn
 * and is consumed here.
 */
package com.garlalio.youtube;

import android.content.Context;

import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.AssistantController;
import com.garlalio.internal.CarCommand;
import com.garlalio.internal.SearchFailureCallback;
import com.garlalio.internal.WakeRegistry;
import com.nghien.carviewapp.duodirect.auto.R;

public final class VoiceCommandTask implements Runnable
{
 public final int kind; public final Object target; public final long requestId; public final String query;
 public VoiceCommandTask(Object target, long requestId, String query, int kind) { this.kind=kind; this.target=target; this.requestId=requestId; this.query=query; }
 /**
  * kind 0 handles a heard query for a VoiceController. Any other kind passes the result to a
  * MapsShareHandler with the share-failed text.
  */
 @Override public void run()
 {
  switch (kind)
  {
   case 0:
   {
  final VoiceController controller = (VoiceController) target;
  final Context ctx = controller.context; AssistantController ui = controller.ui;
  // requestId must match the controller's current id, so results of older listening sessions are
  // ignored.
  if (controller.destroyed || !controller.listening || requestId != controller.requestId) return;
  if (controller.assistantReady && !controller.isAssistantActive()) { controller.restartListening(); return; }
  // With the assistant inactive the text becomes a search: listening ends, wake handling is
  // unregistered and the UI unlocked before results load.
  if (!controller.isAssistantActive()) {
  controller.listening = false; WakeRegistry.unregister(controller); controller.resumeMusic = false;
  ui.setPlaybackLocked(false); ui.onVoiceReady(); ui.dismissDialog();
  ui.loadYoutube(query, CarViewPrefs.isVoiceAutoPlayFirstResult(ctx)); return; }
  VoiceCommand command; java.util.regex.Matcher askAiMatch; String aiQuery = null;
  boolean aiEnabled = CarViewPrefs.getCarviewPreferences(ctx).getBoolean("cavi_ai_enabled", false);
  // Whitespace, including Unicode space separators, is collapsed before matching, and group 1
  // becomes the AI query.
  if (aiEnabled && query.length() <= 1000 && (askAiMatch = VoiceCommand.ASK_AI.matcher(query.trim().replaceAll("[\\s\\p{Z}]+", " "))).matches()) aiQuery = askAiMatch.group(1);
  command = aiQuery == null ? VoiceCommand.parse(query) : VoiceCommand.forKind(CarCommand.SEARCH, aiQuery);
  // A pending follow-up reinterprets a bare search answer as the awaited kind; for SEEK_BACK, for
  // example, the answer is reparsed with the back-seek phrase prefixed.
  if (controller.targetType != null && command.status == CarCommand.SEARCH && aiQuery == null)
  {
   if (controller.targetType == CarCommand.OPEN_APP)
   {
    command = VoiceCommand.parse("mở " + query);
    // An answer that still parses as a search opens the app chooser with an empty name.
    if (command.status == CarCommand.SEARCH) command = VoiceCommand.forKind(CarCommand.OPEN_APP, "");
   }
   else if (controller.targetType == CarCommand.SEEK_FORWARD || controller.targetType == CarCommand.SEEK_BACK || controller.targetType == CarCommand.SEEK_TO)
    command = VoiceCommand.parse((controller.targetType == CarCommand.SEEK_TO ? "tua đến " : controller.targetType == CarCommand.SEEK_BACK ? "tua lùi " : "tua tới ") + query);
   else if (controller.targetType == CarCommand.MAPS || controller.targetType == CarCommand.ROUTE)
    command = VoiceCommand.forKindWithApp(controller.targetType, query, controller.appTarget);
   else command = VoiceCommand.forKind(controller.targetType, query);
  }
  // Cleared so the follow-up applies to a single answer.
  controller.targetType = null;
  // Searches go to the AI session when AI is enabled, unless the prefer-video setting is on and
  // the ask was not explicit; the session is created lazily and both callbacks receive the current
  // requestId.
  if (command.status == CarCommand.SEARCH && aiEnabled
   && (aiQuery != null || !CarViewPrefs.getCarviewPreferences(ctx).getBoolean("cavi_prefer_youtube", false)))
  { if (controller.session == null) controller.session = new VoiceCommandHandler(ctx); controller.resultPending = true;
  final long searchId = controller.requestId; ActivationConsumer result = new ActivationConsumer(controller, searchId, query);
  SearchFailureCallback fallback = new SearchFailureCallback(controller, searchId, query);
  controller.session.submit(aiQuery == null ? query : aiQuery, result, fallback);
  return; }
  controller.dispatchIntent(command, query);
  return;
   }
   default:
   {
    MapsShareHandler shareController = (MapsShareHandler) target;
    shareController.handleResult(requestId, query, R.string.maps_share_failed);
   }
  }
 }
}
