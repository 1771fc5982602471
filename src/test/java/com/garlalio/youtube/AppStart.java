package com.garlalio.youtube;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.car.app.CarAppService;
import androidx.car.app.ScreenManager;
import androidx.car.app.Session;
import androidx.car.app.SessionInfo;
import androidx.car.app.testing.SessionController;
import androidx.car.app.testing.TestCarContext;
import androidx.lifecycle.Lifecycle;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: launches the manifest's launcher activity (or the component named on the
 * command line) in Robolectric the way a user does, returns what the screen shows (the texts of its
 * visible views, a toast, or the refusal it ends with) and saves a screenshot to target/start.png.
 */
final class AppStart {
  private AppStart() {}

  static List<String> start(String component) throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    if (component == null || component.isEmpty()) {
      Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
      ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
      component = launcher.activityInfo.name;
    }
    try {
      return show(component);
    } catch (SecurityException refused) { // a check that stays in force stops the start
      return List.of(component + " refused: " + refused.getMessage());
    }
  }

  private static List<String> show(String component) throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    Class<?> type = Class.forName(component);
    List<String> shown = new ArrayList<>();
    View screen = null;
    if (Activity.class.isAssignableFrom(type)) {
      Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get();
      Dialog dialog = ShadowDialog.getLatestDialog();
      screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
      texts(screen, shown);
      if (activity.isFinishing()) shown.add("(" + type.getSimpleName() + " finished)");
    } else if (CarAppService.class.isAssignableFrom(type)) {
      TestCarContext car = TestCarContext.createCarContext(app);
      Session session = Robolectric.setupService(type.asSubclass(CarAppService.class)).onCreateSession(SessionInfo.DEFAULT_SESSION_INFO);
      new SessionController(session, car, new Intent()).moveToState(Lifecycle.State.RESUMED);
      shown.add(String.valueOf(car.getCarService(ScreenManager.class).getTop().onGetTemplate()));
    } else {
      Robolectric.buildService(type.asSubclass(Service.class)).create().get();
      shown.add("(" + type.getSimpleName() + " created)");
    }
    CharSequence toast = ShadowToast.getTextOfLatestToast();
    if (toast != null) shown.add("toast: " + toast);
    if (screen != null && screen.getWidth() > 0 && screen.getHeight() > 0) {
      Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
      screen.draw(new Canvas(shot));
      try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
    }
    return shown;
  }

  private static void texts(View view, List<String> out) {
    if (!view.isShown()) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
    }
  }
}
