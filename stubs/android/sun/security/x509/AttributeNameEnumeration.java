// Stand-in for android.sun.security.x509.AttributeNameEnumeration (hidden platform class, not in
// android-all): a Vector of attribute names; callers use addElement() and elements().
package android.sun.security.x509;

import java.util.Vector;

public class AttributeNameEnumeration extends Vector<String> {
}
