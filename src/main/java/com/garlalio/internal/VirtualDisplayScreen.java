/*
 * Car App screen that hosts a launcher on the car's surface through an OverlayRenderer and turns
 * the host's pan gestures into UI actions or injected input. The host's surface callbacks attach
 * and detach the renderer's surface. An attach failure is stored in initError, and invalidate()
 * switches the template to an error message with a retry button. Scroll, fling and click each run
 * a priority chain: an open dialog, the player overlay, the seek handle, the launcher, and finally
 * the InputInjector. Each consumer cancels the injector's gesture. isActive, isPaused and
 * isDestroyed gate input and surface handling, and destroy() tears everything down once.
 */
package com.garlalio.internal;

import android.graphics.Rect;
import android.hardware.display.VirtualDisplay;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;

import androidx.car.app.AppManager;
import androidx.car.app.CarContext;
import androidx.car.app.Screen;
import androidx.car.app.SurfaceCallback;
import androidx.car.app.SurfaceContainer;
import androidx.car.app.connection.CarConnection;
import androidx.car.app.model.Action;
import androidx.car.app.model.ActionStrip;
import androidx.car.app.model.CarIcon;
import androidx.car.app.model.MessageTemplate;
import androidx.car.app.model.Row;
import androidx.car.app.model.Template;
import androidx.car.app.navigation.model.NavigationTemplate;
import androidx.core.graphics.drawable.IconCompat;

import com.garlalio.youtube.DuoLauncherLayout;
import com.nghien.carviewapp.duodirect.auto.R;

public final class VirtualDisplayScreen extends Screen implements SurfaceCallback {

  public final FinishRunnable connectionListener;
  public final OverlayRenderer surfaceHost;
  public final LifecycleGuard carConnectionState;
  
  /**
   * Input is handled only while this is true and isPaused is false; destroy() clears it.
   */
  public boolean isActive; 
  public boolean isPaused;
  public boolean isDestroyed;
  public String errorMessage;
  public LauncherView surfaceView;
  /** The app language surfaceView was built in; a change rebuilds it on start. */
  public String appLanguage;
  /**
   * A non-null value switches onGetTemplate to the error message. It is cleared when a later
   * surface attach is ready, or on destroy.
   */
  public RuntimeException initError;

  public VirtualDisplayScreen(CarContext carContext) {
    super(carContext);
    connectionListener = new FinishRunnable(this, 0);
    AppIntegrityChecker.checkAppName(carContext);
    surfaceHost = new OverlayRenderer(carContext, new ScreenContextTask(1, this, carContext));
    carConnectionState = new LifecycleGuard(new CarConnection(carContext).getType(), new ActionTask(20, this, carContext));
    LauncherState.addListener(connectionListener);
    // The callback is registered against this screen's lifecycle, so it is removed when the screen
    // is destroyed.
    carContext.getOnBackPressedDispatcher().addCallback(this, new BackHandler(this));
    getLifecycle().addObserver(new LifecycleDispatcher(2, this, carContext));
  }

  /**
   * Builds a row with a localized title and one localized line of text.
   */
  public static Row buildTextRow(VirtualDisplayScreen screen, int titleId, int textId) {
    return new Row.Builder().setTitle(screen.getString(titleId)).addText(screen.getString(textId)).build();
  }

  @Override public Template onGetTemplate() {
    // Retry is handled by ScreenClickAction code 0; the help icon below uses code 1.
    if (initError != null) return new MessageTemplate.Builder(getString(R.string.launcher_fullscreen_failed))
        .setTitle(getString(R.string.launcher_fullscreen_name))
        .setHeaderAction(Action.APP_ICON)
        .addAction(
            new Action.Builder().setTitle(getString(R.string.launcher_retry)).setOnClickListener(new ScreenClickAction(this, 0)).build()
        ).build();
    // Action.PAN in the map action strip lets the user enter pan mode, in which the host delivers
    // onScroll and onFling.
    return new NavigationTemplate.Builder()
        .setActionStrip(new ActionStrip.Builder()
            .addAction(
                new Action.Builder()
                    .setIcon(new CarIcon.Builder(IconCompat.createWithResource(getCarContext(), R.drawable.ic_launcher_help)).build())
                    .setOnClickListener(new ScreenClickAction(this, 1)).build()
            ).build())
        .setMapActionStrip(new ActionStrip.Builder().addAction(Action.PAN).build())
        .build();
  }

  @Override public void onSurfaceAvailable(SurfaceContainer surfaceContainer) {
    surfaceContainer.getWidth();
    surfaceContainer.getHeight();
    surfaceContainer.getDpi();
    if (surfaceContainer.getSurface() != null) surfaceContainer.getSurface().isValid();
    // A surface that arrives after pause or destroy is released at once instead of attached.
    if (isPaused || isDestroyed) {
      if (surfaceContainer.getSurface() != null) surfaceContainer.getSurface().release();
      return;
    }
    try {
      surfaceHost.attachSurface(surfaceContainer);
      Surface surface = surfaceHost.surface;
      boolean isReady = surfaceHost.virtualDisplay != null && surface != null && surface.isValid();
      // Only a fully ready attach (display present, surface present and valid) clears an earlier
      // error; invalidate() then restores the navigation template.
      if (isReady && initError != null) {
        initError = null;
        invalidate();
      }
    } catch (RuntimeException runtimeException) {
      // A failed attach tears down the launcher view and renderer, reports DISPLAY_CREATE_FAILED
      // and stores the error so that the retry template is shown.
      if (surfaceView != null) surfaceView.destroy();
      surfaceView = null;
      surfaceHost.close();
      DiagnosticsReporter.reportException(ErrorCode.DISPLAY_CREATE_FAILED, runtimeException);
      initError = runtimeException;
      invalidate();
    }
  }

  @Override public void onStableAreaChanged(Rect rect) {
    SurfaceAreas areas = surfaceHost.areas;
    // A null or empty rectangle is stored as null; otherwise a copy is kept, so later changes to
    // the host's Rect don't affect the stored area. Both area callbacks then recompute the areas
    // against the current surface size.
    areas.stableArea = rect != null && !rect.isEmpty() ? new Rect(rect) : null;
    areas.update(surfaceHost.surfaceSize);
  }

  @Override public void onVisibleAreaChanged(Rect rect) {
    SurfaceAreas areas = surfaceHost.areas;
    areas.visibleArea = rect != null && !rect.isEmpty() ? new Rect(rect) : null;
    areas.update(surfaceHost.surfaceSize);
  }

  @Override public void onScroll(float distanceX, float distanceY) {
    if (isActive && !isPaused) {
      OverlayRenderer host = surfaceHost;
      // Nothing happens without an injector and a surface, or when either distance is NaN or
      // infinite.
      if (host.inputInjector != null && host.surface != null && Float.isFinite(distanceX) && Float.isFinite(distanceY)) {
        // Any consumer that takes the scroll cancels the injector's gesture and returns, so later
        // steps never see it; with a dialog open the scroll is simply dropped.
        if (host.activeDialog != null) {
          host.inputInjector.cancelGesture();
          return;
        }
        com.garlalio.youtube.PlayerOverlay overlay = host.playerOverlay;
        if (overlay != null && overlay.handleScroll(distanceX, distanceY)) {
          host.inputInjector.cancelGesture();
          return;
        }
        LauncherView launcher = host.launcherView;
        if (launcher != null) {
          DuoLauncherLayout controls = launcher.playerController;
          if (controls != null) {
            DividerSeekBarView seekSlider = controls.draggedHandle;
            // A seek handle being dragged follows the scroll before the launcher or the list can
            // use it.
            if (seekSlider != null && seekSlider.dragBy(distanceX, distanceY)) {
              host.inputInjector.cancelGesture();
              return;
            }
          }
        }
        LauncherView launcher1 = host.launcherView;
        if (launcher1 != null && launcher1.handleScroll(distanceX, distanceY, false)) {
          host.inputInjector.cancelGesture();
          return;
        }
        LauncherView launcher2 = host.launcherView;
        if (launcher2 != null && launcher2.scrollList(distanceX, distanceY)) {
          host.inputInjector.cancelGesture();
          return;
        }
        // Only unconsumed scrolls reach the injected input.
        host.inputInjector.scrollBy(distanceX, distanceY);
      }
    }
  }

  @Override public void onFling(float velocityX, float velocityY) {
    if (isActive && !isPaused) {
      OverlayRenderer host = surfaceHost;
      if (host.inputInjector != null && host.surface != null && Float.isFinite(velocityX) && Float.isFinite(velocityY)) {
        if (host.activeDialog != null) {
          host.inputInjector.cancelGesture();
          return;
        }
        com.garlalio.youtube.PlayerOverlay overlay = host.playerOverlay;
        // Fling reuses the scroll chain, but it passes zero distances to the overlay and the list,
        // and it ends an active handle drag instead of moving the handle.
        if (overlay != null && overlay.handleScroll(0.0F, 0.0F)) {
          host.inputInjector.cancelGesture();
          return;
        }
        LauncherView launcher = host.launcherView;
        if (launcher != null) {
          DuoLauncherLayout controls = launcher.playerController;
          if (controls != null) {
            DividerSeekBarView seekSlider = controls.draggedHandle;
            if (seekSlider != null && controls.handleDragging) {
              controls.endDragging();
              host.inputInjector.cancelGesture();
              return;
            }
          }
        }
        LauncherView launcher1 = host.launcherView;
        // Passes the velocities with the flag true, whereas onScroll passes distances with false.
        if (launcher1 != null && launcher1.handleScroll(velocityX, velocityY, true)) {
          host.inputInjector.cancelGesture();
          return;
        }
        LauncherView launcher2 = host.launcherView;
        if (launcher2 != null && launcher2.scrollList(0.0F, 0.0F)) {
          host.inputInjector.cancelGesture();
          return;
        }
        InputInjector injector = host.inputInjector;
        if (Float.isFinite(velocityX) && Float.isFinite(velocityY)) {
          // In cursor mode the fling becomes a short scroll of 5% of the negated velocity, and
          // then the scroll ends; velocity (1000, 0) scrolls by (-50, 0).
          if (injector.cursorMode) {
            injector.scrollBy(-velocityX * 0.05F, -velocityY * 0.05F);
            injector.endScroll();
            return;
          }
          // Only turn the fling into a scroll when no scroll happened within the last 300 ms.
          if (SystemClock.uptimeMillis() - injector.lastScrollTime > 300L) {
            // Otherwise 12% of the negated velocity is used, so velocityY -2000 scrolls by +240.
            injector.scrollBy(-velocityX * 0.12F, -velocityY * 0.12F);
          }
        }
      }
    }
  }

  @Override public void onClick(float x, float y) {
    if (isActive && !isPaused) {
      OverlayRenderer host = surfaceHost;
      InputInjector injector = host.inputInjector;
      if (injector != null && host.surface != null) {
        // Unlike scroll and fling, a click with a dialog open is injected so that the dialog can
        // receive it.
        if (host.activeDialog != null) {
          injector.click(x, y);
          return;
        }
        com.garlalio.youtube.PlayerOverlay overlay = host.playerOverlay;
        if (overlay != null && overlay.handleClick(x, y)) {
          host.inputInjector.cancelGesture();
          return;
        }
        com.garlalio.youtube.PlayerOverlay overlay1 = host.playerOverlay;
        // If the overlay declines the click but dismiss() returns true, the click is consumed by
        // that dismissal.
        if (overlay1 != null && overlay1.dismiss()) {
          host.inputInjector.cancelGesture();
          return;
        }
        LauncherView launcher = host.launcherView;
        if (launcher != null) {
          // The surface point is moved into the player controller's coordinates by subtracting the
          // launcher's position, its padding and the controller's offset. For example, x 500,
          // launcher x 100, padding 20 and controller left 30 give 350.
          float launcherX = x - launcher.getX();
          float launcherY = y - host.launcherView.getY();
          DuoLauncherLayout controls = launcher.playerController;
          if (controls != null) {
            float controlsX = launcherX - launcher.getPaddingLeft() - launcher.playerController.getLeft();
            float controlsY = launcherY - launcher.getPaddingTop() - launcher.playerController.getTop();
            View seekSlider = controls.draggedHandle;
            if (seekSlider != null && seekSlider.getVisibility() == View.VISIBLE) {
              if (controls.containsPoint(controls.draggedHandle, controlsX, controlsY)) {
                // The handle's bounds are mapped into controller coordinates so that seekToX gets
                // x relative to the handle's left edge.
                Rect rect = new Rect(0, 0, controls.draggedHandle.getWidth(), controls.draggedHandle.getHeight());
                controls.offsetDescendantRectToMyCoords(controls.draggedHandle, rect);
                controls.draggedHandle.seekToX(controlsX - rect.left);
                host.inputInjector.cancelGesture();
                return;
              }
              // A tap outside a visible handle ends its drag and falls through to the next step.
              controls.draggedHandle.endDrag();
            }
          }
        }
        LauncherView launcher1 = host.launcherView;
        if (launcher1 != null) {
          DuoLauncherLayout controls = launcher1.playerController;
          if (controls != null && controls.hideMoveHint()) {
            host.inputInjector.cancelGesture();
            return;
          }
        }
        host.inputInjector.click(x, y);
      }
    }
  }

  @Override public void onSurfaceDestroyed(SurfaceContainer surfaceContainer) {
    Surface surface = surfaceContainer.getSurface();
    // Only the renderer's current surface is detached, and rendering stops before the virtual
    // display drops it; a stale surface is just released.
    if (surface == surfaceHost.surface) {
      surfaceHost.stopRendering();
      VirtualDisplay display = surfaceHost.virtualDisplay;
      if (display != null) display.setSurface(null);
      surfaceHost.surface = null;
    }
    if (surface != null) surface.release();
  }

  public final void destroy() {
    // Repeated calls return here, so teardown runs once.
    if (isDestroyed) return;
    isDestroyed = true;
    isActive = false;
    initError = null;
    try {
      // A failure to clear the surface callback is ignored so that the rest of the teardown still
      // runs.
      getCarContext().getCarService(AppManager.class).setSurfaceCallback(null);
    } catch (RuntimeException ignored) {
    }
    if (surfaceView != null) surfaceView.destroy();
    surfaceView = null;
    surfaceHost.close();
    AppServices.getInstance(getCarContext()).release();
  }

  /**
   * Resolves strings through AndroidUtil's localized lookup with the car context; the screen's
   * template text is built through this method.
   */
  public final String getString(int id) {
    return AndroidUtil.getLocalizedString(getCarContext(), id);
  }
}
