/*
 * Handles a page event for a BrowserController, with id choosing between two behaviors that depend
 * on whether the controller's state is in car mode.
 */
package com.garlalio.internal;

public final class RunnableCallback implements MessageHandler {
  public final int id;
  public final BrowserController presentation;

  public RunnableCallback(BrowserController dashboardPresentation, int n) {
    this.id = n;
    this.presentation = dashboardPresentation;
  }

  @Override
  public final void onEvent(PageInputBridge pageInputBridge, String string, String string2) {
    // For id 0, car mode runs stopAction and otherwise marks the bridge not ready. For any other
    // id, car mode marks the bridge not ready and otherwise stores the URL argument as currentUrl,
    // then runs stopAction.
    switch (this.id) {
      case 0: {
        BrowserController2 projectedPlayer = this.presentation.state;
        if (projectedPlayer.carMode) {
          projectedPlayer.stopAction.run();
        } else {
          pageInputBridge.ready = false;
        }
        return;
      }
      default: {
        BrowserController2 projectedPlayer = this.presentation.state;
        if (projectedPlayer.carMode) {
          pageInputBridge.ready = false;
        } else {
          projectedPlayer.currentUrl = string;
          projectedPlayer.stopAction.run();
        }
        return;
      }
    }
  }
}
