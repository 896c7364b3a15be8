/* Stand-in for the installer library's OiiiVersion (not the real library): a dotted numeric
   version such as 13.9.4.0.0 that can be compared with another one. */
package oracle.sysman.oii.oiii;

public class OiiiVersion {

    private final String verString;
    private final int[] parts;

    public OiiiVersion(String verString) {
        this.verString = verString.trim();
        String[] fields = this.verString.split("\\.");
        parts = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            parts[i] = Integer.parseInt(fields[i]);
        }
    }

    public String getVerString() {
        return verString;
    }

    /** Compares field by field; missing fields count as 0. */
    private int compareTo(OiiiVersion other) {
        int n = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < n; i++) {
            int a = i < parts.length ? parts[i] : 0;
            int b = i < other.parts.length ? other.parts[i] : 0;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }

    public boolean laterThan(OiiiVersion other) {
        return compareTo(other) > 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OiiiVersion && compareTo((OiiiVersion) o) == 0;
    }
}
