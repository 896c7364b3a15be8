/*
 * Lists the patches installed in an OMS home and its ext home, grouped by component and system
 * patch, and flags an apply or rollback left unfinished in a resume property file. process calls
 * checkForIncompletePatching first, which sets the static patchId and operType;
 * printInstalledPatchForAllHomes then reads them to hide rows and print a failure banner. Both
 * fields are static and are assigned only when a resume file exists, so values from an earlier
 * call stay in place. Static helpers check required bug fixes, whether a patch is present, and
 * whether a clone home matches its original; fetchBugListFromOH fills fixedBugsOnOH before
 * bugFixAppliedOnOH reads it.
 */
package oracle.opatchauto.oms;

import com.oracle.cie.gdr.external.Component;
import com.oracle.cie.gdr.external.FeatureSet;
import com.oracle.cie.gdr.external.InventoryException;
import com.oracle.cie.gdr.external.InventoryFactory;
import com.oracle.cie.gdr.external.OracleHomeInventory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.opatch.opatchsdk.homecollection.InstalledPatch;
import oracle.opatch.opatchsdk.homecollection.InstalledPatchesInventory;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class LsPatchesSession extends OMSPatchingSession 
{
	/**
	 * Five columns: the first four are left-justified and padded to 50, 20, 20 and 20 characters,
	 * and the description is left unpadded.
	 */
	private static final String HEADER_AND_DATA_FORMAT = "%-50s%-20s%-20s%-20s%s";
	/**
	 * Maximum number of characters of a component name shown on one row; it stays below the
	 * 50-character first column, so a chunk never pushes the other columns out of line.
	 */
	private static int WIDTH = 40;
	private static final String FS = File.separator;
	/**
	 * An empty value means no resume file was found; for apply it holds a patch ID, and for
	 * rollback the raw patch_loc text.
	 */
	private static String patchId = "";
	private static String operType = "";
	/**
	 * Stays null until fetchBugListFromOH runs, and is replaced with a new list on every call.
	 */
	private static List<String> fixedBugsOnOH;

	/**
	 * @param name
	 * @param readOnly
	 */
	protected LsPatchesSession(String name, boolean readOnly) 
	{
		super(name, readOnly);
	}

	/**
	 * @param oracleHomePath
	 * @throws RuntimeException
	 * @throws Error
	 */
	protected void process(String oracleHomePath) throws RuntimeException, Error
	{
		StringBuffer buff = new StringBuffer("LsPatchesSession::process() invoke");
		OLogger.debug(buff);
		OLogger.println(" *** **** This would take a while to list the patches for the oraclehomes");
		// Must run before printing, because the printer reads patchId and operType to choose which
		// rows to skip and whether to print the failure banner.
		checkForIncompletePatching(oracleHomePath);
		printInstalledPatchForAllHomes(oracleHomePath,false);
	}
	


	/**
	 * @param oracleHomePath
	 */
	private void checkForIncompletePatching(String oracleHomePath){
		// The per-home resume file takes precedence, and the master resume file is used only when
		// the per-home file is absent.
		String resumeFileStr = StringConstants.getResumePropertyFile(oracleHomePath);
		if (!(new File(resumeFileStr).exists()))
			resumeFileStr = StringConstants.getMasterResumePropertyFile(oracleHomePath);
		if (new File(resumeFileStr).exists()) {
			operType = OMSUtil.getProperty("oper_type", resumeFileStr);
			patchId = OMSUtil.getProperty("patch_loc", resumeFileStr);
			if(OPatchOMSEnv.isWindows()){
				// Switches the location to backslash separators on Windows before any patch ID is
				// taken from it.
				patchId = patchId.replace("/", "\\");
			}
			if (operType.equals("apply")) {
				// Only an apply reduces the location to a patch ID, which is compared for equality
				// with system patch IDs; a rollback keeps the raw text and matches sub-patches by
				// containment.
				patchId = OMSUtil.getPatchIdFromLoc(patchId);
			}
		}
	}
	
	/**
	 * @param oracleHomePath
	 */
	private void printInstalledPatchForAllHomes(String oracleHomePath, boolean bugs)
	{
		// Get the type of components from inventory	
		OracleHomeInventory inv = null;
		Map<String, String> componentAndType = new HashMap<String,String>();
		try {
			// Types come from both homes the listing scans (the ext home's components too).
			for (String home : new String[] { oracleHomePath, StringConstants.getExtOMSHome(oracleHomePath) }) {
			// Both homes feed one map, so a component found in both homes takes the type from the
			// ext home; a feature set with a non-null type marks its components Plugin, and a null
			// type marks them Core. An InventoryException stops the loop and leaves the map partly
			// filled.
			inv = InventoryFactory.getOracleHomeInventory(new File(home));
			Collection<FeatureSet> featureSet = inv.getFeatureSets();
			Iterator<FeatureSet> fsItr = featureSet.iterator();
			while(fsItr.hasNext()){
				FeatureSet fSet = fsItr.next();
				String type = fSet.getType();
				List<Component> lsComps = fSet.getComponents();
				// Iterate throught the components and find the type
				for( Component comp : lsComps ){
					if ( type != null ){
						componentAndType.put(comp.getName(), "Plugin");
					}else{
						componentAndType.put(comp.getName(), "Core");
					}
				}				
			}
			}
		} catch (InventoryException e) {
			e.printStackTrace();
		}	

		String extOmsHome = StringConstants.getExtOMSHome(oracleHomePath);
		String[] oracleHomes = { oracleHomePath, extOmsHome };
		// Maps each component name to its system patch IDs, and each ID to the set of patches
		// recorded under it.
		Map<String, Map<String, Set<OPatchPatch>>> eSysPatchIdsMap = ESysPatchMetadataCommit.getESysPatchIDsMap(oracleHomes);
	
		// When no patches are found, a resource message is printed and the method returns before
		// printing the header.
		if (eSysPatchIdsMap.isEmpty() || oracleHomePath == null) {
			OLogger.printlnres("OUI-67095", new Object[] { OPatchOMSEnv.getProd() });
			return;
		}
		String headerFormat = String.format(HEADER_AND_DATA_FORMAT,"Component Name/Version","Component Type","System Patch","(Sub)-Patches","Patch Description");
		String style = String.format(HEADER_AND_DATA_FORMAT,"------------------------","-------------","-------------","--------------","------------------");
		OLogger.println(headerFormat);
		OLogger.println(style);
		Iterator<String> eSysPatchIdsIter = eSysPatchIdsMap.keySet().iterator();
		while (eSysPatchIdsIter.hasNext()) {
			String componentName = eSysPatchIdsIter.next();
			Map<String, Set<OPatchPatch>> patchList = eSysPatchIdsMap
					.get(componentName);
			String componentType = null;
			// The type is looked up by the text before the first "/", so "comp/1.0" is found as
			// "comp"; a name without "/" keeps a null type, which String.format prints as "null".
			if (componentName.contains("/")) {
				String comName = componentName.substring(0, componentName.indexOf("/"));
				componentType = componentAndType.get(comName);
			}
			// Names longer than WIDTH show their first WIDTH characters in the first row; the rest
			// is kept in subStrList and printed under that row. For an 85-character name, i is 84
			// / 40 = 2.
			int i = (componentName.length() - 1) / WIDTH;
			List<String> subStrList = new ArrayList<String>();
			// Splitting happens only above WIDTH characters, so a 40-character name prints whole.
			// For 85 characters the chunks are [40,80) and [80,85), each ending in a line
			// separator, and the row itself shows characters [0,40).
			if (componentName.length() > WIDTH) {
				for (int start = 1; start <= i; start++) {
					if (start == 1)
						subStrList.add(componentName.substring(WIDTH, Math.min(WIDTH * 2, componentName.length())) + System.lineSeparator());
					else
						subStrList.add(componentName.substring(WIDTH	* start, Math.min(WIDTH * (start + 1), componentName.length())) + System.lineSeparator());
				}
				componentName = componentName.substring(0, WIDTH);
			}
			Iterator<String> itr = patchList.keySet().iterator();
			while (itr.hasNext()) {
				// Reset for each system patch, so only the first patch with a non-empty system
				// patch ID shows that ID; later patches in the same set show an empty System Patch
				// column.
				boolean displayed = false;
				boolean skipPrint = false;
				String esysId = itr.next();
				Set<OPatchPatch> esysList = patchList.get(esysId);
				for (OPatchPatch patch : esysList) {
					if (!patch.getESysPatchID().isEmpty() && !displayed) {
						displayed = true;
						if (!operType.equals("")) {
							if (operType.equals("apply")) {
								// For an interrupted apply, skipPrint is not reset within this
								// loop, so once the matching system patch is reached, every later
								// row of that set is also hidden.
								if (patch.getESysPatchID().equals(patchId)) {
									skipPrint = true;
								}
							}
						}
						if (!skipPrint) {
							OLogger.println(String.format(HEADER_AND_DATA_FORMAT, componentName,componentType, patch.getESysPatchID(), patch.getPatchId(), patch.getPatchDescription()));
						}
					} else if (patch.getESysPatchID().isEmpty()) {
						if (!operType.equals("")) {
							if (operType.equals("rollback")) {
								// Evaluated again for each patch, so during a rollback only
								// sub-patches whose ID appears inside the recorded location text
								// are hidden.
								skipPrint = patchId.contains(patch.getPatchId());
							}
						}
						if (!skipPrint) {
							OLogger.println(String.format(HEADER_AND_DATA_FORMAT, componentName,componentType,"N/A", patch.getPatchId(), patch.getPatchDescription()));
						}

					} else {
						if (!operType.equals("")) {
							if (operType.equals("rollback")) {
								skipPrint = patchId.contains(patch.getPatchId());
							}
						}
						if (!skipPrint) {
							OLogger.println(String.format(HEADER_AND_DATA_FORMAT, componentName,componentType,"",patch.getPatchId(),patch.getPatchDescription()));
						}
					}
				
					// The continuation chunks are printed after the first row of a component only,
					// because the name is cleared below.
					if (!("".equals(componentName))) {
						if (subStrList.size() != 0) {
							for (String str : subStrList) {
								OLogger.print(str);
							}
						}
					}
					// Clearing the name and type makes later rows leave those columns blank, so
					// each component is named only once.
					componentName = ""; 
					componentType = "";
					subStrList.clear();
				}
			}
			// A blank line separates one component's block from the next.
			OLogger.print("\n");
		}
		// A non-empty patchId means a resume file recorded an unfinished operation, so the listing
		// ends with a failure banner that names it.
		if(!(patchId.equals(""))){
			OLogger.print("\n**************************************************\n");
			OLogger.print("The patch "+operType+" has failed "+patchId);
			OLogger.print("\n Run 'omspatcher status' to know more the details");
			OLogger.print("\n**************************************************\n");
		}
		OLogger.print("\n");	
		OLogger.println("NOTE: N/A indicates that the subpatch mentioned in the Subpatches column was applied as a one-off patch and not as part of any system patch.");
		OLogger.print("\n");
		OLogger.println(OPatchOMSEnv.getPatcher()+" has saved inventory details for the above component at below location.");
		OLogger.println("\""+oracleHomePath+"\"");
		OLogger.print("\n");
		String cmd = StringConstants.getOPatchLsInvCommand(oracleHomePath);
		OLogger.println("For more details on installed patch(es), Please do \""+cmd+" -details\"");
	}
	
	/**
	 * Collects the bug IDs fixed by every installed patch in the home. Any failure is logged with
	 * its stack trace and rethrown as a RuntimeException, leaving the list empty or partly filled.
	 */
	public static void fetchBugListFromOH(String oracleHomePath){	
		try{
			fixedBugsOnOH = new ArrayList<String>();
			InstalledPatchesInventory ohInv = new InstalledPatchesInventory(oracleHomePath);
			InstalledPatch[] patches = ohInv.getInstalledPatches();
			for (InstalledPatch patch : patches) {
				InstalledPatch.FixedBug[] bugs = patch.getFixedBugs();
				for (InstalledPatch.FixedBug bug : bugs) {
					fixedBugsOnOH.add(bug.getBugId());
				}
			}
		} catch (Throwable t) {
			OLogger.printStackTrace(t);
			throw new RuntimeException("OMSPatcher not able to get installed patch details from inventory.");
		}
	}
	
	public static void bugFixAppliedOnOH(String oracleHomePath){
		OLogger.disableConsoleOutput();
		OLogger.println("Checking if required JDBC patch(es) are available in oracle home.");
		OLogger.enableConsoleOutput(true);
		fetchBugListFromOH(oracleHomePath);

		// Each key is a required bug ID, except keys starting with "MLRBUGS", which need both
		// MLRBUG1 and MLRBUG2. Each missing entry adds a numbered line holding its map value, for
		// example "1.<text>\n2.<text>\n" when two are missing.
		Iterator itr = StringConstants.bugsMap.keySet().iterator();
		String bugId = "";
		int index=1;
		StringBuilder errBuilder = new StringBuilder();
		while (itr.hasNext()) {
			bugId = itr.next().toString();
			if(bugId.startsWith("MLRBUGS")){
				if(fixedBugsOnOH.contains(StringConstants.MLRBUG1) && fixedBugsOnOH.contains(StringConstants.MLRBUG2))
					continue;
				else{
					errBuilder.append(index++ + "." + StringConstants.bugsMap.get(bugId) + "\n");
					continue;
				}
			}else{
				if(!fixedBugsOnOH.contains(bugId)){
					errBuilder.append(index++ + "." + StringConstants.bugsMap.get(bugId) + "\n");
				}
			}
		}
		
		// Missing patches lead only to a warning, and the method returns normally either way.
		if(errBuilder.length() != 0){
			errBuilder.insert(0, "Apply the 12.2.1.4.0 version of the following JDBC Patch(es) "
					+ "on OMS Home before proceeding with patching.\n");
			OLogger.warn(errBuilder.toString());
		}else{
			OLogger.disableConsoleOutput();
			OLogger.println("Required JDBC patch(es)"
					+ "are available in oracle home.");
			OLogger.enableConsoleOutput(true);
		}
	}
	
	public static boolean isPatchApplied(String oracleHomePath,String patchNum){
		OPatchAutoLogger.println("Checking if patch "+patchNum +" is available...");
		try {
			// Creating the context and target also stores them in OPatchOMSEnv, so this check
			// changes shared state even when the patch is absent; a failure is rethrown as a
			// RuntimeException.
			OPatchContext context = OPatchContext.getInstance(oracleHomePath, OPatchOMSEnv.getGlobalInvPtrLoc());
			OPatchTarget target = new OPatchTarget(context);
			OPatchOMSEnv.setOPatchContext(context);
			OPatchOMSEnv.setOPatchTarget(target);
		} catch (Throwable t) {
			OLogger.printStackTrace(t);
			throw new RuntimeException(OPatchOMSEnv.getPatcher() + " was not able to instantiate OPatchContext Object");
		}
		Map<String,String> componentAndType =new HashMap<String,String>();
		String[] oracleHomes = { oracleHomePath };
		// Only the given home is scanned here, unlike the listing, which also scans the ext home.
		Map<String, Map<String, Set<OPatchPatch>>> eSysPatchIdsMap = ESysPatchMetadataCommit.getESysPatchIDsMap(oracleHomes);
	
		if (eSysPatchIdsMap.isEmpty() || oracleHomePath == null) {
			OLogger.printlnres("OUI-67095", new Object[] { OPatchOMSEnv.getProd() });
			return false;
		}
		Iterator<String> eSysPatchIdsIter = eSysPatchIdsMap.keySet().iterator();
		while (eSysPatchIdsIter.hasNext()) {
			String componentName = eSysPatchIdsIter.next();
			Map<String, Set<OPatchPatch>> patchList = eSysPatchIdsMap.get(componentName);
			Iterator<String> itr = patchList.keySet().iterator();
			while (itr.hasNext()) {
				String esysId = itr.next();
				Set<OPatchPatch> esysList = patchList.get(esysId);
				for (OPatchPatch patch : esysList) {
					// Compares sub-patch IDs without regard to case and returns at the first match
					// in any component or system patch.
					if (patch.getPatchId().toString().equalsIgnoreCase(patchNum)){
						OPatchAutoLogger.println("The patch " + patchNum +" exist in the current Oracle Home.");
						return true;
					}
				}
			}
		}
		OPatchAutoLogger.println("The patch " + patchNum +" does not exist in the current Oracle Home.");
		return false;
	}
	
	//check's the feasibility of oh and ch
	public static boolean checkPatchLevel(String cloneHomeLoc, String orgHomeLoc){
		try {
				// Compares the names of the entries under inventory/patches in each home; a home
				// without that directory gives null.
				String orgHomeList[] = getFilesList(orgHomeLoc);
				String cloneHomeList[] = getFilesList(cloneHomeLoc);
				if (orgHomeList != null)
					Arrays.sort(orgHomeList);
				if (cloneHomeList != null)
					Arrays.sort(cloneHomeList);
				// Listings are sorted before comparing, and two null listings count as equal.
				if(!Arrays.equals(orgHomeList, cloneHomeList)){
					OLogger.println("CHECK PATCH LEVEL : The clone home is not at the same level as the actual home. Creating new clonehome");
					return false;
				}
				
				//checking the component level too
				Map<String,String> cloneComponentAndType = getComponentAndType(cloneHomeLoc);
				Map<String,String> orgComponentAndType = getComponentAndType(orgHomeLoc);
				// Only the number of components is compared, so two homes with different component
				// names but equal counts still pass.
				if(orgComponentAndType.size()!=cloneComponentAndType.size()){
					OLogger.println("CHECK COMPONENT LEVEL :  The clone home is not at the same level as the actual home. Creating new clonehome");
					return false;
				}	
		} catch (Throwable t) {
			OLogger.printStackTrace(t);
			throw new RuntimeException("OMSPatcher was not able to instantiate OPatchContext Object");
		}	
		return true;
	}
	
	public static String[] getFilesList(String oraclehome){
		File folder =  new File(oraclehome+FS+"inventory"+FS+"patches");
		// File.list returns null when the path is not a readable directory.
		return folder.list();
		
	}
	
	public static Map<String,String> getComponentAndType(String oracleHome){
		OracleHomeInventory inv = null;
		StringBuilder builder = new StringBuilder();
		Map<String, String> componentAndType = new HashMap<String,String>();
		try {
			// Uses the same Core/Plugin rule as the listing, but for a single home. On an
			// InventoryException the message goes to standard output and the components collected
			// so far are returned, possibly none.
			inv = InventoryFactory.getOracleHomeInventory(new File(oracleHome));
			Collection<FeatureSet> featureSet = inv.getFeatureSets();
			Iterator<FeatureSet> fsItr = featureSet.iterator();
			while(fsItr.hasNext()){
				FeatureSet fSet = fsItr.next();
				String type = fSet.getType();
				List<Component> lsComps = fSet.getComponents();
				// Iterate throught the components and find the type
				for( Component comp : lsComps ){
					if ( type != null ){
						componentAndType.put(comp.getName(), "Plugin");
					}else{
						componentAndType.put(comp.getName(),"Core");
					}
				}				
			}
		}catch (InventoryException e) {
			System.out.println("The exception happened while running getComponentAndType "+e.getMessage());
		}	
		return componentAndType;
}
	@Override
	public boolean helpPresent()
	{
		// This command always reports that help is available.
		return true;
	}
	
	@Override
	public void displayHelp()
	{
		StringBuffer helpM = new StringBuffer("\n");
		String helpFile="";
		// The help file is chosen by the patcher name, and the resource is looked up relative to
		// this class's package.
		if(OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher")){
			helpFile = "opatchauto_agent_lspatches_help.txt";
		}else{
			helpFile = "opatchauto_lspatches_help.txt";
		}
        // If the resource is missing, getResourceAsStream returns null, the reader construction
        // fails, and the catch block prints the OUI-67108 message with the file name instead.
        try (InputStream is = getClass().getResourceAsStream(helpFile);
             BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            String thisLine;
            while ((thisLine = br.readLine()) != null) {
            	helpM.append(thisLine);
            	helpM.append("\n");
            }
            OLogger.println(helpM.toString());
        } catch(Exception e){
            String msg = OLogger.getString("OUI-67108", new Object[] {helpFile});  
            OLogger.println(msg); 
        }
	}
}
