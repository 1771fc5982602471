// Stand-in for android.sun.security.x509.AlgorithmId (hidden platform class, not in android-all): an algorithm looked up by name.
package android.sun.security.x509;

public class AlgorithmId {
    public final String name;

    private AlgorithmId(String name) {
        this.name = name;
    }

    public static AlgorithmId get(String name) {
        return new AlgorithmId(name);
    }
}
