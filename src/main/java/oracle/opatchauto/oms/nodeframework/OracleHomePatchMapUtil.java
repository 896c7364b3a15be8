/*
 * Works out which Oracle home each patch belongs to for apply, rollback and commit runs. The
 * answers are kept in static state that every caller shares: a cached OracleHomePatchMap, a
 * patch-ID-to-home map and a list of failed patch IDs. Apply mapping goes through
 * getApplyPatchOHMap, which asks getListOfCompatibleHomesForPatch to test each patch against a
 * home using the OPatch context and target held in OPatchOMSEnv, then caches the result until
 * resetOMSPatchMap clears it. Rollback and commit mapping ask ESysPatchMetadataCommit for
 * home-to-patch lists and either keep them whole or narrow them to the requested patch, depending
 * on OPatchOMSEnv.isRollbackAll(). The remaining helpers group patches by feature set, check a
 * sub-patch's component versions, expand %KEY% variables and build paths to artifact XML files
 * stored with each patch.
 */
package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.opatch.opatchsdk.OPatchComponent;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatchauto.oms.ESysPatchMetadataCommit;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.PatchingSummaryUtil;
import oracle.opatchauto.oms.invoperation.OMSInstalledComponent;
import oracle.opatchauto.oms.invoperation.OMSInventorySession;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.syspatchrep.Applicability;
import oracle.opatchauto.oms.syspatchrep.OHRep;
import oracle.opatchauto.oms.syspatchrep.SubPatch;
import oracle.oplan.oms.driver.jmx.oms.FeatureSetEntity;

public class OracleHomePatchMapUtil {

    /**
     * Cached apply map; it stays null until getApplyPatchOHMap finishes a build without error, and
     * after that every apply-map call returns this same object until resetOMSPatchMap sets it back
     * to null.
     */
    protected static OracleHomePatchMap ohp = null;

    /**
     * Patch ID to Oracle home path, filled by the apply, rollback and commit mapping methods; a
     * later put for the same patch ID overwrites the earlier home.
     */
    protected static Map<String, String> omsPatchMap = new HashMap<String, String>();
    /**
     * Patch IDs dropped through removeApplyPatchObject, in removal order; nothing in this class
     * clears it, so resetOMSPatchMap leaves it as is.
     */
    protected static List<String> failurePatchList = new ArrayList<String>();
    protected static List<String> modifiedPatchingStepCommands = new ArrayList<String>();
    protected static Map<String, List<String>> modifiedPatchingStepCommandsForAutoRollback = new HashMap<String, List<String>>();
    protected static String commitStepCommandString;
    protected static String identicalPatchesUpdateStepCommandString;
    protected static StringBuffer patchAndDeploymentDetail = new StringBuffer("");

    public static Iterator<OPatchPatch> getListOfPatchObjects() {
        // Returns null rather than an empty iterator when no apply map has been built yet, so
        // callers must check for null.
        if (null != ohp) {
            return ohp.getListOfOPatchPatches();
        } else {
            return null;
        }
    }

    /**
     * Clearing both the cache and omsPatchMap lets the next getApplyPatchOHMap call rebuild from
     * scratch; the array form skips any patch already in omsPatchMap, so stale entries would hide
     * those patches.
     */
    public static void resetOMSPatchMap() {
        ohp = null;
        omsPatchMap.clear();
    }

    /**
     * Takes only the first home the cached map lists for the patch; returns null when no map is
     * built or the patch has no home.
     */
    public static String getCorrespondingOracleHomePath(OPatchPatch po) {
        if (ohp != null) {
            Iterator<String> iter = ohp.getListOfHomes(po);
            if (iter != null && iter.hasNext()) {
                return iter.next();
            }
        }

        return null;
    }

    public static void removeApplyPatchObject(String oracleHomePath) {
        // The cached map must already exist. Each patch mapped to this home moves to the failure
        // list and is forgotten in omsPatchMap, so later lookups find no home for it.
        OPatchPatch[] patches = ohp.remove(oracleHomePath);
        for (OPatchPatch patch : patches) {
            failurePatchList.add(patch.getPatchId());
            omsPatchMap.remove(patch.getPatchId());
        }
    }

    public static boolean isFailurePatchListEmpty() {
        return failurePatchList.size() == 0;
    }

    public static String getFailurePatchListMessage() {
        StringBuffer failureMessage = new StringBuffer("");
        // Joins the IDs with commas and no trailing separator, e.g. ["101", "102"] gives
        // "101,102"; an empty list gives an empty string.
        for (int i = 0; i < failurePatchList.size(); i++) {
            failureMessage.append(failurePatchList.get(i));
            if (i != failurePatchList.size() - 1) {
                failureMessage.append(",");
            }
        }
        return failureMessage.toString();
    }

    /**
     * Reads only the first two entries of coreHome, so the array needs at least two. Results are
     * merged with putAll, so when both calls return a list under the same home key, the list from
     * coreHome[1] replaces the one from coreHome[0].
     */
    public static HashMap<String, LinkedList<String>> getRollbackPatchOHMap(String[] coreHome, String[] patchIDs) throws Exception {
        HashMap<String, LinkedList<String>> m = new HashMap<String, LinkedList<String>>();
        m.putAll(getRollbackPatchOHMap(coreHome[0], patchIDs, true));
        m.putAll(getRollbackPatchOHMap(coreHome[1], patchIDs, true));

        return m;
    }

    public static HashMap<String, LinkedList<String>> getRollbackPatchOHMap(String coreHome, String[] patchIDs) throws Exception {
        return getRollbackPatchOHMap(coreHome, patchIDs, true);
    }

    public static HashMap<String, LinkedList<String>> getRollbackPatchOHMap(String coreHome, String[] patchIDs,
                                                                                          boolean isRollbackSession) throws Exception {

        HashMap<String, LinkedList<String>> m = new HashMap<String, LinkedList<String>>();

        // Each patch ID gets its own metadata query against coreHome, and the per-patch results
        // are folded into m.
        for (int i = 0; i < patchIDs.length; i++) {

            String patchID = patchIDs[i];
            try {

                HashMap<String, LinkedList<String>> rollbackMap = new HashMap<String, LinkedList<String>>();
                String[] oracleHomes = {coreHome};

                boolean isOMSPatchIn = ESysPatchMetadataCommit.isDesiredPatchAvailableInInventory(oracleHomes, patchID);

                rollbackMap = ESysPatchMetadataCommit.getRollbackPatchOracleHomeMap(OPatchOMSEnv.getESysPatchIDList(),
                                                                                    oracleHomes, patchID);

                Set<String> oracleHomeSet = rollbackMap.keySet();

                // Only a rollback session records every listed patch in omsPatchMap; a
                // non-rollback call leaves that map untouched.
                if (isRollbackSession) {
                    for (String oracleHome : oracleHomeSet) {
                        List<String> patchIDList = rollbackMap.get(oracleHome);
                        for (String singlePatchID : patchIDList) {
                            omsPatchMap.put(singlePatchID, oracleHome);
                        }
                    }
                }

                // Narrow mode applies when rollback-all is off or this is not a rollback session:
                // only the requested ID is kept, under the first home whose list contains it, or
                // under the empty-string key if no list does.
                if (!OPatchOMSEnv.isRollbackAll() || !isRollbackSession) {
                    //if isRollbackAll() is false, then we need to get the single targetOracleHome
                    String targetOracleHome = "";
                    for (String oracleHome : oracleHomeSet) {
                        List<String> patchIDList = rollbackMap.get(oracleHome);
                        if (patchIDList.contains(patchID)) {
                            targetOracleHome = oracleHome;
                            break;
                        }

                    }

                    // The new ID goes in front of what is already stored for that home, so IDs end
                    // up in reverse input order: patches A then B on one home give [B, A].
                    LinkedList<String> singlePatchIDList = new LinkedList<String>();
                    singlePatchIDList.add(patchID);
                    if (m.get(targetOracleHome) != null) {
                        singlePatchIDList.addAll(m.get(targetOracleHome));
                    }
                    m.put(targetOracleHome, singlePatchIDList);
                } else {

                    // Rollback-all mode keeps every listed patch; the first list seen for a home
                    // is stored as returned by the query and later lists are appended to it, so an
                    // ID listed for several requested patches appears more than once.
                    for (String oracleHome : oracleHomeSet) {
                        LinkedList<String> patchIDList = rollbackMap.get(oracleHome);

                        if (m.get(oracleHome) == null) {
                            m.put(oracleHome, patchIDList);
                        } else {
                            m.get(oracleHome).addAll(patchIDList);
                        }
                    }
                }
            } catch (Exception e) {
                throw e;
            }
        }

        return m;
    }

    public static HashMap<String, LinkedList<String>> getRollbackPatchOHMap(String coreHome, String patchID) throws Exception {

        try {
            HashMap<String, LinkedList<String>> m = new HashMap<String, LinkedList<String>>();
            String[] oracleHomes = {coreHome};

            boolean isOMSPatchIn = ESysPatchMetadataCommit.isDesiredPatchAvailableInInventory(oracleHomes, patchID);
            // A patch absent from the home's inventory yields an empty map without querying
            // rollback metadata, so callers must handle an empty result.
            if (!isOMSPatchIn) {
                return m;
            }


            m = ESysPatchMetadataCommit.getRollbackPatchOracleHomeMap(OPatchOMSEnv.getESysPatchIDList(), oracleHomes,
                                                                      patchID);

            Set<String> oracleHomeSet = m.keySet();
            for (String oracleHome : oracleHomeSet) {
                List<String> patchIDList = m.get(oracleHome);
                for (String singlePatchID : patchIDList) {
                    omsPatchMap.put(singlePatchID, oracleHome);
                }
            }

            // Narrow mode replaces the whole map with a single entry, target home to [patchID],
            // whose key is the empty string when no listed home contains the patch.
            if (!OPatchOMSEnv.isRollbackAll()) {
                //if isRollbackAll() is false, then we need to get the single targetOracleHome
                String targetOracleHome = "";
                for (String oracleHome : oracleHomeSet) {
                    List<String> patchIDList = m.get(oracleHome);
                    if (patchIDList.contains(patchID)) {
                        targetOracleHome = oracleHome;
                        break;
                    }

                }

                m.clear();
                LinkedList<String> singlePatchIDList = new LinkedList<String>();
                singlePatchIDList.add(patchID);
                m.put(targetOracleHome, singlePatchIDList);
            }

            return m;

        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Same flow as the single-patch rollback form, but based on commit metadata and without the
     * early return when the patch is missing from the inventory.
     */
    public static HashMap<String, LinkedList<String>> getCommitPatchOHMap(String coreHome, String patchID) throws Exception {

        try {
            HashMap<String, LinkedList<String>> m = new HashMap<String, LinkedList<String>>();
            String[] oracleHomes = {coreHome};

            boolean isOMSPatchIn = ESysPatchMetadataCommit.isDesiredPatchAvailableInInventory(oracleHomes, patchID);


            m = ESysPatchMetadataCommit.getCommitPatchOracleHomeMap(OPatchOMSEnv.getESysPatchIDList(), oracleHomes,
                                                                    patchID);

            Set<String> oracleHomeSet = m.keySet();
            for (String oracleHome : oracleHomeSet) {
                List<String> patchIDList = m.get(oracleHome);
                for (String singlePatchID : patchIDList) {
                    omsPatchMap.put(singlePatchID, oracleHome);
                }
            }

            if (!OPatchOMSEnv.isRollbackAll()) {
                //if isRollbackAll() is false, then we need to get the single targetOracleHome
                String targetOracleHome = "";
                for (String oracleHome : oracleHomeSet) {
                    List<String> patchIDList = m.get(oracleHome);
                    if (patchIDList.contains(patchID)) {
                        targetOracleHome = oracleHome;
                        break;
                    }

                }

                m.clear();
                LinkedList<String> singlePatchIDList = new LinkedList<String>();
                singlePatchIDList.add(patchID);
                m.put(targetOracleHome, singlePatchIDList);
            }

            return m;

        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * The local ohp shadows the static cache, which is reached by class name below.
     */
    public static OracleHomePatchMap getApplyPatchOHMap(OPatchPatch[] po, String refOH) throws Exception {
        OracleHomePatchMap ohp = null;
        try {
            StringBuffer buff = new StringBuffer("");
            // Built only once: while a cached map exists the arguments are ignored and the cached
            // map is returned.
            if (OracleHomePatchMapUtil.ohp == null) {
                ohp = new OracleHomePatchMap();

                for (int i = 0; i < po.length; i++) {
                    String[] oracleHomes = getListOfCompatibleHomesForPatch(po[i], refOH);
                    // A patch with no compatible home is skipped without error here;
                    // getListOfCompatibleHomesForPatch has already marked it invalid or returned
                    // empty for a zero-downtime patch.
                    if (oracleHomes.length > 0) {
                        try {
                            ohp.add(po[i], oracleHomes);
                            omsPatchMap.put(po[i].getPatchId(), oracleHomes[0]); // constructing map of patch and OracleHome for future use.
                        } catch (Exception e) {
                            // Add failures are collected so every patch is tried; any message
                            // aborts the build after the loop and leaves the static cache null,
                            // though omsPatchMap keeps the entries put before that.
                            buff.append(e.getMessage());
                        }
                    }
                }
                if (!buff.toString().equals(""))
                    throw new RuntimeException(buff.toString());
                OracleHomePatchMapUtil.ohp = ohp;
            } else {
                ohp = OracleHomePatchMapUtil.ohp;
            }

        } catch (Exception e) {
            e.printStackTrace();
            OLogger.printStackTrace(e);
            OLogger.println(e.getMessage());
            // Every failure reaches the caller as this one generic message; the details go only to
            // the log and standard error.
            throw new Exception("OPatch was not able to get Patch-Oracle Home map.");
        }
        return ohp;
    }

    /**
     * Reference homes are tried in array order and each patch is mapped to the first one where it
     * is compatible.
     */
    public static OracleHomePatchMap getApplyPatchOHMap(OPatchPatch[] po, String[] refOH) throws Exception {
        OracleHomePatchMap ohp = null;
        try {
            StringBuffer buff = new StringBuffer("");
            if (OracleHomePatchMapUtil.ohp == null) {
                ohp = new OracleHomePatchMap();
                for (int j = 0; j < refOH.length; j++) {

                    // Clearing the flag makes getListOfCompatibleHomesForPatch open a new OPatch
                    // context and target for refOH[j] on its first call in this pass instead of
                    // reusing the previous home's.
                    isOpatchContextSet = false;
                    for (int i = 0; i < po.length; i++) {
                        // Skipping IDs already in omsPatchMap keeps a patch on the earliest home
                        // that accepted it, and also skips patches mapped by earlier calls that
                        // left entries there.
                        if (!omsPatchMap.containsKey(po[i].getPatchId())) {
                            String[] oracleHomes = getListOfCompatibleHomesForPatch(po[i], refOH[j]);
                            if (oracleHomes.length > 0) {
                                try {
                                    ohp.add(po[i], oracleHomes);
                                    omsPatchMap.put(po[i].getPatchId(), refOH[j]); // constructing map of patch and OracleHome for future use.
                                    // A patch rejected on an earlier reference home was put on the
                                    // invalid list by getListOfCompatibleHomesForPatch; once a
                                    // later home accepts it, that entry is withdrawn.
                                    PatchingSummaryUtil.removeInvalidPatch(po[i].getPatchId());
                                } catch (Exception e) {
                                    buff.append(e.getMessage());
                                }
                            }
                        }
                    }
                }
                if (!buff.toString().equals(""))
                    throw new RuntimeException(buff.toString());
                OracleHomePatchMapUtil.ohp = ohp;
            } else {
                ohp = OracleHomePatchMapUtil.ohp;
            }

        } catch (Exception e) {
            e.printStackTrace();
            OLogger.printStackTrace(e);
            OLogger.println(e.getMessage());
            throw new Exception("OPatch was not able to get Patch-Oracle Home map.");
        }
        return ohp;
    }

    /**
     * Returns null for null input. The raw string is converted to a platform-dependent path first,
     * falling back to the original on failure, and only then are %KEY% markers substituted, so
     * substituted values are not converted.
     */
    protected static String resolveGlobalVariables(String oracleHomePath, String str) {
        if (null == str)
            return null;

        Map interviewVariables = OPatchOMSEnv.getInterviewVariables();

        // These two keys are written into the map returned by getInterviewVariables before
        // substitution, overriding any values already stored under those names.
        interviewVariables.put("ORACLE_HOME", oracleHomePath);
        interviewVariables.put("PATCH_LOCATION", OPatchOMSEnv.getPatchTopLocation());

        Iterator it = interviewVariables.keySet().iterator();
        String tmpStr = null;
        try {
            tmpStr = OMSSessionHelper.getPlatformDependentPath(str);
        } catch (Exception e) {
            tmpStr = str;
        }

        // replace every %KEY% occurrence with the value of the variable
        while (it.hasNext()) {
            String key = (String)it.next();
            String patternStr = "(.*)(%" + key + "%)(.*)";
            Pattern keyPattern = Pattern.compile(patternStr, Pattern.DOTALL);
            // The greedy first group makes each match land on the last occurrence, and the matcher
            // is rebuilt after every replacement until none is left: with ORACLE_HOME=/u01/oms,
            // "%ORACLE_HOME%/a:%ORACLE_HOME%/b" becomes "/u01/oms/a:/u01/oms/b" in two passes.
            for (Matcher m = keyPattern.matcher(tmpStr); m.find(); m = keyPattern.matcher(tmpStr)) {
                String preText = m.group(1);
                String postText = m.group(3);
                tmpStr = preText + interviewVariables.get(key) + postText;
            }
        }
        return tmpStr;
    }


    /**
     * Puts every given patch into one group for the home's platform feature set, whatever feature
     * set it matches; returns a one-element list, or an empty list when op is empty.
     */
    public static List<FeatureSetPatchMap> getPatchGroup(String oracleHomePath, OPatchPatch[] op) {
        List<OPatchPatch> patchList = Arrays.asList(op);
        List<FeatureSetPatchMap> fMap = new ArrayList<FeatureSetPatchMap>();
        List<FeatureSetEntity> fseList = ProductDriverWrapper.getPlatformPluginFeatureSets(oracleHomePath);

        Map<String, FeatureSetEntity> m = new HashMap<String, FeatureSetEntity>();
        for (FeatureSetEntity fse : fseList) {
            m.put(fse.getFeatureSetName(), fse);
        }

        boolean platformFlag = false;
        FeatureSetEntity platformFeatureSet = ProductDriverWrapper.getPlatformFeatureSet(oracleHomePath);

        FeatureSetPatchMap pMap = new FeatureSetPatchMap(platformFeatureSet);

        for (OPatchPatch opPatch : patchList) {
            OMSSessionHelper.getMatchedEntity(opPatch, m);
            platformFlag = true;
            pMap.addPatch(opPatch);
        }

        if (platformFlag)
            fMap.add(pMap);
        return fMap;
    }


    /**
     * Lists the active installed patches from whichever OPatch context OPatchOMSEnv currently
     * holds, not one opened for platformHome, and maps platformHome to them. The list comes from
     * Arrays.asList, so it is fixed-size.
     */
    public static Map<String, List<OPatchPatch>> getPatchesOHMap(String platformHome) throws Exception {
        Map<String, List<OPatchPatch>> m = new HashMap<String, List<OPatchPatch>>();
        try {
            String[] oracleHomes = {platformHome};
            for (int i = 0; i < oracleHomes.length; i++) {
                OPatchContext oc = OPatchOMSEnv.getOPatchContext();
                OPatchPatch[] po = oc.getInstalledActivePatches();
                List<OPatchPatch> pList = Arrays.asList(po);
                m.put(oracleHomes[i], pList);
            }
        } catch (Exception e) {
            throw e;
        }

        return m;
    }


    /**
     * Fills in the sub-patch's home, applicability and matching installed component for one home,
     * relying on the context and target already held in OPatchOMSEnv rather than opening them for
     * oracleHomePath.
     */
    public static void loadCompatibleHomeForSubPatch(String oracleHomePath, SubPatch sp, OMSInventorySession iSession) {
        if (sp == null)
            throw new RuntimeException("SubPatch representative object is <null>. Please provide valid sub-patch object.");
        try {
            String[] oracleHomes = {oracleHomePath};
            List<FeatureSetEntity> fseList = ProductDriverWrapper.getPlatformPluginFeatureSets(oracleHomePath);
            Map<String, FeatureSetEntity> m = new HashMap<String, FeatureSetEntity>();
            for (FeatureSetEntity fse : fseList) {
                m.put(fse.getFeatureSetName(), fse);
            }
            for (int i = 0; i < oracleHomes.length; i++) {
                try {
                    try {
                        //checking if the $ORACLE_HOME is a directory
                        File f = new File(oracleHomes[i]);
                        // A missing path or a plain file is skipped silently, leaving the
                        // sub-patch untouched.
                        if (f.exists()) {
                            if (f.exists() && !f.isDirectory()) {
                                continue;
                            }

                            // Console output is muted during the checks and turned back on in the
                            // finally block, even when a check throws.
                            OLogger.disableConsoleOutput(true);

                            OPatchContext oc = OPatchOMSEnv.getOPatchContext();
                            OPatchTarget ot = OPatchOMSEnv.getOPatchTarget();
                            OPatchPatch op = sp.getOPatchPatch();
                            if (op == null)
                                throw new RuntimeException("Please provide valid <OPatchPatch> object. The object obtained through sub-patch is <null>.");
                            oc.setPrereqPatchesToTest(new OPatchPatch[]{op}, true);

                            FeatureSetEntity fse = OMSSessionHelper.getMatchedEntity(op, m);
                            if (fse != null) {
                                // Status code 0 means the prerequisite check passed, and only then
                                // are the home and APPLICABLE status set; without a matched
                                // feature set the status stays as it was.
                                OPatchTarget.StatusCheck sc = ot.checkComponents();
                                if (sc.getStatusCode() == 0) {
                                    sp.setOHRep(new OHRep(oracleHomes[i], ""));
                                    sp.setApplicableStatus(Applicability.APPLICABLE);
                                }

                            }

                            OMSInstalledComponent[] installedComps = iSession.getAllComponents(oracleHomes[i]);
                            OPatchComponent[] patchComp = op.getComponentsAffected();

                            // Runs after the applicability check so a version mismatch overrides
                            // APPLICABLE. Components are matched by name, and the installed
                            // component is recorded whether or not its internal version agrees;
                            // with several matches the last one wins.
                            for (int j = 0; j < patchComp.length; j++) {
                                String name = patchComp[j].getName();
                                String version = patchComp[j].getVersion();
                                for (int k = 0; k < installedComps.length; k++) {
                                    String internalName = installedComps[k].getCompName();
                                    if (name.equals(internalName)) {
                                        String internalVersion = installedComps[k].getCompInternalVersion();
                                        if (!version.equals(internalVersion)) {
                                            sp.setApplicableStatus(Applicability.NOT_APPLICABLE);
                                            sp.setApplicableStatusAsStr("Plugin version mismatch");
                                        }
                                        sp.setComponent(installedComps[k]);

                                    }
                                }
                            }


                        }
                    } catch (Throwable t) {
                        // Any Throwable, errors included, is rethrown as a RuntimeException
                        // carrying the original message and stack trace; the outer catch wraps it
                        // once more the same way.
                        OLogger.printStackTrace(t);
                        RuntimeException re = new RuntimeException(t.getMessage());
                        re.setStackTrace(t.getStackTrace());
                        throw re;
                    }
                } finally {
                    try {
                        OLogger.enableConsoleOutput(true);
                    } catch (Exception e) {
                        //please ignore this.
                    }
                }
            }

        } catch (Exception e) {
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }

    }

    private static boolean isOpatchContextSet = false;

    /**
     * Returns the homes where the patch passes the OPatch prerequisite check, which is at most the
     * one given home, or an empty array.
     */
    public static String[] getListOfCompatibleHomesForPatch(OPatchPatch patch, String oracleHomePath) {
        if (patch == null)
            throw new RuntimeException("Please provide valid <OPatchPatch> object. The object given is <null>.");

        ArrayList passedHomes = new ArrayList();
        String[] emptyArray = new String[0];
        try {
            String[] oracleHomes = {oracleHomePath};
            ProductDriverWrapper.getAllPlatformAndPluginHomes(oracleHomePath);
            List<FeatureSetEntity> fseList = ProductDriverWrapper.getPlatformPluginFeatureSets(oracleHomePath);
            Map<String, FeatureSetEntity> m = new HashMap<String, FeatureSetEntity>();
            for (FeatureSetEntity fse : fseList) {
                m.put(fse.getFeatureSetName(), fse);
            }

            for (int i = 0; i < oracleHomes.length; i++) {
                OPatchContext oc = null;
                try {
                    OPatchTarget ot = null;

                    // The context and target are opened only on the first call after the flag is
                    // cleared; later calls for a different home still test against that earlier
                    // home's context.
                    if (!isOpatchContextSet) {
                        oc = OPatchOMSEnv.getOPatchContext(oracleHomes[i]);
                        OPatchOMSEnv.setOPatchContext(oc);
                        ot = new OPatchTarget(oc);
                        OPatchOMSEnv.setOPatchTarget(ot);
                        isOpatchContextSet = true;
                    }

                    oc = OPatchOMSEnv.getOPatchContext();
                    ot = OPatchOMSEnv.getOPatchTarget();

                    // The patch is registered for testing before the directory check, so it is set
                    // on the context even when the home is skipped.
                    oc.setPrereqPatchesToTest(new OPatchPatch[] {patch}, true);

                    //checking if the $ORACLE_HOME is a directory
                    File f = new File(oracleHomes[i]);
                    if ((!f.exists()) || (f.exists() && !f.isDirectory())) {
                        continue;
                    }
                    FeatureSetEntity fse = OMSSessionHelper.getMatchedEntity(patch, m);
                    if (fse != null) {
                        // zdt patches are only applicable to an extended OMS home
                        if (!oracleHomes[i].toLowerCase().contains("ext_oms_home")
                            && !oracleHomes[i].toLowerCase().contains("cloneextomshome_24100")) {
                            if (fse.getFeatureSetName().contains("top.zdt")) {
                                return emptyArray;
                            }
                        }
                        OPatchTarget.StatusCheck sc = ot.checkComponents();
                        if (sc.getStatusCode() == 0) { // 0 for No Error
                            passedHomes.add(oracleHomes[i]);
                        }
                    }
                } catch (Throwable t) {
                    RuntimeException re = new RuntimeException(t.getMessage());
                    re.setStackTrace(t.getStackTrace());
                    throw re;
                }
            }

            // Only when no home passed is a diagnostic built and the patch marked invalid.
            if (passedHomes.size() == 0) {
                Set<String> opComponents = new HashSet<String>();
                boolean incompatiblePatch = true;
                OPatchComponent[] opComps = patch.getRequiredComponents();
                for (int i = 0; i < opComps.length; i++) {
                    opComponents.add(opComps[i].getName());
                }

                StringBuffer requiredComponentsText = new StringBuffer();
                // The text covers the first N entries of the required-components array, where N
                // counts distinct names: components named x, x, y give N = 2, so only the first
                // two entries are listed.
                for (int i = 0; i < opComponents.size(); i++) {
                    requiredComponentsText.append(opComps[i].getName() + " with version " + opComps[i].getVersion());
                    if (i != opComponents.size() - 1) {
                        requiredComponentsText.append(",");
                    }
                }

                // A zero-downtime component outside an extended OMS home returns empty without
                // marking the patch invalid or warning.
                if (!oracleHomePath.toLowerCase().contains("ext_oms_home")
                    && !oracleHomePath.toLowerCase().contains("cloneextomshome_24100")) {
                    if (requiredComponentsText.toString().contains("top.zdt")) {
                        return emptyArray;
                    }
                }

                // The patch is marked invalid and warning OUI-68055 is logged with the patch ID,
                // required components and product; the empty result lets the caller skip it.
                PatchingSummaryUtil.putInvalidPatch(patch.getPatchId());
                OLogger.warn("OUI-68055",
                             new Object[] {patch.getPatchId(), requiredComponentsText.toString(), OPatchOMSEnv.getProd()},
                             incompatiblePatch);
            }

        } catch (Exception e) {
            // Every failure, including the RuntimeException built in the inner catch, is wrapped
            // again into a RuntimeException here.
            e.printStackTrace();
            System.out.println(e.getMessage());
            throw new RuntimeException(e);
        }
        String[] finalList = new String[passedHomes.size()];
        finalList = (String[])passedHomes.toArray(finalList);
        return finalList;
    }


    public static String getPatchAndDeploymentDetail() {
        String patchAndDeploymentDetailStr = patchAndDeploymentDetail.toString();
        // Drops everything from the last semicolon on: "a;b;" gives "a;b". Text with no semicolon
        // yields an empty string, because the end index falls back to 0.
        int last = patchAndDeploymentDetailStr.lastIndexOf(';');
        patchAndDeploymentDetailStr =
                patchAndDeploymentDetailStr.substring(0, last >= 0 ? last : 0);
        return patchAndDeploymentDetailStr;
    }

    /**
     * Returns the live static map, so changes made by the caller are seen by every method here.
     */
    public static Map<String, String> getOMSPatchMap() {
        return omsPatchMap;
    }


    public static List<String> getDataXmlList(String[] patchIds, String oracleHomePath,
                                                            boolean apply) throws Exception {

        List<String> dataXmlList = new ArrayList<String>();
        // This call runs as a rollback session, so as a side effect it records every listed patch
        // in omsPatchMap.
        HashMap<String, LinkedList<String>> m = getRollbackPatchOHMap(oracleHomePath, patchIds);

        // An empty map is treated as fatal rather than producing an empty list.
        if (m == null || m.size() == 0) {
            throw new RuntimeException("OracleHome-Patch Map object is <null> or empty. " + "OPatch was not able to get the map.");

        }

        if (m != null) {
            Set homes = m.keySet();
            Iterator<String> itr = homes.iterator();

            while (itr != null && itr.hasNext()) {
                String oh = itr.next();
                LinkedList patch = m.get(oh);
                ListIterator<String> li = patch.listIterator(0);

                while (li != null && li.hasNext()) {
                    String selectedPatch = li.next();
                    // The folder under patch storage is named by getCookedPatchID for that home
                    // and patch, not by the raw ID.
                    String cookedPatchID = OMSSessionHelper.getCookedPatchID(oh, selectedPatch);

                    StringBuffer dataXmlLoc = new StringBuffer(oh);
                    dataXmlLoc.append(File.separator);
                    dataXmlLoc.append(OPatchOMSEnv.getPatchStorageName());
                    dataXmlLoc.append(File.separator);
                    dataXmlLoc.append(cookedPatchID);
                    dataXmlLoc.append(File.separator);
                    dataXmlLoc.append(OPatchOMSEnv.getPatchBackupName());
                    dataXmlLoc.append(File.separator);
                    dataXmlLoc.append("etc");
                    dataXmlLoc.append(File.separator);
                    dataXmlLoc.append("config");
                    dataXmlLoc.append(File.separator);
                    // The apply flag and downtime mode pick the file name: apply=false in downtime
                    // mode gives <home>/<storage>/<cooked
                    // id>/<backup>/etc/config/artifact_downtime_rollback.xml.
                    if (apply) {
                        if (OPatchOMSEnv.isDowntimeMode()) {
                            dataXmlLoc.append("artifact_downtime_apply.xml");
                        } else {
                            dataXmlLoc.append("artifact_apply.xml");
                        }
                    } else {
                        if (OPatchOMSEnv.isDowntimeMode()) {
                            dataXmlLoc.append("artifact_downtime_rollback.xml");
                        } else {
                            dataXmlLoc.append("artifact_rollback.xml");
                        }

                    }
                    File dataXml = new File(dataXmlLoc.toString());
                    // Missing files are skipped, so a patch without an artifact file adds nothing
                    // and the returned list may be empty.
                    if (!dataXml.exists()) {
                        continue;
                    }

                    dataXmlList.add(dataXmlLoc.toString());
                }
            }
        }

        return dataXmlList;
    }

}
