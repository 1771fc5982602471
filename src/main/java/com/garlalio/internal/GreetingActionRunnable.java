package com.garlalio.internal;

import com.garlalio.youtube.CarGreetingPlaybackService;
import com.garlalio.youtube.HomeLauncherView;

/**
 * Runs one launcher action, chosen by the action code, through callbacks held by the
 * HomeLauncherView owner. Codes 0, 1, 2, 4 and 7 always run onBack first and then their target
 * callbacks. Codes 5 and 6 play a greeting and then call updateCarGreeting. Code 8 saves a
 * bookmark and rebuilds, and any unknown code only rebuilds.
 */
public final class GreetingActionRunnable implements Runnable {
        public final int action;
        public final HomeLauncherView owner;

        public GreetingActionRunnable(HomeLauncherView owner, int action) {
            this.action = action;
            this.owner = owner;
        }

        @Override public void run() {
            switch (action) {
                case 0:
                    owner.onBack.run();
                    owner.currentHome.run();
                    break;
                case 1:
                    owner.onBack.run();
                    owner.onDashboard.run();
                    break;
                case 2:
                    owner.onBack.run();
                    owner.onHome.run();
                    owner.onExit.run();
                    break;
                case 3: // openSettings
                    Runnable settingsOpen = owner.onSettingsOpen;
                    // Without a settings callback, case 3 runs nothing at all, not even onBack.
                    if (settingsOpen != null) {
                        owner.onBack.run();
                        owner.onHome.run();
                        settingsOpen.run();
                    }
                    break;
                case 4:
                    owner.onBack.run();
                    owner.onQr.run();
                    break;
                case 5:
                    // The occasion is fixed by the code: 5 plays ARRIVAL and 6 plays DEPARTURE.
                    CarGreetingPlaybackService.play(owner.appContext, Occasion.ARRIVAL);
                    owner.updateCarGreeting();
                    break;
                case 6:
                    CarGreetingPlaybackService.play(owner.appContext, Occasion.DEPARTURE);
                    owner.updateCarGreeting();
                    break;
                case 7:
                    owner.onBack.run();
                    owner.onPhonePanelToggle.run();
                    break;
                case 8: // bookmark
                    // Title and URL are read from the owner when run() executes, not when the
                    // runnable was created.
                    BookmarkStore.save(owner.appContext, owner.currentTitle, owner.currentUrl);
                    owner.rebuild();
                    break;
                default:
                    owner.rebuild();
                    break;
            }
        }
    }
