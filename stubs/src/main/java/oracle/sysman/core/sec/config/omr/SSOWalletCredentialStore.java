/* Stand-in for the repository's auto-login wallet (not the real library): the wallet folder holds a
 * plain credentials.properties, one line per database user: <USER>=<password>. */
package oracle.sysman.core.sec.config.omr;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

public class SSOWalletCredentialStore {

    private final Path wallet;

    public SSOWalletCredentialStore(Path walletDir) {
        this.wallet = walletDir.resolve("credentials.properties");
    }

    /** The stored password of the user, or null when the wallet or the entry is missing. */
    public String getPassword(String user) throws IOException {
        if (!Files.isRegularFile(wallet)) {
            return null;
        }
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(wallet)) {
            p.load(in);
        }
        return p.getProperty(user.toUpperCase(Locale.ROOT));
    }
}
