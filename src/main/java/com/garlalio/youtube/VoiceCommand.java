/*
 * Turns one transcribed sentence into a VoiceCommand by trying a fixed series of pattern checks,
 * where the first check that matches decides the result. parse first tests the Thai prefixes
 * against the spaced text. It then strips accents and lowercases the text, removes wake and
 * politeness words, and tries in turn pane layouts, settings, setting values, app and pane
 * control, seeking, playback, and map or music intents. If none of these match, it falls back to
 * SEARCH, HELP or ABOUT_CARVIEW. The helpers parsePaneApp, normalizeAppName and isAboutCarview are
 * reused inside parse, and wordIndex maps match offsets in the folded text back to words of the
 * original text. All fields are final, and subPanes is an unmodifiable copy.
 */
package com.garlalio.youtube;

import com.garlalio.internal.CarCommand;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Turns the transcribed words (Vietnamese, English or Thai) into one car command. */
final class VoiceCommand {
  public final CarCommand kind;     // what the command does
  public final int value;           // number argument: pane position, quality (0 = auto), size in percent, seek seconds, split count, or a setting's state (1 on, 0 off, -1 only asked)
  public final String text;         // the query, the app name or the setting key
  public final String app;          // the map provider for MAPS/ROUTE, e.g. "google maps", "vietmap live" (default "google maps")
  /** The resolved status: INCOMPLETE when the text is blank or a seek amount could not be read, else the kind. */
  public final CarCommand status;
  /** Sub-panes of a two-or-three part PANE_LAYOUT command; empty for every other kind. */
  public final List<VoiceCommand> subPanes;

  /**
   * Copies subPanes into a new list and wraps it as unmodifiable, so later changes to the caller's
   * list do not reach this command; a null list throws NullPointerException.
   */
  public VoiceCommand(CarCommand status, String text, CarCommand kind, int value, String app, List<VoiceCommand> subPanes) {
    this.status = status;
    this.text = text;
    this.kind = kind;
    this.value = value;
    this.app = app;
    this.subPanes = Collections.unmodifiableList(new ArrayList<>(subPanes));
  }

  /**
   * Sets the provider to "google maps" and leaves the sub-pane list empty; parse uses this form
   * for commands that are neither maps nor layouts.
   */
  public VoiceCommand(CarCommand status, String text, CarCommand kind, int value) {
    this(status, text, kind, value, "google maps", Collections.emptyList());
  }

  /**
   * Keeps the given provider and leaves the sub-pane list empty.
   */
  public VoiceCommand(CarCommand status, String text, CarCommand kind, int value, String app) {
    this(status, text, kind, value, app, Collections.emptyList());
  }

  /**
   * kind is always stored, even when status becomes INCOMPLETE, so a caller can tell which command
   * lacked its text; value is always 0 and the stored text is trimmed.
   */
  public static VoiceCommand forKind(CarCommand kind, String text) {
    return new VoiceCommand(text.isBlank() ? CarCommand.INCOMPLETE : kind, text.trim(), kind, 0);
  }

  public static VoiceCommand forKindWithApp(CarCommand kind, String text, String app) {
    // The whole name must be "map", "maps" or "ban do" to become "google maps"; for example "maps"
    // gives "google maps", while "waze" and "vietmap live" pass through unchanged.
    String provider = app.matches("maps?|ban do") ? "google maps" : app;
    return new VoiceCommand(text.isBlank() ? CarCommand.INCOMPLETE : kind, text.trim(),
        kind, 0, provider);
  }

  /**
   * Group 1 is one of six escaped prefixes and group 2 is the rest of the sentence, which may be
   * empty; in that case forKind marks the result INCOMPLETE.
   */
  public static final Pattern THAI_PLAY =
      Pattern.compile("^(\u0e04\u0e49\u0e19\u0e2b\u0e32\u0e17\u0e35\u0e48\u0e2d\u0e22\u0e39\u0e48|\u0e04\u0e49\u0e19\u0e2b\u0e32\u0e2a\u0e16\u0e32\u0e19\u0e17\u0e35\u0e48|\u0e19\u0e33\u0e17\u0e32\u0e07\u0e44\u0e1b\u0e17\u0e35\u0e48|\u0e19\u0e33\u0e17\u0e32\u0e07\u0e44\u0e1b|\u0e40\u0e1b\u0e34\u0e14\u0e40\u0e1e\u0e25\u0e07|\u0e40\u0e25\u0e48\u0e19\u0e40\u0e1e\u0e25\u0e07)\\s*(.*)$");
  /**
   * Expects text that is already folded and lowercase. For example, "ung dung car view la gi"
   * captures "car view", which normalizes to "carview", so the method returns true.
   */
  public static boolean isAboutCarview(String text) {
    if (text.matches("what is car ?view|what does car ?view do")) return true;
    Matcher question = Pattern.compile("^(?:ung dung |app )?(.+?) (?:la (?:cai )?gi|dung de lam gi|co chuc nang gi)$")
        .matcher(text);
    if (question.matches() && normalizeAppName(question.group(1)).equals("carview")) return true;
    Matcher intro = Pattern.compile("^gioi thieu(?: ve)? (.+)$").matcher(text);
    return intro.matches() && normalizeAppName(intro.group(1)).equals("carview");
  }

  /**
   * Folds accents, turns the stroked d into d, lowercases and collapses every run of spaces, then
   * maps spoken spellings to one of four canonical names.
   */
  public static String normalizeAppName(String name) {
    String diacritics = Normalizer
        .normalize(name.trim(), Normalizer.Form.NFD)
        .replaceAll("\\p{M}+", "")
        .replace('\u0111', 'd')
        .replace('\u0110', 'D')
        .toLowerCase(Locale.ROOT)
        .replaceAll("[\\s\\p{Z}]+", " ");
    return switch (diacritics) {
      case "car view", "carview", "caview", "ca view", "ca vi u", "carviu", "ca viu", "kaviu", "ka vi u",
           "ca vieu", "karview", "ka view", "ka viu", "carview aa", "car view aa", "car viu", "car vi u",
           "car vieu", "ka vieu" -> "carview";
      case "google maps", "google map", "gu go maps", "gu go map" -> "google maps";
      case "waze", "way", "ways", "waz", "wayz", "weiz", "way zo", "way do", "uay", "uay zo",
           "quay", "quay mod", "quay do", "quay zo", "waze mod" -> "waze";
      case "vietmap", "viet map", "viet mep", "vietmap live", "viet map live", "viet mep live",
           "vietmap life", "viet map life", "vietmap lai", "viet map lai", "viet mep lai",
           "viet map laiv", "vietmap lai vo", "viet map lai vo" -> "vietmap live";
      // An unknown name comes back as the original argument, not the folded form: "YouTube" stays
      // "YouTube", while " Viet Map Live " becomes "vietmap live".
      default -> name;
    };
  }

  public static VoiceCommand parsePaneApp(String text) {
    // Handles the app-then-position form, for example "mo waze ben trai", where group 1 is "waze"
    // and group 2 is "trai". The lazy app group lets the optional "o", "on the" and "ben" words
    // attach to the position rather than to the name.
    Matcher numbered = Pattern.compile(
            "^(?:(?:mo|bat|open) )?(?:(?:app|ung dung) )?(.+?) "
                + "(?:o |on (?:the )?)?(?:ben )?(trai|phai|giua|1|2|3|mot|hai|ba|left|right|middle)$")
        .matcher(text);
    if (numbered.matches()) {
      String app = normalizeAppName(numbered.group(1));
      // A phrase is accepted only if it starts with an open verb or names a known app, so an
      // ordinary phrase that happens to end in a position word is not taken as a pane command.
      boolean keyword = text.matches("^(?:mo|bat|open|app|ung dung) .*");
      boolean known = Set.of("carview", "youtube", "maps", "google maps", "ban do", "waze",
          "vietmap live", "chrome", "google chrome", "youtube music", "wetv", "tiktok", "vtvgo", "tv360")
          .contains(app);
      // A bare trailing number with no "o", "ben" or "on" before it is rejected. "mo youtube 2"
      // fails this test, while "mo youtube o 2" passes it.
      boolean keywordPosition = numbered.group(2).matches("1|2|3|mot|hai|ba")
          && !text.matches(".* (?:o|ben|on(?: the)?) (?:1|2|3|mot|hai|ba)$");
      // Song, music and video phrases such as "mo video ben trai", and "youtube" followed by more
      // words, are left for the media intents in parse.
      boolean mediaNumber = app.matches("(?:nhac|bai(?: hat| nhac)?|video)(?: .*|$)|youtube .+");
      if ((keyword || known) && !keywordPosition && !mediaNumber) {
        // English side words are rewritten to Vietnamese so a single switch maps them all: 1, mot
        // and trai give 0, while 2, hai and giua give 1. Any other word, which after the rewrite
        // means phai, falls to -1.
        String positionText = numbered.group(2)
            .replace("left", "trai").replace("right", "phai").replace("middle", "giua");
        int position = switch (positionText) {
          case "1", "mot", "trai" -> 0;
          case "2", "hai", "giua" -> 1;
          case "3", "ba" -> 2;
          default -> -1;
        };
        return new VoiceCommand(CarCommand.PANE_APP, app, CarCommand.PANE_APP, position);
      }
    }
    // Handles the position-first forms, such as "ben trai mo waze", "trai la youtube" and "mo ben
    // phai waze". Group 1 or group 2 holds the position and group 3 the app; unlike the first
    // form, no known-app check applies here.
    Matcher vietnameseFirst = Pattern.compile(
            "^(?:(?:ben |o )?(trai|phai|giua|1|2|3|mot|hai|ba)(?: la)? (?:mo )?"
                + "|mo (?:o )?(?:ben )?(trai|phai|giua|1|2|3|mot|hai|ba) )(.+)$")
        .matcher(text);
    // null means the phrase is not a pane command; parse relies on this both for layout phrases
    // and for single commands.
    if (!vietnameseFirst.matches()) return null;
    String app = normalizeAppName(vietnameseFirst.group(3).replaceFirst("^(?:app|ung dung) ", ""));
    String positionText = vietnameseFirst.group(1) != null
        ? vietnameseFirst.group(1) : vietnameseFirst.group(2);
    int position = switch (positionText) {
      case "1", "mot", "trai" -> 0;
      case "2", "hai", "giua" -> 1;
      case "3", "ba" -> 2;
      default -> -1;
    };
    return new VoiceCommand(CarCommand.PANE_APP, app, CarCommand.PANE_APP, position);
  }

  public static VoiceCommand parse(String raw) {
    // Collapsing every whitespace run to one space is required, because later steps split on a
    // single space and wordIndex counts spaces. A null input becomes empty.
    String text = raw == null ? "" : raw.trim().replaceAll("[\\s\\p{Z}]+", " ");
    // Empty input and input over 1000 characters both give INCOMPLETE with empty text.
    if (text.isEmpty() || text.length() > 1000)
      return new VoiceCommand(CarCommand.INCOMPLETE, "", CarCommand.INCOMPLETE, 0);

    // The Thai check runs on the unfolded text, before accent stripping alters it.
    Matcher thai = THAI_PLAY.matcher(text);
    if (thai.matches()) {
      // Prefixes that begin with the first escaped sequence give ROUTE, those that begin with the
      // second give MAPS, and all other prefixes give MUSIC.
      CarCommand kind = thai.group(1).startsWith("\u0e19\u0e33\u0e17\u0e32\u0e07") ? CarCommand.ROUTE
          : thai.group(1).startsWith("\u0e04\u0e49\u0e19\u0e2b\u0e32") ? CarCommand.MAPS : CarCommand.MUSIC;
      return forKind(kind, thai.group(2));
    }

    // Folding keeps every space, so the words of lower line up one to one with the words of text;
    // the query extraction further down depends on this.
    String lower = Normalizer.normalize(text, Normalizer.Form.NFD)
        .replaceAll("\\p{M}+", "")
        .replace('\u0111', 'd')
        .replace('\u0110', 'D')
        .toLowerCase(Locale.ROOT);
    // bare keeps the wake word but drops trailing punctuation. isAboutCarview and the greeting
    // test need the wake word, because command strips it.
    String bare = lower.replaceAll("[,.!?]+$", "").trim();
    // For example, "hey carview oi, hay mo waze nhe" loses "hey carview oi, hay " and then " nhe",
    // which leaves "mo waze".
    String command = bare.replaceFirst(
        "^(?:(?:(?:hey|hi) )?(?:carview|cavi|ca vi)(?: oi)?[,:]? )?(?:(?:hay|vui long|lam on|giup toi|cho toi) )?", "")
        .replaceFirst("^(?:hay|vui long|lam on|giup toi|cho toi) ", "")
        .replaceFirst(" (?:giup toi|giup minh|giup em|nhe|nha|di)$", "")
        .trim();
    // Strip a second layer of politeness words left over by the first pass.
    command = command.replaceFirst("^(?:hay|vui long|lam on) ", "")
        .replaceFirst(" (?:giup toi|giup minh|giup em|nhe|nha|di)$", "")
        .trim();
    // Two or three phrases joined by "va" or "and" form a layout only if every phrase parses as a
    // pane app. For example, "youtube ben trai va waze o giua" gives PANE_LAYOUT with two PANE_APP
    // sub-panes.
    String[] panePhrases = command.split(" (?:va|and) ");
    if (panePhrases.length >= 2 && panePhrases.length <= 3) {
      List<VoiceCommand> panes = new ArrayList<>();
      for (String phrase : panePhrases) {
        VoiceCommand pane = parsePaneApp(phrase);
        // Clearing the list makes the size check below fail, so the sentence goes on to the other
        // checks.
        if (pane == null) { panes.clear(); break; }
        panes.add(pane);
      }
      if (panes.size() == panePhrases.length)
        return new VoiceCommand(CarCommand.PANE_LAYOUT, text, CarCommand.PANE_LAYOUT, 0,
            "google maps", panes);
    }

    // Turns a settings feature on or off, or asks for its state
    // ("bat hi cavi", "tu phat ket qua tim kiem dang bat khong").
    Matcher featureVerb = Pattern.compile("^(bat|tat|enable|disable) (?:che do |tinh nang )?(.+)$")
        .matcher(command);
    // Matches questions about a feature's state, such as "X dang bat khong" or "X bat hay tat".
    Matcher featureState = Pattern.compile("^(.+?) (?:dang bat (?:khong|chua)|bat hay tat)$")
        .matcher(command);
    if (featureVerb.matches() || featureState.matches()) {
      // Because of the short-circuit, featureState may never have been matched when featureVerb
      // matched, so verb decides which matcher's groups are read.
      boolean verb = featureVerb.matches();
      String feature = verb ? featureVerb.group(2) : featureState.group(1);
      // Only exact phrases map to a key. An unknown phrase gives null and falls through, so "bat
      // waze" still reaches the app checks.
      String key = switch (feature) {
        case "hi ca vi", "hi cavi", "goi bang hi cavi" -> "WAKE";
        case "cavi", "tro ly cavi" -> "CAVI";
        case "dieu khien giong noi" -> "VOICE";
        case "chatgpt", "chat gpt" -> "CHATGPT";
        case "chuyen bai theo playlist", "playlist priority", "uu tien playlist" -> "PLAYLIST";
        case "fast music search", "uu tien tim youtube", "youtube first",
             "tim nhac nhanh", "uu tien youtube" -> "YOUTUBE_PRIORITY";
        case "tu phat ket qua tim kiem", "tu phat ket qua dau tien", "search autoplay",
             "tu phat khi tim kiem" -> "SEARCH_AUTOPLAY";
        case "giu bong bong khi hien bai hat" -> "KEEP_BUBBLES";
        case "tu phat khi ket noi android auto", "tu phat khi ket noi" -> "AUTO_RESUME";
        case "tu toan man hinh tren dien thoai" -> "AUTO_FULLSCREEN_PHONE";
        case "tu dong toan man hinh", "tu toan man hinh", "tu mo video toan man hinh tren xe" -> "AUTO_FULLSCREEN_CAR";
        case "tu khoi phuc phat", "watchdog" -> "WATCHDOG";
        case "tu mo vietmap" -> "VIETMAP_START";
        case "speed bubble", "bong bong toc do", "hien thi toc do" -> "SPEED_BUBBLE";
        case "bong bong doc" -> "BUBBLE_VERTICAL";
        case "nut tai lai bong bong" -> "BUBBLE_RELOAD";
        case "nut di chuyen bong bong" -> "BUBBLE_MOVE";
        case "nut trinh duyet" -> "BROWSER_BUTTON";
        case "nut cuon playlist" -> "PLAYLIST_BUTTON";
        case "an khung bong bong" -> "HIDE_BUBBLE_FRAME";
        case "an ten bai hat" -> "HIDE_SONG";
        case "canh bao tren bong bong" -> "BUBBLE_ALERTS";
        case "canh bao giao thong waze" -> "WAZE_ALERTS";
        case "canh bao camera waze" -> "WAZE_CAMERAS";
        case "canh bao cam vuot waze" -> "WAZE_NO_PASSING";
        case "huong re waze" -> "WAZE_DIRECTIONS";
        case "quick response", "phan hoi nhanh", "tra loi nhanh" -> "QUICK_RESPONSE";
        case "tuong thich ford", "am thanh ford" -> "FORD_AUDIO";
        default -> null;
      };
      if (key != null) {
        // bat and enable give 1, tat and disable give 0, and a state question gives -1.
        int state = verb
            ? (featureVerb.group(1).matches("bat|enable") ? 1 : 0)
            : -1;
        return new VoiceCommand(CarCommand.SETTING, key, CarCommand.SETTING, state);
      }
    }
    // Where the control menu sits.
    Matcher menuSide = Pattern.compile("^(?:chuyen |dat |dua )?(?:menu|thanh dieu khien) (?:sang |o |xuong )?"
            + "(?:ben )?(trai|phai|duoi)$").matcher(command);
    if (menuSide.matches()) {
      int position = switch (menuSide.group(1)) {
        case "trai" -> 0;
        case "phai" -> 1;
        default -> 2;
      };
      return new VoiceCommand(CarCommand.SETTING_VALUE, "MENU", CarCommand.SETTING_VALUE, position);
    }
    // Only the listed resolutions are accepted; "dat chat luong 720p" gives 720, and "tu dong" or
    // "auto" gives 0.
    Matcher quality = Pattern.compile("^(?:dat |chuyen |doi )?(?:chat luong|do phan giai)(?: video)? "
            + "(?:sang |thanh )?(tu dong|auto|144|240|360|480|720|1080)(?:p)?$").matcher(command);
    if (quality.matches()) {
      int target = quality.group(1).matches("tu dong|auto")
          ? 0 : Integer.parseInt(quality.group(1));
      return new VoiceCommand(CarCommand.SETTING_VALUE, "QUALITY", CarCommand.SETTING_VALUE,
          target);
    }
    // Bubble or menu size in percent.
    Matcher scale = Pattern.compile("^(?:dat |chinh )?(?:co |kich thuoc )?(bong bong|menu) "
            + "(\\d{2,3})(?: phan tram|%)?$").matcher(command);
    if (scale.matches()) {
      String key = scale.group(1).equals("menu") ? "MENU_SCALE" : "BUBBLE_SCALE";
      return new VoiceCommand(CarCommand.SETTING_VALUE, key, CarCommand.SETTING_VALUE,
          Integer.parseInt(scale.group(2)));
    }
    if (command.matches("(?:video |hinh anh )?(?:vua khung|giu ti le|lap day khung|cat day khung|keo gian|tran khung)")) {
      // lap day and cat day give 1, keo gian and tran khung give 2, and vua khung and giu ti le
      // give 0.
      int mode = command.contains("lap day") || command.contains("cat day")
          ? 1 : command.contains("keo gian") || command.contains("tran khung")
              ? 2 : 0;
      return new VoiceCommand(CarCommand.SETTING_VALUE, "VIDEO_FIT", CarCommand.SETTING_VALUE, mode);
    }
    Matcher speedSource = Pattern.compile("^(?:dung |chuyen |doi )?(?:nguon )?toc do (?:sang |tu )?"
            + "(vietmap|waze|wyn)$").matcher(command);
    if (speedSource.matches()) {
      // The value is 0 for vietmap, 1 for waze and 2 for wyn.
      int source = switch (speedSource.group(1)) {
        case "vietmap" -> 0;
        case "waze" -> 1;
        default -> 2;
      };
      return new VoiceCommand(CarCommand.SETTING_VALUE, "SPEED_SOURCE",
          CarCommand.SETTING_VALUE, source);
    }
    // hien gives 1 and an gives 0. The key is "BUTTON_" plus the button's name, and an unknown
    // button falls through to the later checks.
    Matcher button = Pattern.compile("^(hien|an) nut (.+)$").matcher(command);
    if (button.matches()) {
      String key = switch (button.group(2)) {
        case "bai tiep" -> "next";
        case "bai truoc" -> "previous";
        case "tim kiem" -> "search";
        case "giong noi", "mic" -> "voice";
        case "toc do" -> "vietmap_widget";
        case "tai lai" -> "refresh";
        case "quay lai" -> "back";
        case "trang chu" -> "home";
        case "tam dung", "phat" -> "play_pause";
        case "ung dung" -> "apps";
        case "co video" -> "video_scale";
        default -> null;
      };
      if (key != null)
        return new VoiceCommand(CarCommand.SETTING, "BUTTON_" + key, CarCommand.SETTING,
            button.group(1).equals("hien") ? 1 : 0);
    }

    String lookup = bare;
    // Both forms are tested because stripping can remove the name. "carview la gi" turns into
    // command "la gi", so only bare still matches; either match leads to ABOUT_CARVIEW at the end.
    if (!isAboutCarview(lookup) && !isAboutCarview(command)) {
      Matcher appBack = Pattern.compile(
              "^(?:ve|tro ve|quay ve|quay lai|return to|back to) (?:(?:app|ung dung) )?(.+?)"
                  + "(?: chinh)?$")
          .matcher(command);
      Matcher appMain = Pattern.compile("^(?:mo|bat|open) (?:(?:app|ung dung) )?(.+?) chinh$")
          .matcher(command);
      // For example, "ve carview chinh" or "mo carview chinh" gives PRIMARY_CARVIEW; any other app
      // name here falls through.
      String mainApp = appBack.matches() ? appBack.group(1) : appMain.matches() ? appMain.group(1) : null;
      if (mainApp != null && normalizeAppName(mainApp).equals("carview"))
        return forKind(CarCommand.PRIMARY_CARVIEW, text);
      if (command.matches("(?:mo|bat|vao|chuyen sang|open) (?:(?:cva|ung dung|app) )?"
          + "(?:duoscreen|duo screen|duo|duo scrin|duo s ?crin|du o ?screen|du o"
          + "|du a screen|dua screen|dual screen|doublescreen)(?: (?:len|di))?"))
        return forKind(CarCommand.DUO, text);
      // "mo google" also gives DUO here, because this check comes before the app-opening checks.
      if (command.matches("(?:mo|bat|vao|open) (?:(?:che do )?duo|hai man hinh|2 man hinh"
          + "|che do hai man hinh|google)"))
        return forKind(CarCommand.DUO, text);
      if (command.matches("thoat (?:che do )?toan man hinh|thu nho (?:video|man hinh)|exit full ?screen"))
        return forKind(CarCommand.EXIT_FULLSCREEN, text);
      if (command.matches("(?:dong|an|tat) (?:bang |o )?(?:qr|ma qr|maps|ban do)|close (?:maps|qr)"))
        return forKind(CarCommand.CLOSE_PANEL, text);
      if (command.matches("tai lai(?: trang)?|lam moi(?: trang)?|refresh(?: page)?|reload"))
        return forKind(CarCommand.REFRESH, text);
      if (command.matches("(?:ve |hien |tim )?vi tri hien tai|dinh vi|my location|current location"))
        return forKind(CarCommand.LOCATE, text);
      // SPLIT carries the pane count in value and has empty text.
      if (command.matches("chia (?:2|hai)(?: (?:man hinh|o))?|split (?:two|2)"))
        return new VoiceCommand(CarCommand.SPLIT, "", CarCommand.SPLIT, 2);
      if (command.matches("chia (?:3|ba)(?: (?:man hinh|o))?|split (?:three|3)"))
        return new VoiceCommand(CarCommand.SPLIT, "", CarCommand.SPLIT, 3);
      if (command.matches("doi ben|doi cho (?:hai|2) (?:o|ung dung)|swap panes"))
        return forKind(CarCommand.SWAP, text);
      if (command.matches("(?:mo )?cai dat|open settings"))
        return forKind(CarCommand.SETTINGS, text);
      if (command.matches("quay lai|tro lai|go back"))
        return forKind(CarCommand.BACK, text);
      // Fullscreen one pane by its position ("phong to ben trai", "phong to o giua").
      Matcher fullscreenPane = Pattern.compile(
              "^(?:phong to|mo toan man hinh|toan man hinh|fullscreen) (?:o )?(?:ben )?"
                  + "(trai|phai|giua|1|2|3|mot|hai|ba)$")
          .matcher(command);
      if (fullscreenPane.matches()) {
        // Uses the same position mapping as parsePaneApp, and this check runs before the
        // fullscreen app patterns, so "phong to ben trai" never becomes an app named "ben trai".
        int position = switch (fullscreenPane.group(1)) {
          case "1", "mot", "trai" -> 0;
          case "2", "hai", "giua" -> 1;
          case "3", "ba" -> 2;
          default -> -1;
        };
        return new VoiceCommand(CarCommand.PANE_FULLSCREEN, "", CarCommand.PANE_FULLSCREEN, position);
      }
      Matcher fullscreenApp = Pattern.compile(
              "^(?:mo|bat|phong to|open) (?:(?:app|ung dung) )?(.+?) "
                  + "(?:toan man hinh|full ?screen)"
                  + "(?: (?:tren|trong|on|in) (?:duoscreen|duo screen|duo))?$")
          .matcher(command);
      // Music, video and screen words are excluded so they reach FULLSCREEN; "bat video toan man
      // hinh" misses here and then matches the fullscreen check further down.
      if (fullscreenApp.matches()
          && !fullscreenApp.group(1).matches("(?:nhac|bai(?: hat| nhac)?)(?: .*|$)|video|man hinh"))
        return forKind(CarCommand.APP_FULLSCREEN,
            normalizeAppName(fullscreenApp.group(1)));
      Matcher fullscreenOnly = Pattern.compile(
              "^(?:toan man hinh|phong to) (?:(?:app|ung dung) )?(.+)$")
          .matcher(command);
      // Handles the name-first form "phong to waze". The words "video", "man hinh" and "len" are
      // excluded so "phong to video" reaches FULLSCREEN.
      if (fullscreenOnly.matches()
          && !fullscreenOnly.group(1).matches("video|man hinh|len"))
        return forKind(CarCommand.APP_FULLSCREEN,
            normalizeAppName(fullscreenOnly.group(1)));
      if (command.matches("(?:(?:bat|mo|phong to|cho|xem) )?(?:(?:video|man hinh) )?"
          + "toan man hinh(?: (?:video|len))?|full ?screen|phong to video"))
        return forKind(CarCommand.FULLSCREEN, text);
      if (command.matches("(?:mo|hien) (?:ma )?qr|open qr"))
        return forKind(CarCommand.QR, text);
      // For example, "ben trai la app gi" gives PANE_INFO with position 0.
      Matcher appPaneInfo = Pattern.compile(
              "^(?:ben |o )?(trai|phai|giua|1|2|3|mot|hai|ba)(?: la| dang mo)? "
                  + "(?:app|ung dung) (?:gi|nao)$")
          .matcher(command);
      if (appPaneInfo.matches()) {
        int position = switch (appPaneInfo.group(1)) {
          case "1", "mot", "trai" -> 0;
          case "2", "hai", "giua" -> 1;
          case "3", "ba" -> 2;
          default -> -1;
        };
        return new VoiceCommand(CarCommand.PANE_INFO, "", CarCommand.PANE_INFO, position);
      }
      // A single pane command is tried only after every more specific app and fullscreen form has
      // been checked.
      VoiceCommand pane = parsePaneApp(command);
      if (pane != null) return pane;
      Matcher openTarget = Pattern.compile(
              "^(?:mo|bat|open) (?:(?:app|ung dung) )?(.+?)"
                  + "(?: (?:tren|trong|on|in) (?:duoscreen|duo screen|duo))?$")
          .matcher(command);
      if (openTarget.matches()) {
        String target = normalizeAppName(openTarget.group(1));
        // Only these three apps open here; for example, "mo viet map lai" normalizes to "vietmap
        // live". Other names go on to the fixed list and the app-keyword checks.
        if (target.equals("carview") || target.equals("waze")
            || target.equals("vietmap live"))
          return forKind(CarCommand.OPEN_APP, target);
      }
      Matcher findApp = Pattern.compile("^(?:tim|tim kiem) (?:app|ung dung) (.+)$").matcher(command);
      if (findApp.matches())
        return forKind(CarCommand.OPEN_APP, normalizeAppName(findApp.group(1)));
      // "mo google map" gives "google maps", while "mo maps" keeps "maps" because normalizeAppName
      // does not map that spelling.
      if (command.matches("mo (?:google maps?|google chrome|chrome|maps|ban do|waze|vietmap|youtube music|youtube|carview|wetv|tiktok|vtvgo|tv360)"))
        return forKind(CarCommand.OPEN_APP, normalizeAppName(command.substring("mo ".length())));
      if (command.matches("mo (?:app|ung dung) .+"))
        return forKind(CarCommand.OPEN_APP, normalizeAppName(command.replaceFirst("^mo (?:app|ung dung) ", "")));
      if (command.matches("(?:ve|tro ve|quay ve|mo) trang chu|go home|open home|\u0e2b\u0e19\u0e49\u0e32\u0e41\u0e23\u0e01"))
        return forKind(CarCommand.HOME, text);
      if (command.matches("(?:mo|bat) (?:duoscreen|duo screen|duo)|open duo(?:screen| screen)?"))
        return forKind(CarCommand.DUO, text);
      if (command.matches("(?:mo )?danh sach ung dung|open apps|show apps"))
        return forKind(CarCommand.APPS, text);

      // "tua bai toi 30 giay" is rewritten to "tua toi 30 giay" before matching, so group 1 is
      // "tua toi" and group 2 is "30 giay".
      Matcher seek = Pattern.compile("^(tua (?:toi|tien|lui|nguoc|den)|seek (?:forward|back|to))"
          + "(?: (.+))?$").matcher(command.replaceFirst("^tua (?:bai nhac|bai|nhac) ", "tua "));
      if ((seek.matches())) {
        // The direction comes from the last word of group 1: lui, nguoc or back means backward,
        // den or to means an absolute position, and anything else means forward.
        boolean back = seek.group(1).matches(".*(?:lui|nguoc|back)$");
        CarCommand action = back ? CarCommand.SEEK_BACK
            : seek.group(1).matches(".*(?:den|to)$") ? CarCommand.SEEK_TO : CarCommand.SEEK_FORWARD;
        // A seek without an amount moves 10 seconds.
        int seconds = 10;
        if (seek.group(2) != null || action == CarCommand.SEEK_TO) {
          String amount = seek.group(2);
          // An amount that cannot be read, or SEEK_TO with no amount, stays -1 and ends up
          // INCOMPLETE.
          seconds = -1;
          if (amount != null) {
            // The order of replacements matters: "hai muoi", "ba muoi" and "muoi lam" must run
            // before "hai", "ba" and "muoi". For example, "mot phut ba muoi giay" becomes "1 phut
            // 30 giay".
            String number = amount.replace("mot", "1").replace("hai muoi", "20").replace("hai", "2")
                .replace("ba muoi", "30").replace("ba", "3").replace("muoi lam", "15")
                .replace("muoi", "10").replace("nam", "5");
            Matcher mixed = Pattern.compile(
                    "^(?:(\\d{1,3}) (?:phut|minutes?|mins?) ?)?"
                        + "(?:(\\d{1,4})(?: (?:giay|seconds?|secs?))?)?$")
                .matcher(number);
            // Both groups are optional, so this check rejects the empty match. "1 phut 30 giay"
            // gives 60 + 30 = 90.
            if (mixed.matches() && (mixed.group(1) != null || mixed.group(2) != null)) {
              seconds = (mixed.group(1) == null ? 0 : Integer.parseInt(mixed.group(1)) * 60)
                  + (mixed.group(2) == null ? 0 : Integer.parseInt(mixed.group(2)));
              // Amounts over one hour count as unreadable.
              if (seconds > 3600) seconds = -1;
            }
          }
        }
        // The kind always stays the seek action. Only status shows INCOMPLETE, and value is
        // clamped to 0.
        return new VoiceCommand(seconds < 0 ? CarCommand.INCOMPLETE : action, text,
            action, Math.max(0, seconds));
      }
      // "tua" or "tua bai" with nothing after it misses the seek pattern, because the rewrite
      // needs a trailing space; it is reported as an incomplete forward seek.
      if (command.matches("tua(?: (?:bai|nhac|bai hat|bai nhac))?"))
        return new VoiceCommand(CarCommand.INCOMPLETE, "", CarCommand.SEEK_FORWARD, 0);
      if (command.matches("huy|huy lenh|thoi|thoi khong can|cancel|never mind|\u0e22\u0e01\u0e40\u0e25\u0e34\u0e01"))
        return forKind(CarCommand.CANCEL, text);
      if (command.matches("(?:chuyen|qua|next)(?: (?:bai|nhac|bai hat|bai nhac|song|track))?"
          + "(?: (?:tiep|tiep theo|ke tiep|khac))?|(?:bai|bai hat|bai nhac) (?:tiep|tiep theo|ke tiep)"
          + "|skip(?: song| track)?|\u0e40\u0e1e\u0e25\u0e07\u0e16\u0e31\u0e14\u0e44\u0e1b"))
        return forKind(CarCommand.NEXT, text);
      if (command.matches("bai truoc|quay lai bai truoc|previous(?: song)?|\u0e40\u0e1e\u0e25\u0e07\u0e01\u0e48\u0e2d\u0e19\u0e2b\u0e19\u0e49\u0e32"))
        return forKind(CarCommand.PREVIOUS, text);
      if (command.matches("tam dung(?: nhac)?|dung nhac|pause(?: music)?|\u0e2b\u0e22\u0e38\u0e14\u0e40\u0e1e\u0e25\u0e07"))
        return forKind(CarCommand.PAUSE, text);
      if (command.matches("tiep tuc(?: nghe nhac)?|phat tiep|nghe tiep|resume(?: music)?"
          + "|\u0e40\u0e25\u0e48\u0e19\u0e15\u0e48\u0e2d"))
        return forKind(CarCommand.RESUME, text);

      // A bare greeting or a help request skips the intents and gives HELP; every other sentence
      // tries the intents and otherwise becomes SEARCH.
      if (!bare.matches("(?:xin chao |hello |hey |hi )?(?:cavi|ca vi|carview)(?: oi)?")
          && !command.matches("tro giup|ban lam duoc gi|huong dan su dung|help"
          + "|what can you do|\u0e0a\u0e48\u0e27\u0e22\u0e40\u0e2b\u0e25\u0e37\u0e2d")) {
        // The patterns are tried in this order and the first one that matches wins; two of them
        // map to MAPS.
        Pattern[] intents = {FIND_ADDRESS, DIRECTIONS, SEARCH_ON_MAPS, PLAY_MEDIA, MUSIC};
        CarCommand[] intentKinds = {CarCommand.MAPS, CarCommand.ROUTE, CarCommand.MAPS,
            CarCommand.MUSIC, CarCommand.MUSIC};
        // Drops polite words after a trailing map name so the map intents can match.
        String withoutPolite = MAP_SUFFIX.matcher(lower).replaceFirst("$1");
        for (int index = 0; index < intents.length; index++) {
          CarCommand intentKind = intentKinds[index];
          boolean onMap = intentKind == CarCommand.MAPS || intentKind == CarCommand.ROUTE;
          // The intents match against lower rather than command, because lower keeps the wake and
          // politeness words. That keeps its word positions equal to those of text, which the
          // query extraction needs.
          String input = onMap ? withoutPolite : lower;
          Matcher intent = intents[index].matcher(input);
          // MUSIC is skipped for questions, so "nhac la gi" ends up as SEARCH.
          if (!intent.matches() || intents[index] == MUSIC && (lower.endsWith("?")
              || command.matches(".*(?:la gi|the nao|tai sao|vi sao|khac gi|duoc khong)$")))
            continue;
          String provider = "google maps";
          if (intents[index] == SEARCH_ON_MAPS) {
            Matcher onProvider = Pattern.compile(" (?:tren|on) ((?:(?:google|gu go) maps?|maps?|ban do"
                + "|waze(?: mod)?|quay(?: mod)?|viet ?map(?: live| lai| life)?|viet mep(?: live| lai)?))$")
                .matcher(input);
            if (onProvider.find()) provider = normalizeAppName(onProvider.group(1));
          }
          if (onMap) {
            // find takes the first " bang X" or " tren X" that is followed by a space or the end,
            // which can sit in the middle of the sentence.
            Matcher viaProvider = Pattern.compile(" (?:bang|tren) ((?:(?:google|gu go) maps?|maps?|ban do"
                + "|waze(?: mod)?|quay(?: mod)?|viet ?map(?: live| lai| life)?|viet mep(?: live| lai)?))(?= |$)")
                .matcher(input);
            if (viaProvider.find()) provider = normalizeAppName(viaProvider.group(1));
          }
          // With no query, forKindWithApp marks the command INCOMPLETE but keeps the provider.
          if (intent.group(1) == null) return forKindWithApp(intentKind, "", provider);
          // Cut the query out of the original text by word positions, keeping its accents and case.
          int from = wordIndex(intent.start(1), input);
          // For example, with input "chi duong den ben thanh", the query starts at offset 14 and
          // ends at 23. The word indexes are therefore 3 and 5, which picks words 3 and 4 of text
          // with their accents.
          int to = wordIndex(intent.end(1), input);
          String[] words = text.split(" ");
          StringBuilder query = new StringBuilder();
          for (; from < to; from++) {
            if (query.length() > 0) query.append(' ');
            query.append(words[from]);
          }
          if (!onMap) return forKind(intentKind, query.toString());
          String target = query.toString();
          String plainTarget = Normalizer.normalize(target, Normalizer.Form.NFD).replaceAll("\\p{M}+", "")
              .replace('\u0111', 'd').replace('\u0110', 'D')
              .toLowerCase(Locale.ROOT).replaceAll("[,.!?]+$", "");
          // Matches a provider phrase at the end of the folded query, such as "ben thanh bang
          // waze".
          Matcher trailingProvider = Pattern.compile(" (?:bang|tren|using|with) ((?:(?:google|gu go) maps?|maps?|ban do"
              + "|waze(?: mod)?|quay(?: mod)?|viet ?map(?: live| lai| life)?|viet mep(?: live| lai)?))$")
              .matcher(plainTarget);
          if (trailingProvider.find()) {
            provider = normalizeAppName(trailingProvider.group(1));
            // In "ben thanh bang waze" the match starts at offset 9, and wordIndex gives 2. Only
            // "Ben Thanh" is kept, with its original accents.
            int kept = wordIndex(trailingProvider.start(), plainTarget);
            target = String.join(" ", Arrays.copyOf(target.split(" "), kept));
          }
          return forKindWithApp(intentKind, target, provider);
        }
        // The original text is kept in full as the search query.
        return new VoiceCommand(CarCommand.SEARCH, text, CarCommand.SEARCH, 0);
      }
      return forKind(CarCommand.HELP, text);
    }
    return forKind(CarCommand.ABOUT_CARVIEW, text);
  }

  /**
   * Group 1 keeps the provider phrase; the politeness words and punctuation after it are dropped.
   * "... bang waze giup toi nhe." becomes "... bang waze".
   */
  public static final Pattern MAP_SUFFIX = Pattern.compile(
      "( (?:bang|tren|on|using|with) (?:(?:google|gu go) maps?|maps?|ban do"
          + "|waze(?: mod)?|quay(?: mod)?|viet ?map(?: live| lai| life)?|viet mep(?: live| lai)?))"
          + "(?: (?:giup (?:toi|minh|em)(?: (?:nhe|nha|di))?|nhe|nha|di))?[,.!?]*$");
  /**
   * The wake and politeness prefix is repeated in each intent pattern, because these patterns run
   * on lower, where those words are still present. Group 1 is the optional address.
   */
  public static final Pattern FIND_ADDRESS = Pattern.compile(
      "^(?:(?:(?:hey|hi) )?(?:carview|cavi|ca vi)(?: oi)?[,:]? )?"
          + "(?:(?:hay|vui long|lam on|giup toi|cho toi) )?"
          + "(?:tim (?:kiem )?(?:dia chi|dia diem)|tim tren "
          + "(?:(?:google|gu go) maps?|maps?|ban do|waze(?: mod)?|quay(?: mod)?|viet ?map(?: live| lai| life)?"
          + "|viet mep(?: live| lai)?)|find (?:address|place)|search maps for)"
          + "(?: (.*))?$", Pattern.CASE_INSENSITIVE);
  /**
   * The provider and a "den", "toi" or "ve" may follow "chi duong"; group 1 captures the
   * destination, which may be absent.
   */
  public static final Pattern DIRECTIONS = Pattern.compile(
      "^(?:(?:(?:hey|hi) )?(?:carview|cavi|ca vi)(?: oi)?[,:]? )?"
          + "(?:(?:hay|vui long|lam on|giup toi|cho toi) )?"
          + "(?:(?:mo (?:google )?maps )?(?:chi|dan|tim) duong(?: di)?"
          + "(?: (?:bang|tren) (?:(?:google|gu go)"
          + " maps?|maps?|ban do|waze(?: mod)?|quay(?: mod)?|viet ?map(?: live| lai| life)?|viet mep(?: live| lai)?))?"
          + "(?: den| toi| ve)?"
          + "|dua toi den|navigate to|directions to)"
          + "(?: (.*))?$", Pattern.CASE_INSENSITIVE);
  /**
   * Group 1 is required and the provider must end the sentence; parse reads the provider
   * separately.
   */
  public static final Pattern SEARCH_ON_MAPS = Pattern.compile(
      "^(?:(?:(?:hey|hi) )?(?:carview|cavi|ca vi)(?: oi)?[,:]? )?"
          + "(?:(?:hay|vui long|lam on|giup toi|cho toi) )?"
          + "(?:tim|tim kiem|search for|find) (.+) (?:tren|on) "
          + "(?:(?:google|gu go) maps?|maps?|ban do|waze(?: mod)?|quay(?: mod)?|viet ?map(?: live| lai| life)?"
          + "|viet mep(?: live| lai)?)$", Pattern.CASE_INSENSITIVE);
  /**
   * Group 1 is the optional song, video or query that follows a play or search verb.
   */
  public static final Pattern PLAY_MEDIA = Pattern.compile(
      "^(?:(?:(?:hey|hi) )?(?:carview|cavi|ca vi)(?: oi)?[,:]? )?"
          + "(?:(?:hay|vui long|lam on|giup toi|cho toi) )?"
          + "(?:(?:mo|bat|phat|nghe|tim(?: kiem)?) (?:bai hat|bai nhac|nhac|bai|video)"
          + "|(?:mo|bat|tim(?: kiem)?(?: tren)?) youtube"
          + "|play(?: music| song)?|search youtube for)(?: (.*))?$", Pattern.CASE_INSENSITIVE);
  /**
   * Accepts a sentence that starts directly with a music noun, such as "nhac tre"; group 1 is the
   * rest.
   */
  public static final Pattern MUSIC = Pattern.compile(
      "^(?:(?:(?:hey|hi) )?(?:carview|cavi|ca vi)(?: oi)?[,:]? )?"
          + "(?:(?:hay|vui long|lam on|giup toi|cho toi) )?"
          + "(?:nhac|bai hat|bai nhac)(?: (.*))?$", Pattern.CASE_INSENSITIVE);
  /**
   * Group 1 captures the question that follows an ask verb and a target name, with an optional
   * comma or colon between them.
   */
  public static final Pattern ASK_AI = Pattern.compile(
      "^(?:h\u1ecfi|hoi|ask) (?:ai|chat ?gpt|cavi)[,:]?\\s+(.+)$",
      Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

  /**
   * Converts a char index in text to a word index: the number of spaces before it, plus one
   * when the index is at the end of the text or right after a non-space character.
   */
  public static int wordIndex(int charIndex, String text) {
    int words = 0;
    // This assumes single spaces and a charIndex from 0 to text.length(). For example, in "ab cd",
    // offset 3 gives 1.
    for (int i = 0; i < charIndex; i++) if (text.charAt(i) == ' ') words++;
    // Adding one turns an end offset into an exclusive word index: in "ab cd", offset 5 gives 2,
    // so start and end offsets can be used directly as a loop range.
    if (charIndex == text.length() || (charIndex > 0 && text.charAt(charIndex - 1) != ' ')) words++;
    return words;
  }
}
