package com.garlalio.internal;

public abstract class BaseComponent {
		public BaseComponent(InsetsHolder insets) {
		}

		public BaseComponent() {
			this(new InsetsHolder());
		}

        public final void reset() {
		}

		public abstract InsetsHolder createDefaults();
}
