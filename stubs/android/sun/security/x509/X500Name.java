// Stand-in for android.sun.security.x509.X500Name (hidden platform class, not in android-all): a distinguished name built from its string form.
package android.sun.security.x509;

public class X500Name {
    public final String name;

    public X500Name(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
