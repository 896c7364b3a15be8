package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.oracle.cie.gdr.external.FeatureSet;
import com.oracle.cie.gdr.external.InventoryFactory;
import model.SystemInstance;
import model.db_crs.DB;
import model.fafmw.WLServer;
import model.oms.EMConsole;
import model.oms.OMS;
import model.oms.OMSHome;
import model.oms.OMSSystem;
import model.oms.PluginHome;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.oplan.oms.driver.jmx.oms.FeatureSetEntity;
import oracle.sysman.core.sec.config.omr.SSOWalletCredentialStore;
import oracle.sysman.core.sec.config.omr.SecureOMRConfig;

/**
 * What the patching needs to know about the OMS it runs on, read from the OMS home: the repository
 * (connect descriptor and user from the instance's emgc.properties, the password from the
 * repository wallet beside it, or given in repository driver mode), the feature sets of a home
 * (its inventory), and the system model built from both. Until init is called, the first question
 * initialises it for the session's Oracle home.
 */
public class ProductDriverWrapper {

    private static String oracleHome = null;
    private static String reposConnectString = null;
    private static String reposUsername = null;
    private static String reposPassword = null;
    private static String instanceHost = null;
    private static SystemInstance systemInstance = null;
    private static final Map<String, List<FeatureSet>> featureSets = new HashMap<String, List<FeatureSet>>();

    /**
     * Reads the repository details of the OMS configured in the home, the password from the
     * repository wallet.
     */
    public static void init(String oracleHomePath) {
        String emgcProperties = loadRepositoryDetails(oracleHomePath);
        final String instanceHome = new File(emgcProperties).getParent();
        SecureOMRConfig config = SecureOMRConfig.load(() -> Paths.get(instanceHome, "emgc.properties"),
                () -> new SSOWalletCredentialStore(Paths.get(instanceHome, "..", "omrWallets").normalize()));
        reposPassword = config == null ? null : config.toJdbcProperties().getProperty("password");
        if (reposPassword == null) {
            throw new RuntimeException("OMSPatcher could not read the repository password from the wallet of " + instanceHome + ".");
        }
    }

    /**
     * Repository driver mode: the repository password is the one the user gave.
     */
    public static void initRepoDriver(String oracleHomePath, char[] password) {
        loadRepositoryDetails(oracleHomePath);
        reposPassword = new String(password);
    }

    /**
     * Reads the connect descriptor, user and host of the home's OMS instance and returns the path
     * of its emgc.properties.
     */
    private static String loadRepositoryDetails(String oracleHomePath) {
        try {
            Object[] details = OMSSessionHelper.getReposConnectionDetails(oracleHomePath);
            oracleHome = oracleHomePath;
            reposConnectString = (String) details[0];
            reposUsername = (String) details[1];
            instanceHost = (String) details[2];
            systemInstance = null;
            return OMSUtil.getProperty("EMGC_OMS1", StringConstants.getEmInstanceMappingProperties(oracleHomePath));
        } catch (IOException e) {
            throw new RuntimeException("OMSPatcher could not read the OMS configuration of " + oracleHomePath + ": " + e.getMessage(), e);
        }
    }

    private static void ensureInit() {
        if (oracleHome == null) {
            init(OPatchOMSEnv.getOracleHome());
        }
    }

    public static String getEMReposConnectionString() {
        ensureInit();
        return reposConnectString;
    }

    public static String getReposUsername() {
        ensureInit();
        return reposUsername;
    }

    public static String getReposPassword() {
        ensureInit();
        return reposPassword;
    }

    /**
     * The name of this host, the one the system model, the repository and the plan steps use.
     */
    public static String getLocalHostAddress() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            throw new RuntimeException("OMSPatcher could not get the name of the local host: " + e.getMessage(), e);
        }
    }

    /**
     * The operating system user that owns the home.
     */
    public static String getOMSUser(String oracleHomePath) {
        try {
            return Files.getOwner(Paths.get(oracleHomePath)).getName();
        } catch (Exception e) {
            return System.getProperty("user.name");
        }
    }

    /**
     * The system this OMS belongs to: one OMS system whose primary OMS is the one of the home
     * (its platform and plugin feature sets, its console server on the instance host and the
     * repository database).
     */
    public static SystemInstance getSystemInstance() {
        ensureInit();
        if (systemInstance == null) {
            FeatureSetEntity platform = getPlatformFeatureSet(oracleHome);
            OMSHome omsHome = new OMSHome(platform != null ? platform.getFeatureSetName() : new File(oracleHome).getName(), oracleHome);
            for (FeatureSet fs : getFeatureSets(oracleHome)) {
                if (fs.getType() != null) {
                    omsHome.addHomePlugin(new PluginHome(fs.getName(), oracleHome));
                }
            }
            String host = (instanceHost == null || instanceHost.equals("")) ? getLocalHostAddress() : instanceHost;
            OMSSystem omsSystem = new OMSSystem();
            omsSystem.addPrimaryOMS(new OMS(omsHome, new EMConsole(new WLServer(host)), new DB(reposConnectString)));
            SystemInstance instance = new SystemInstance();
            instance.addEntity(omsSystem);
            systemInstance = instance;
        }
        return systemInstance;
    }

    /**
     * The product driver handed to the planner: the system model of this OMS.
     */
    public static Object getProductDriver() {
        return getSystemInstance();
    }

    private static List<FeatureSet> getFeatureSets(String oracleHomePath) {
        List<FeatureSet> list = featureSets.get(oracleHomePath);
        if (list == null) {
            list = new ArrayList<FeatureSet>(InventoryFactory.getOracleHomeInventory(new File(oracleHomePath)).getFeatureSets());
            featureSets.put(oracleHomePath, list);
        }
        return list;
    }

    /**
     * Reads the feature sets of the home and returns the homes that carry the platform and the
     * plugin feature sets (the plugins live in the OMS home itself).
     */
    public static List<String> getAllPlatformAndPluginHomes(String oracleHomePath) {
        List<String> homes = new ArrayList<String>();
        if (!getFeatureSets(oracleHomePath).isEmpty()) {
            homes.add(oracleHomePath);
        }
        return homes;
    }

    /**
     * The platform feature set and the plugin feature sets of the home.
     */
    public static List<FeatureSetEntity> getPlatformPluginFeatureSets(String oracleHomePath) {
        List<FeatureSetEntity> list = new ArrayList<FeatureSetEntity>();
        for (FeatureSet fs : getFeatureSets(oracleHomePath)) {
            list.add(new FeatureSetEntity(fs.getName(), fs.getVersion()));
        }
        return list;
    }

    /**
     * The platform (core) feature set of the home, null when it has none.
     */
    public static FeatureSetEntity getPlatformFeatureSet(String oracleHomePath) {
        for (FeatureSet fs : getFeatureSets(oracleHomePath)) {
            if (fs.getType() == null) {
                return new FeatureSetEntity(fs.getName(), fs.getVersion());
            }
        }
        return null;
    }

    /**
     * The name the summary uses for a home: <platform feature set>_<version> (the key the patch
     * operations use too), else the folder name.
     */
    public static String getHomeName(String coreOracleHome, String oracleHomePath) {
        FeatureSetEntity platform = getPlatformFeatureSet(oracleHomePath);
        if (platform == null) {
            return new File(oracleHomePath).getName();
        }
        return platform.getFeatureSetName() + "_" + platform.getFeatureSetVersion();
    }

    /**
     * True for an OMS home of release 12.1.0.3 (its platform feature set version).
     */
    public static boolean isPS3OMSHome(String oracleHomePath) {
        FeatureSetEntity platform = getPlatformFeatureSet(oracleHomePath);
        return platform != null && platform.getFeatureSetVersion().startsWith("12.1.0.3");
    }
}
