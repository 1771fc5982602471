package com.garlalio.internal;

/**
 * Marks a screen that owns the browser preferences ("carview_browser") and listens to them. No
 * caller reads it through this type yet, so it declares no members.
 */
public interface PreferenceOwner {
}
