/*
 * Declares a source of an Android Bundle, exposed through mBundle().
 */
package com.garlalio.internal;

import android.os.Bundle;

public interface BundleProvider2 {
    Bundle mBundle();
}
