/*
 * Plain JUnit checks of VoiceCommand.parse: each spoken phrase is parsed on its own and the
 * resulting kind, text, value, app or status is read.
 */
package com.garlalio.youtube;

import static org.junit.Assert.assertEquals;

import com.garlalio.internal.CarCommand;
import org.junit.Test;

public class VoiceCommandTest {
  @Test
  public void settingVerbTurnsAFeatureOnOrOff() {
    // The greeting before the comma does not stop parsing; "bật" gives value 1, while "tắt" below
    // gives 0.
    VoiceCommand on = VoiceCommand.parse("Hey CarView ơi, bật hi cavi");
    assertEquals(CarCommand.SETTING, on.kind);
    assertEquals("WAKE", on.text);
    assertEquals(1, on.value);
    assertEquals(0, VoiceCommand.parse("tắt bong bóng tốc độ").value);
  }

  @Test
  public void menuSideSetsThePosition() {
    // SETTING_VALUE carries a chosen value instead of on or off; "phải" maps to 1.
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

  @Test
  public void musicAndNavigationRequestsCarryTheirQuery() {
    // The greeting and the verb are removed, and the title keeps its case.
    VoiceCommand music = VoiceCommand.parse("Cavi ơi, phát bài hát Lạc Trôi");
    assertEquals(CarCommand.MUSIC, music.kind);
    assertEquals("Lạc Trôi", music.text);
    // The app named after "bằng" goes to app, not into the destination.
    VoiceCommand route = VoiceCommand.parse("chỉ đường đến Hồ Gươm bằng waze");
    assertEquals(CarCommand.ROUTE, route.kind);
    assertEquals("waze", route.app);
  }

  @Test
  public void playbackCommandsAndSeekAmounts() {
    assertEquals(CarCommand.PAUSE, VoiceCommand.parse("tạm dừng nhạc").kind);
    assertEquals(CarCommand.NEXT, VoiceCommand.parse("bài tiếp theo").kind);
    VoiceCommand back = VoiceCommand.parse("tua lùi");
    assertEquals(CarCommand.SEEK_BACK, back.kind);
    // A backward seek with no amount defaults to 10 seconds.
    assertEquals(10, back.value);
    VoiceCommand to = VoiceCommand.parse("tua đến hai phút ba mươi giây");
    assertEquals(CarCommand.SEEK_TO, to.kind);
    // Spoken numbers are summed: two minutes thirty seconds is 2*60+30 = 150.
    assertEquals(150, to.value);
    VoiceCommand song = VoiceCommand.parse("tua bài nhạc tới ba phút");
    // Here "tới" follows "tua bài nhạc", so it is a forward step of 3*60 = 180, not a seek to that
    // position.
    assertEquals(CarCommand.SEEK_FORWARD, song.kind);
    assertEquals(180, song.value);
    // A seek to an unreadable position asks again instead of moving.
    assertEquals(CarCommand.INCOMPLETE, VoiceCommand.parse("tua đến").status);
  }
}
