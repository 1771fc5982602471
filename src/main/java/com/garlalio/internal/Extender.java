package com.garlalio.internal;

	public interface Extender {
	    /**
	     * A single abstract method, so a lambda can implement it.
	     */
	    NotificationBuilder extend(NotificationBuilder builder);
	}
