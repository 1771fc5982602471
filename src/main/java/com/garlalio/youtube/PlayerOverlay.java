package com.garlalio.youtube;

/**
 * A layer over the car screen's launcher that gets the host's scrolls and clicks before the
 * launcher does (VirtualDisplayScreen); each method returns true when the layer used the event.
 */
public interface PlayerOverlay {
    boolean handleScroll(float dx, float dy);

    boolean handleClick(float x, float y);

    /** Closes the layer; true if it was open. */
    boolean dismiss();
}
