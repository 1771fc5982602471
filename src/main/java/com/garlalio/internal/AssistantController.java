package com.garlalio.internal;

/**
 * What the voice assistant asks of the screen it runs on: messages and prompts, playback, and the
 * commands and apps a spoken request can reach. Methods returning boolean report whether the
 * request was carried out.
 */
public interface AssistantController {
    boolean isYoutubeMode();

    void showPanelMessage(String title, String message);

    boolean handleCommand(CarCommand command);

    boolean isForeground();

    void setPlaybackLocked(boolean locked);

    boolean isOnExternalDisplay();

    boolean seek(int position, boolean isAbsolute);

    void dismissDialog();

    void onVoiceReady();

    boolean openYoutube(String packageName, boolean isFullscreen, boolean isHideParam);

    void pause();

    void play();

    boolean openApp(String appName);

    boolean searchInApp(String query, boolean isActionSearch, String appName);

    boolean skipTrack(boolean forward);

    boolean openMapsSearch(String query, boolean isActionSearch);

    void showVoicePrompt(String message);

    void loadYoutube(String url, boolean isFullscreen);
}
