/* Stand-in for the OPatch library's logger OLogger (not the real library): prints a line on
   standard output. */
package oracle.opatch.opatchlogger;

public class OLogger {

    public static void println(String msg) {
        System.out.println(msg);
    }
}
