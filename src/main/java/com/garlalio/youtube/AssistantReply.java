/*
 * Turns a parsed voice command into an action and the reply text to speak or show, with get()
 * choosing the branch by kind: 0 skips a track, 1 seeks, 2 and 3 run launcher or screen commands,
 * 4 opens an app, 5 reads or writes settings, and any other kind hands an address to a navigation
 * app. Actions go through the session's AssistantController, the static
 * DuoLauncherLayout.handleAssistantCommand hook, or the app's shared preferences. Reply strings
 * come from localized resources. The settings branch returns null when it rejects a key or value.
 */
package com.garlalio.youtube;

import android.content.Intent;

import com.garlalio.internal.AssistantController;
import com.garlalio.internal.CarCommand;
import com.garlalio.internal.SettingToggle;

public final class AssistantReply implements java.util.function.Supplier
{
 /**
  * kind selects the branch in get(); session supplies the Context and AssistantController, and
  * command carries the parsed status, numeric value and text that the branches read.
  */
 public final int kind; public final VoiceController session; public final VoiceCommand command;
 public AssistantReply(VoiceController session, VoiceCommand command, int kind) { this.kind = kind; this.session = session; this.command = command; }
 /**
  * Nothing is cached, so each call runs the action again; kind values outside 0 to 5, negative
  * ones included, all fall to the navigation branch.
  */
 @Override public Object get()
 {
  switch (kind)
  {
   case 0:
    {
     com.garlalio.internal.CarCommand playbackCommand = command.status;
     com.garlalio.internal.AssistantController controller = session.ui;
     com.garlalio.internal.CarCommand neededCommand = com.garlalio.internal.CarCommand.NEXT;
     // skipTrack gets true only for NEXT, and the reply below names the previous track for every
     // other status.
     boolean succeeded = controller.skipTrack(playbackCommand == neededCommand);
     // A failed skip gives the control-unavailable text whichever direction was asked.
     int resValue = succeeded ? playbackCommand == neededCommand ? com.nghien.carviewapp.duodirect.auto.R.string.cavi_next : com.nghien.carviewapp.duodirect.auto.R.string.cavi_previous : com.nghien.carviewapp.duodirect.auto.R.string.assistant_control_unavailable;
     return com.garlalio.internal.AndroidUtil.getLocalizedString(session.context, resValue);
    }
   case 1:
    {
     android.content.Context ctx = session.context;
     com.garlalio.internal.CarCommand seekCommand = command.status;
     int seekSeconds = command.value;
     com.garlalio.internal.AssistantController controller = session.ui;
     // Backward seeks are passed as a negative offset and the second argument flags SEEK_TO; for
     // example SEEK_BACK with value 15 calls seek(-15, false), and SEEK_TO with 90 calls seek(90,
     // true).
     boolean succeeded = controller.seek(seekCommand == com.garlalio.internal.CarCommand.SEEK_BACK ? -seekSeconds : seekSeconds, seekCommand == com.garlalio.internal.CarCommand.SEEK_TO);
     // The reply inserts the unsigned seconds, so a backward seek of 15 still shows "15"; the
     // template itself is localized while Locale.ROOT keeps the formatting fixed.
     return succeeded ? java.lang.String.format(java.util.Locale.ROOT, com.garlalio.internal.AndroidUtil.getLocalizedString(ctx, com.nghien.carviewapp.duodirect.auto.R.string.cavi_seek_done), java.lang.Integer.toString(seekSeconds)) : com.garlalio.internal.AndroidUtil.getLocalizedString(ctx, com.nghien.carviewapp.duodirect.auto.R.string.assistant_control_unavailable);
    }
   case 2:
    {
     com.garlalio.internal.CarCommand launch = command.status;
     // Only these four statuses are offered to the launcher layout first; a non-null string from
     // it is the reply itself, and the short-circuit below then keeps the controller from handling
     // the command.
     java.lang.String spokenLaunch = (launch == com.garlalio.internal.CarCommand.SETTINGS || launch == com.garlalio.internal.CarCommand.BACK || launch == com.garlalio.internal.CarCommand.FULLSCREEN || launch == com.garlalio.internal.CarCommand.EXIT_FULLSCREEN) ? DuoLauncherLayout.handleAssistantCommand(command) : null;
     boolean available = spokenLaunch != null || (session.ui.handleCommand(launch));
     // DUO gets its own success or unavailable text, FULLSCREEN a fullscreen confirmation, and
     // every other status the generic done text; DUO, FULLSCREEN and the generic case each have
     // their own failure text.
     int resValue = launch == com.garlalio.internal.CarCommand.DUO ? available ? com.nghien.carviewapp.duodirect.auto.R.string.assistant_duo_reply : com.nghien.carviewapp.duodirect.auto.R.string.assistant_duo_unavailable : launch == com.garlalio.internal.CarCommand.FULLSCREEN ? available ? com.nghien.carviewapp.duodirect.auto.R.string.cavi_fullscreen_done : com.nghien.carviewapp.duodirect.auto.R.string.assistant_control_unavailable : available ? com.nghien.carviewapp.duodirect.auto.R.string.assistant_done : com.nghien.carviewapp.duodirect.auto.R.string.assistant_control_unavailable;
     return spokenLaunch != null ? spokenLaunch : com.garlalio.internal.AndroidUtil.getLocalizedString(session.context, resValue);
    }
   case 3:
    {
     AssistantController controller = session.ui;
     android.content.Context ctx = session.context;
     // Every status reaches the launcher hook here; a non-null string from it is returned as is
     // and the controller is not asked.
     String localPageLaunch = DuoLauncherLayout.handleAssistantCommand(command);
     // Without a launcher reply, SWAP succeeds when the controller handles it; APP_FULLSCREEN with
     // text exactly "carview" or "youtube" asks the controller for FULLSCREEN; anything else,
     // including a SWAP the controller refused, yields the Duo-required text.
     int resValue = localPageLaunch != null || (command.status == com.garlalio.internal.CarCommand.SWAP && controller.handleCommand(command.status)) ? com.nghien.carviewapp.duodirect.auto.R.string.assistant_done : localPageLaunch != null || (command.status == com.garlalio.internal.CarCommand.APP_FULLSCREEN && (command.text.equals("carview") || command.text.equals("youtube"))) ? controller.handleCommand(com.garlalio.internal.CarCommand.FULLSCREEN) ? com.nghien.carviewapp.duodirect.auto.R.string.cavi_fullscreen_done : com.nghien.carviewapp.duodirect.auto.R.string.assistant_control_unavailable : com.nghien.carviewapp.duodirect.auto.R.string.assistant_duo_required;
     return localPageLaunch != null ? localPageLaunch : com.garlalio.internal.AndroidUtil.getLocalizedString(ctx, resValue);
    }
   case 4:
    {
     android.content.Context ctx = session.context;
     com.garlalio.internal.AssistantController controller = session.ui;
     String localPageLaunch = DuoLauncherLayout.handleAssistantCommand(command);
     // After the launcher hook, text is matched exactly and case-sensitively: three map aliases
     // route to MAPS, two names to HOME, and other text goes to openApp, whose failure yields the
     // Duo-required text rather than the unavailable one.
     int resValue = localPageLaunch != null ? com.nghien.carviewapp.duodirect.auto.R.string.assistant_done : command.text.equals("maps") || command.text.equals("google maps") || command.text.equals("ban do") ? controller.handleCommand(com.garlalio.internal.CarCommand.MAPS) ? com.nghien.carviewapp.duodirect.auto.R.string.assistant_done : com.nghien.carviewapp.duodirect.auto.R.string.assistant_control_unavailable : command.text.equals("youtube") || command.text.equals("carview") ? controller.handleCommand(com.garlalio.internal.CarCommand.HOME) ? com.nghien.carviewapp.duodirect.auto.R.string.assistant_done : com.nghien.carviewapp.duodirect.auto.R.string.assistant_control_unavailable : controller.openApp(command.text) ? com.nghien.carviewapp.duodirect.auto.R.string.assistant_done : com.nghien.carviewapp.duodirect.auto.R.string.assistant_duo_required;
     return localPageLaunch != null ? localPageLaunch : com.garlalio.internal.AndroidUtil.getLocalizedString(ctx, resValue);
    }
   case 5:
    {
     android.content.Context ctx = session.context;
     com.garlalio.internal.CarCommand settingCommand = command.status;
     String settingKey = command.text;
     int requestedValue = command.value;
     // SETTING_VALUE writes a numeric or choice setting: each key checks its own range, and an
     // out-of-range value or unknown key returns null before anything is written.
     if (settingCommand == com.garlalio.internal.CarCommand.SETTING_VALUE)
     {
      android.content.SharedPreferences.Editor editor = com.garlalio.internal.CarViewPrefs.getCarviewPreferences(ctx).edit();
      switch (settingKey)
      {
       case "MENU":
        if (requestedValue < 0 || requestedValue > 2) return null;
        // The value indexes left, right, bottom; for example 1 stores "right".
        editor.putString("control_menu_position", new String[]{"left","right","bottom"}[requestedValue]);
        break;
       case "QUALITY":
        // Only the listed heights are accepted; 0 is stored as "auto" and any other accepted value
        // as its digits, so 720 becomes "720".
        if (!new java.util.HashSet<>(java.util.List.of(0,144,240,360,480,720,1080)).contains(requestedValue)) return null;
        editor.putString("youtube_video_quality", requestedValue == 0 ? "auto" : java.lang.Integer.toString(requestedValue));
        break;
       case "VIDEO_FIT":
        if (requestedValue < 0 || requestedValue > 2) return null;
        editor.putInt("youtube_video_fit_mode", requestedValue);
        break;
       case "MENU_SCALE":
        // Percent bounds are inclusive, so 75 and 400 are accepted and 74 is rejected.
        if (requestedValue < 75 || requestedValue > 400) return null;
        editor.putInt("left_menu_scale_percent", requestedValue);
        break;
       case "BUBBLE_SCALE":
        if (requestedValue < 60 || requestedValue > 220) return null;
        editor.putInt("speed_bubble_scale_percent", requestedValue);
        break;
       case "SPEED_SOURCE":
        if (requestedValue < 0 || requestedValue > 2) return null;
        // Same 0 to 2 index scheme as MENU, mapped onto the three source names.
        String[] sources = new String[]{"vietmap","waze","wyn"};
        // This is saved through CarViewPrefs, so the branch returns before editor.apply() and the
        // editor's changes are dropped.
        com.garlalio.internal.CarViewPrefs.saveSpeedBubbleSource(ctx, sources[requestedValue]);
        return com.garlalio.internal.AndroidUtil.getLocalizedString(ctx, com.nghien.carviewapp.duodirect.auto.R.string.cavi_setting_saved);
       default:
        return null;
      }
      // Reached only by the cases that break, so their single change is applied through
      // SharedPreferences.apply, which writes asynchronously, before the saved reply.
      editor.apply();
      return com.garlalio.internal.AndroidUtil.getLocalizedString(ctx, com.nghien.carviewapp.duodirect.auto.R.string.cavi_setting_saved);
     }
     // From here the command must be a SETTING toggle whose value is -1 (report the current
     // state), 0 (off) or 1 (on); anything else returns null.
     if (settingCommand != com.garlalio.internal.CarCommand.SETTING || requestedValue < -1 || requestedValue > 1) return null;
     // Turning CHATGPT on by voice always ends at one of these two replies, missing key first and
     // otherwise a consent prompt, so this path never stores cavi_ai_enabled as true; 0 and -1
     // fall through normally.
     if (settingKey.equals("CHATGPT") && requestedValue == 1 && !CaviSecureStore.hasApiKey(ctx)) return com.garlalio.internal.AndroidUtil.getLocalizedString(ctx, com.nghien.carviewapp.duodirect.auto.R.string.cavi_ai_key_missing);
     if (settingKey.equals("CHATGPT") && requestedValue == 1) return com.garlalio.internal.AndroidUtil.getLocalizedString(ctx, com.nghien.carviewapp.duodirect.auto.R.string.cavi_server_consent_required);
     // Turning WAKE on needs WakeSupport permission; without it the setup reply is returned and
     // nothing is saved, while 0 and -1 pass this check.
     if (settingKey.equals("WAKE") && requestedValue == 1 && !com.garlalio.internal.WakeSupport.isPermitted(ctx)) return com.garlalio.internal.AndroidUtil.getLocalizedString(ctx, com.nghien.carviewapp.duodirect.auto.R.string.cavi_wake_setup_required);
     SettingToggle toggle;
     if (settingKey.startsWith("BUTTON_"))
     {
      // Strips the seven-character "BUTTON_" prefix, so "BUTTON_home" becomes "home" and the
      // preference key "left_control_home".
      String buttonKey = settingKey.substring(7);
      String leftControlKey = "left_control_".concat(buttonKey);
      int labelResource;
      // A button gets a label only when CarViewPrefs recognizes its key and the suffix is in the
      // list below; otherwise labelResource stays 0, which later means no toggle.
      if (!com.garlalio.internal.CarViewPrefs.isLeftControlKey(leftControlKey)) labelResource = 0;
      else switch (buttonKey)
      {
       case "home": labelResource = com.nghien.carviewapp.duodirect.auto.R.string.left_control_home; break;
       case "vietmap_widget": labelResource = com.nghien.carviewapp.duodirect.auto.R.string.left_control_speed_bubble; break;
       case "voice": labelResource = com.nghien.carviewapp.duodirect.auto.R.string.left_control_voice; break;
       case "search": labelResource = com.nghien.carviewapp.duodirect.auto.R.string.left_control_search; break;
       case "video_scale": labelResource = com.nghien.carviewapp.duodirect.auto.R.string.left_control_video_scale; break;
       case "refresh": labelResource = com.nghien.carviewapp.duodirect.auto.R.string.left_control_refresh; break;
       case "play_pause": labelResource = com.nghien.carviewapp.duodirect.auto.R.string.left_control_play_pause; break;
       case "previous": labelResource = com.nghien.carviewapp.duodirect.auto.R.string.left_control_previous; break;
       case "next": labelResource = com.nghien.carviewapp.duodirect.auto.R.string.left_control_next; break;
       case "apps": labelResource = com.nghien.carviewapp.duodirect.auto.R.string.left_control_apps; break;
       case "back": labelResource = com.nghien.carviewapp.duodirect.auto.R.string.left_control_back; break;
       default: labelResource = 0;
      }
      // The current state comes from CarViewPrefs.isControlEnabled rather than a direct getBoolean
      // read.
      toggle = labelResource == 0 ? null : new SettingToggle(labelResource, leftControlKey, com.garlalio.internal.CarViewPrefs.isControlEnabled(ctx, leftControlKey));
     }
     else
     {
      switch (settingKey)
      {
       // Each entry pairs the label used in the reply, the preference key written on change, and
       // the current value; where a raw getBoolean is used, its default (true for quick response
       // and the playlist button, false for the rest) is what -1 reports for an unset key.
       case "CAVI": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.assistant_enabled, "voice_assistant_enabled", com.garlalio.internal.CarViewPrefs.isVoiceAssistantEnabled(ctx)); break;
       case "QUICK_RESPONSE": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.cavi_quick_title, "cavi_quick_response", com.garlalio.internal.CarViewPrefs.getCarviewPreferences(ctx).getBoolean("cavi_quick_response", true)); break;
       case "WAKE": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.cavi_wake_title, "cavi_wake_enabled", com.garlalio.internal.CarViewPrefs.getCarviewPreferences(ctx).getBoolean("cavi_wake_enabled", false)); break;
       case "FORD_AUDIO": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.ford_audio_compatibility, "ford_audio_compatibility", com.garlalio.internal.CarViewPrefs.getCarviewPreferences(ctx).getBoolean("ford_audio_compatibility", false)); break;
       case "CHATGPT": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.cavi_ai_title, "cavi_ai_enabled", com.garlalio.internal.CarViewPrefs.getCarviewPreferences(ctx).getBoolean("cavi_ai_enabled", false)); break;
       case "YOUTUBE_PRIORITY": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.cavi_youtube_priority, "cavi_prefer_youtube", com.garlalio.internal.CarViewPrefs.getCarviewPreferences(ctx).getBoolean("cavi_prefer_youtube", false)); break;
       case "VOICE": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.voice_control_enabled, "voice_control_enabled", com.garlalio.internal.CarViewPrefs.isVoiceControlEnabled(ctx)); break;
       case "SEARCH_AUTOPLAY": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.voice_auto_play_first_result, "voice_auto_play_first_result", com.garlalio.internal.CarViewPrefs.isVoiceAutoPlayFirstResult(ctx)); break;
       case "AUTO_FULLSCREEN_PHONE": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.youtube_auto_fullscreen_phone, "youtube_auto_fullscreen_phone", com.garlalio.internal.CarViewPrefs.getCarviewPreferences(ctx).getBoolean("youtube_auto_fullscreen_phone", false)); break;
       case "AUTO_FULLSCREEN_CAR": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.youtube_auto_fullscreen_car, "youtube_auto_fullscreen_car", com.garlalio.internal.CarViewPrefs.isYoutubeAutoFullscreenCar(ctx)); break;
       case "AUTO_RESUME": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.auto_resume_on_aa_start, "auto_resume_on_aa_start", com.garlalio.internal.CarViewPrefs.isAutoResumeOnAaStart(ctx)); break;
       case "KEEP_BUBBLES": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.media_widget_keep_bubbles_visible, "media_widget_keep_bubbles_visible", com.garlalio.internal.CarViewPrefs.getCarviewPreferences(ctx).getBoolean("media_widget_keep_bubbles_visible", false)); break;
       case "HIDE_SONG": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.media_widget_hide_song_title, "media_widget_hide_song_title", com.garlalio.internal.CarViewPrefs.getCarviewPreferences(ctx).getBoolean("media_widget_hide_song_title", false)); break;
       case "BROWSER_BUTTON": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.browser_button_enabled, "browser_button_enabled", com.garlalio.internal.CarViewPrefs.isControlEnabled(ctx, "browser_button_enabled")); break;
       case "PLAYLIST": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.prefer_playlist_next, "prefer_playlist_next", com.garlalio.internal.CarViewPrefs.getCarviewPreferences(ctx).getBoolean("prefer_playlist_next", false)); break;
       case "PLAYLIST_BUTTON": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.playlist_scroll_button_enabled, "playlist_scroll_button_enabled", com.garlalio.internal.CarViewPrefs.getCarviewPreferences(ctx).getBoolean("playlist_scroll_button_enabled", true)); break;
       case "WATCHDOG": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.playback_watchdog_enabled, "playback_watchdog_enabled", com.garlalio.internal.CarViewPrefs.getCarviewPreferences(ctx).getBoolean("playback_watchdog_enabled", false)); break;
       case "VIETMAP_START": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.vietmap_auto_start_enabled, "vietmap_auto_start_enabled", com.garlalio.internal.CarViewPrefs.isVietmapAutoStartEnabled(ctx)); break;
       case "SPEED_BUBBLE": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.speed_bubble_enabled, "vietmap_speed_widget_aa", com.garlalio.internal.CarViewPrefs.isVietmapSpeedWidgetAa(ctx)); break;
       case "WAZE_ALERTS": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.waze_road_alerts_enabled, "waze_road_alerts_enabled", com.garlalio.internal.CarViewPrefs.isWazeRoadAlertsEnabled(ctx)); break;
       case "WAZE_CAMERAS": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.waze_cameras_enabled, "waze_cameras_enabled", com.garlalio.internal.CarViewPrefs.isWazeCamerasEnabled(ctx)); break;
       case "WAZE_NO_PASSING": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.waze_no_passing_enabled, "waze_no_passing_enabled", com.garlalio.internal.CarViewPrefs.isWazeNoPassingEnabled(ctx)); break;
       case "WAZE_DIRECTIONS": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.waze_directions_enabled, "waze_directions_enabled", com.garlalio.internal.CarViewPrefs.isWazeDirectionsEnabled(ctx)); break;
       case "BUBBLE_VERTICAL": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.speed_bubble_vertical, "speed_bubble_vertical", com.garlalio.internal.CarViewPrefs.isSpeedBubbleVertical(ctx)); break;
       case "HIDE_BUBBLE_FRAME": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.speed_bubble_hide_frame, "speed_bubble_hide_frame", com.garlalio.internal.CarViewPrefs.isSpeedBubbleHideFrame(ctx)); break;
       case "BUBBLE_RELOAD": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.speed_bubble_reload_button_enabled, "speed_bubble_reload_button_enabled", com.garlalio.internal.CarViewPrefs.isSpeedBubbleReloadButtonEnabled(ctx)); break;
       case "BUBBLE_MOVE": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.speed_bubble_move_button_enabled, "speed_bubble_move_button_enabled", com.garlalio.internal.CarViewPrefs.isSpeedBubbleMoveButtonEnabled(ctx)); break;
       case "BUBBLE_ALERTS": toggle = new SettingToggle(com.nghien.carviewapp.duodirect.auto.R.string.speed_bubble_road_alerts_enabled, "speed_bubble_road_alerts_enabled", com.garlalio.internal.CarViewPrefs.isSpeedBubbleRoadAlertsEnabled(ctx)); break;
       default: toggle = null;
      }
     }
     // Unknown keys and unlabeled buttons return null with nothing written.
     if (toggle == null) return null;
     // -1 only reports toggle.enabled; 0 or 1 becomes the new value, so WAKE with 0 writes
     // cavi_wake_enabled as false and replies with the off template.
     boolean target = requestedValue < 0 ? toggle.enabled : requestedValue == 1;
     if (requestedValue >= 0) com.garlalio.internal.CarViewPrefs.getCarviewPreferences(ctx).edit().putBoolean(toggle.key, target).apply();
     // The on or off template is filled with the toggle's localized label.
     return java.lang.String.format(java.util.Locale.ROOT, com.garlalio.internal.AndroidUtil.getLocalizedString(ctx, target ? com.nghien.carviewapp.duodirect.auto.R.string.cavi_setting_on : com.nghien.carviewapp.duodirect.auto.R.string.cavi_setting_off), com.garlalio.internal.AndroidUtil.getLocalizedString(ctx, toggle.labelRes));
    }
   default:
    {
     android.content.Context ctx = session.context;
     // A null text is treated as empty; the launch intent is null when the navigation package is
     // not installed.
     String query=command.text==null?"":command.text.trim(); Intent intent = ctx.getPackageManager().getLaunchIntentForPackage("vn.vietmap.live");
     // An empty address, one over 300 characters, or a missing app gives the unavailable reply
     // without touching the clipboard.
     if (intent == null || query.isEmpty() || query.length()>300) return com.garlalio.internal.AndroidUtil.getLocalizedString(ctx, com.nghien.carviewapp.duodirect.auto.R.string.cavi_vietmap_navigation_unavailable);
     // The address goes to the clipboard first, then the launcher hook is asked to open the app by
     // name; only when its reply differs from the localized done text is the address sent as
     // ACTION_SEND to that package, with the plain launch intent as fallback when no activity
     // takes it. FLAG_ACTIVITY_NEW_TASK lets startActivity work from a Context that may not be an
     // Activity. A runtime failure in any step, including a null clipboard service or a failed
     // fallback launch, gives the unavailable reply.
     try { ctx.getSystemService(android.content.ClipboardManager.class).setPrimaryClip(android.content.ClipData.newPlainText("Cavi",query)); String opened=DuoLauncherLayout.handleAssistantCommand(VoiceCommand.forKind(CarCommand.OPEN_APP,"vietmap live")); if(!com.garlalio.internal.AndroidUtil.getLocalizedString(ctx,com.nghien.carviewapp.duodirect.auto.R.string.assistant_done).equals(opened)){ Intent send=new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("vn.vietmap.live").putExtra(Intent.EXTRA_TEXT,query).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); try{ctx.startActivity(send);}catch(android.content.ActivityNotFoundException fallback){ctx.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));}} return java.lang.String.format(java.util.Locale.ROOT,com.garlalio.internal.AndroidUtil.getLocalizedString(ctx,com.nghien.carviewapp.duodirect.auto.R.string.cavi_vietmap_address_ready),query);} catch(RuntimeException failed){ return com.garlalio.internal.AndroidUtil.getLocalizedString(ctx,com.nghien.carviewapp.duodirect.auto.R.string.cavi_vietmap_navigation_unavailable);}
    }
  }
 }
}
