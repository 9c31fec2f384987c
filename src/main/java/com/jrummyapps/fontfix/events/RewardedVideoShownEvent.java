package com.jrummyapps.fontfix.events;

import com.jrummyapps.fontfix.utils.FontPack;

/**
 * Posted when the video for a font pack was watched to the end: the pack is then unlocked.
 */
public class RewardedVideoShownEvent {

  public final FontPack fontPack;

  public RewardedVideoShownEvent(FontPack fontPack) {
    this.fontPack = fontPack;
  }
}
