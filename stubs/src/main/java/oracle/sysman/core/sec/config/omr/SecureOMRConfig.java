/* Stand-in for the secure repository-connection configuration (not the real library): the
 * repository user named in emgc.properties and that user's password from the wallet. */
package oracle.sysman.core.sec.config.omr;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Supplier;

public class SecureOMRConfig {

    private final String user;
    private final String password;

    private SecureOMRConfig(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /** Null when emgc.properties is missing or names no repository user. */
    public static SecureOMRConfig load(Supplier<Path> emgcProperties, Supplier<SSOWalletCredentialStore> wallet) {
        Path file = emgcProperties.get();
        if (!Files.isRegularFile(file)) {
            return null;
        }
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            p.load(in);
            String user = p.getProperty("EM_REPOS_USER");
            return user == null ? null : new SecureOMRConfig(user.trim(), wallet.get().getPassword(user.trim()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** JDBC logon properties: user, and password when the wallet holds one. */
    public Properties toJdbcProperties() {
        Properties p = new Properties();
        p.setProperty("user", user);
        if (password != null) {
            p.setProperty("password", password);
        }
        return p;
    }
}
