/*
 * Orders ServiceInfo2 objects by packageName using the given Collator, so sorting follows that
 * collator's rules. Any other element type throws ClassCastException.
 */
package com.garlalio.internal;

import java.text.Collator;
import java.util.Comparator;

public final class CollatorComparator implements Comparator {
  public final Collator collator;

  public CollatorComparator(Collator collator) {
    this.collator = collator;
  }

  @Override
  public final int compare(Object o, Object o1) {
    ServiceInfo2 a = (ServiceInfo2) o;
    ServiceInfo2 b = (ServiceInfo2) o1;
    return collator.compare(a.packageName, b.packageName);
  }
}
