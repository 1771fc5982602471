package com.garlalio.youtube;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: starts the app's component in Robolectric and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
  @Test
  public void startsTheTouchService() {
    LauncherMirrorTouchService service =
        Robolectric.buildService(LauncherMirrorTouchService.class).create().get();
    service.onServiceConnected();
    System.out.println("LauncherMirrorTouchService connected; a touch at x=0.5 of 1080 px lands on "
        + LauncherMirrorTouchService.scaleCoordinate(1080, 0.5f));
    assertSame(service, LauncherMirrorTouchService.instance);
  }

  /** The launcher activity, or the component given as -Dcomponent=class.Name. */
  @Test
  public void startsTheLauncherActivity() throws Exception {
    for (String line : AppStart.start(System.getProperty("component"))) System.out.println(line);
  }
}
