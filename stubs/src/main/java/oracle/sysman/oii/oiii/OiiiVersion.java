/* Stand-in for the installer library's OiiiVersion (not the real library): a dotted numeric
   version such as 13.9.4.0.0 that can be compared with another one. */
package oracle.sysman.oii.oiii;

import java.util.Arrays;

public class OiiiVersion {

    private final String verString;
    private final int[] parts;

    public OiiiVersion(String verString) {
        this.verString = verString.trim();
        String[] fields = this.verString.split("\\.");
        parts = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            String digits = fields[i].replaceAll("[^0-9].*$", "");
            parts[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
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

    @Override
    public int hashCode() {
        int n = parts.length;
        while (n > 0 && parts[n - 1] == 0) {
            n--;
        }
        return Arrays.hashCode(Arrays.copyOf(parts, n));
    }
}
