// Stand-in for android.sun.security.x509.X509CertInfo (hidden platform class, not in android-all): the to-be-signed attributes of a certificate, set by name.
package android.sun.security.x509;

import java.util.HashMap;
import java.util.Map;

public class X509CertInfo {
    public static final String VERSION = "version";
    public static final String SERIAL_NUMBER = "serialNumber";
    public static final String ALGORITHM_ID = "algorithmID";
    public static final String SUBJECT = "subject";
    public static final String ISSUER = "issuer";
    public static final String KEY = "key";
    public static final String VALIDITY = "validity";

    public final Map<String, Object> attributes = new HashMap<>();

    public void set(String name, Object value) {
        attributes.put(name, value);
    }
}
