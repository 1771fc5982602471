package com.garlalio.youtube;

import static org.junit.Assert.assertEquals;

import com.garlalio.internal.CarCommand;
import org.junit.Test;

public class VoiceCommandTest {
  @Test
  public void settingVerbTurnsAFeatureOnOrOff() {
    VoiceCommand on = VoiceCommand.parse("Hey CarView ơi, bật hi cavi");
    assertEquals(CarCommand.SETTING, on.kind);
    assertEquals("WAKE", on.text);
    assertEquals(1, on.value);
    assertEquals(0, VoiceCommand.parse("tắt bong bóng tốc độ").value);
  }

  @Test
  public void menuSideSetsThePosition() {
    VoiceCommand right = VoiceCommand.parse("chuyển menu sang phải");
    assertEquals(CarCommand.SETTING_VALUE, right.kind);
    assertEquals("MENU", right.text);
    assertEquals(1, right.value);
  }

  @Test
  public void blankOrOverlongTextIsIncomplete() {
    assertEquals(CarCommand.INCOMPLETE, VoiceCommand.parse("   ").status);
    assertEquals(CarCommand.INCOMPLETE, VoiceCommand.parse("a".repeat(1001)).status);
  }
}
