/*
 * Abstract base whose no-argument constructor hands a freshly constructed WindowInsetsCompat to
 * the insets-taking constructor.
 */
package com.garlalio.internal;

public abstract class BaseComponent {
		public BaseComponent(WindowInsetsCompat insets) {
		}

		public BaseComponent() {
			this(new WindowInsetsCompat());
		}

        public final void reset() {
		}

		public abstract WindowInsetsCompat createDefaults();
}
