/*
 * Single-method hook that takes a notification builder and returns the builder to continue with.
 */
package com.garlalio.internal;

	public interface Extender {
	    androidx.core.app.NotificationCompat.Builder extend(androidx.core.app.NotificationCompat.Builder builder);
	}
