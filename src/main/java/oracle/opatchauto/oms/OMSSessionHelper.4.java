package oracle.opatchauto.oms;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.FileHandler;
import java.util.logging.Level;

import model.BaseClass;
import model.SystemInstance;
import model.db_crs.DB;
import model.fafmw.WLServer;
import model.oms.OMS;
import model.oms.OMSHome;
import model.oms.OMSSystem;
import model.oms.PluginHome;
import model.patchmodel.PatchPackage;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchException;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.system.automation.AutomationHelper;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.opatchomslogger.LsInventoryFileFormatter;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.patchsdk.OPatchPatchFactory;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.OPatchEngineeredSystemVariant;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.OPatchSingletonVariant;
import oracle.opatchauto.oms.patchsdk.patchrepresentation.PatchVariant;
import oracle.opatchauto.oms.syspatchrep.SubPatch;
import oracle.opatchauto.oms.syspatchrep.SystemPatch;
import oracle.sysman.oii.oiii.OiiiVersion;

public class OMSSessionHelper
{      
	/**
	 * Orders patches for apply or rollback. Null, empty or single-element input is returned as is.
	 * Throws RuntimeException on a circular relationship.
	 */
	public static OPatchPatch [] sortOnRelationships(OPatchPatch [] patches,
            boolean forApply)
	{
		boolean isOverlay = false;
		StringBuffer buff = new StringBuffer("OPatchSessionHelper::sortOnRelationships()");
		ArrayList pList = new ArrayList();
		if (patches == null || patches.length == 0 || patches.length == 1)
		{
			buff.append(" patches is null or 0 or 1, so no sorting.");
			OLogger.debug(buff);
			return patches;
		}

		buff.append(" Given list - ");
		for (int pIter = 0; pIter < patches.length; pIter++)
		{
			pList.add(patches[pIter]);
			buff.append("  ").append(patches[pIter].getPatchId());
		}
		OLogger.debug(buff);
        // Arrange it in the decreasing order of dependencies...
        int moveTo = -1;
        // Rearranges the list so every patch comes after the patches it overlays or needs as a
        // prerequisite.
        for (int i=0; i<pList.size();) 
        {
        	moveTo = -1;
        	for (int j=0; j<pList.size(); j++)
        	{
        		OPatchPatch p = (OPatchPatch)pList.get(i);
        		OPatchPatch q = (OPatchPatch)pList.get(j);
        		if (!p.equals(q))
        		{
        			// p depends on q when p overlays q or lists q as a prerequisite; the pair is
        			// then ordered so that q comes before p.
        			if (isOverlay(p,q) || isPrereqOn(p,q))
        			{
        				isOverlay = true;
        				// moveTo keeps the result for the last related q in the scan. A q at an
        				// earlier index needs no move, since p already follows it.
        				if (i > j)
        				{
        					moveTo = -1;
        				}
        				else
        				{
        					moveTo = j;
        				}
        				// A pair related in both directions cannot be ordered, so sorting stops
        				// with an exception instead of looping forever.
        				if (isOverlay(q,p) || isPrereqOn(q,p))
        				{
        					buff = new StringBuffer("Circular overlay/prereq between patch ");
        					buff.append(p.getPatchId());
        					buff.append(" and patch ");
        					buff.append(q.getPatchId());
        					RuntimeException re = new RuntimeException(buff.toString());
        					throw(re);
        				}
        			}
        		}
        	}
        	if (moveTo != -1) 
        	{
        		// Because moveTo is always greater than i, removing p first shifts q down one
        		// slot, so inserting at moveTo lands p just after q. Example: [A, B] with A
        		// overlaying B gives i=0, moveTo=1; removing A leaves [B], and adding at 1 yields
        		// [B, A].
        		OPatchPatch p = (OPatchPatch)pList.remove(i);
        		pList.add(moveTo, p);
        	}
        	else 
        	{
        		// When p was moved, the element now at index i has not been checked yet, so i
        		// stays put until a pass makes no move.
        		i++; // increment only if you didnt move ith element..
        	}
        }
        // If no pair was related, the caller's own array is returned unchanged rather than a copy.
        if (isOverlay)
        {
            OPatchPatch [] sortList = new OPatchPatch[pList.size()];
            buff = new StringBuffer("Final sorted list is : ");
            if (forApply)
            {
                int k=0;
                for(k=0; k < pList.size(); k++)
                {
                    sortList[k] = (OPatchPatch)pList.get(k);
                    buff.append(" ").append(sortList[k].getPatchId());
                }
            }
            else
            {
                // For rollback the apply order is reversed, so overlays and dependents are removed
                // before the patches they sit on.
                int k=0;
                int j=(pList.size()-1);
                for (; j>=0; j--)
                {
                    sortList[k] = (OPatchPatch)pList.get(j);
                    buff.append(" ").append(sortList[k].getPatchId());
                    k++;
                }
            }
            OLogger.debug(buff);
            return sortList;
        }
        return patches;
	}

	/**
	 * Returns true when secondPatch's ID appears in firstPatch's overlay ID list. The list must
	 * not be null, since its length is read directly.
	 */
	public static boolean isOverlay(OPatchPatch firstPatch, OPatchPatch secondPatch)
	{
		// isOverlay -  return true if the first patch is overlay on Second patch.
		String [] overlayIDs = firstPatch.getOverLayPatchIDs();
		String patchId = secondPatch.getPatchId();

		for (int i = 0; i < overlayIDs.length; i++)
		{
		    if (patchId.equals(overlayIDs[i])) {
		    		return true;
		    }
		}
		return false;
	}

	/**
	 * Returns true when secondPatch's ID appears in firstPatch's prerequisite list. That list must
	 * not be null either.
	 */
	public static boolean isPrereqOn(OPatchPatch firstPatch, OPatchPatch secondPatch)
	{
		// isPrereqOn - returns true if the second patch is listed as a prereq of the first patch
		String [] prereqPatchIDs = firstPatch.getPrereqPatchIDs();
		String patchId = secondPatch.getPatchId();
		for (int i = 0; i < prereqPatchIDs.length; i++)
		{
		    if (patchId.equals(prereqPatchIDs[i])) {
		    		return true;
		    }
		}
		return false;
	}	

	/**
	 * Refuses to start while a resume file from an earlier session remains, unless a .skipResume
	 * marker sits in the Oracle home.
	 */
	public static void checkPreviousSessionRemnants(String oracleHomePath) 
				    throws Exception
	{
		String errorMsg;
		String resumeFile = StringConstants.getResumePropertyFile(oracleHomePath);
		String skipResume = oracleHomePath + File.separator +
							".skipResume";
		if (new File(resumeFile).exists() && !new File(skipResume).exists())
		{
			errorMsg = OLogger.getString("OUI-68061", null);
			throw(new Exception(errorMsg));
		}

		// The master resume file is only consulted when the home's own resume file is absent.
		// Otherwise the check below repeats the one above and passes.
		if (!(new File(resumeFile).exists()))
		{
			resumeFile = StringConstants.getMasterResumePropertyFile(oracleHomePath);
		}
		if (new File(resumeFile).exists() && !new File(skipResume).exists())
		{
			errorMsg = OLogger.getString("OUI-68075", null);
			throw(new Exception(errorMsg));
		}
	}

	public static String getMultiOMSScriptStageDir(String coreHome)
	{
		Properties p = OPatchOMSEnv.getOPatchProperties();
		String stageDir = p.getProperty("OMSPatcher.OMS_SCRIPTS_DIR");
		File f;
		String canonicalStageDir = "";
		StringBuffer buff = new StringBuffer("");
		buff = new StringBuffer(OPatchOMSEnv.getOMSSessionDirectory(coreHome));
		
		// Windows, an unset property and an empty property all fall back to the session directory
		// without any checks.
		if (OPatchOMSEnv.isWindows() || stageDir == null || stageDir.equals(""))
		{
			return(buff.toString()); // On windows always this one;
		}
		
		f = new File(stageDir);
		try
		{
			// The configured directory is canonicalized first, so error messages and the return
			// value show the resolved path.
			f = f.getCanonicalFile();
			canonicalStageDir = f.getCanonicalPath();
		}
		catch (IOException e)
		{
			OLogger.printStackTrace(e);
			RuntimeException re = 
				new RuntimeException(e.getMessage());
			// The original stack trace is carried over so the wrapping RuntimeException still
			// points at the failing I/O call.
			re.setStackTrace(e.getStackTrace());
			throw(re);			
		}

		// The directory must exist, be a directory and be writable; each failure has its own
		// message key.
		if (!f.exists())
		{
			String errorMsg = OLogger.getString("OUI-68052",
										new Object[]{canonicalStageDir});
			throw(new RuntimeException(errorMsg));
		}
		if (!f.isDirectory())
		{
			String errorMsg = OLogger.getString("OUI-68053",
										new Object[]{canonicalStageDir});
			throw(new RuntimeException(errorMsg));
		}
		if (!f.canWrite())
		{
			String errorMsg = OLogger.getString("OUI-68054",
										new Object[]{canonicalStageDir});
			throw(new RuntimeException(errorMsg));
		}
		return canonicalStageDir;
	}

	/**
	 * The method constructs the array of SubPatch objects from the given array of 
	 * patch locations. Every patch constitutes a one off subpatch.
	 * 
	 * @param patchLocations String array containing one off patch locations
	 * @param serialCount starting value of the serial count given to the sub patches
	 * @return SubPatch array containing the sub patch objects.
	 */
	public static SubPatch [] getOneOffPatches(String [] patchLocations, int serialCount)
	{
		SubPatch sp = null;
		OPatchPatch op = null;
		List<SubPatch> subPatchList = new ArrayList<>();
		try
		{
			if (patchLocations == null)
			{
				throw(new RuntimeException("The input patchLocations array is <null>. " +
									   "Please check the input values."));
			}
			
			if (patchLocations.length == 0)
			{
				return (new SubPatch[0]);
			}
			else
			{
				for (int i=0; i < patchLocations.length; i++) {
					// Locations that are not singleton patches are skipped silently, so the result
					// can be shorter than the input.
					PatchVariant pv = OPatchPatchFactory.getPatchInstance(patchLocations[i]);
					if (pv!=null && pv instanceof OPatchSingletonVariant){
						op = new OPatchPatch(patchLocations[i]);
						sp = new SubPatch(op);
						// Pre-increment, so numbering continues after the given value. Example:
						// serialCount 3 with two singletons gives serial counts 4 and 5.
						sp.setSerialCount(++serialCount);
						subPatchList.add(sp);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Every failure, including the null-input check above, leaves this method as a
			// RuntimeException carrying the original message and stack.
			OLogger.printStackTrace(e);
			RuntimeException re =  
				new RuntimeException(e.getMessage());
			re.setStackTrace(e.getStackTrace());
			throw (re);
		}
		SubPatch[] subPatchArr = new SubPatch[subPatchList.size()];
		subPatchList.toArray(subPatchArr);
		return subPatchArr;		
	}

	/**
	 * The method constructs the array of SystemPatch objects from the given array of 
	 * patch locations. The singleton patches of each engineered system patch are its sub patches.
	 * 
	 * @param patchLocations String array containing patch locations
	 * @return SystemPatch array containing the system patch objects.
	 */
	public static SystemPatch[] getSystemPatches(String[] patchLocations) {
		
		List<SystemPatch> sysPatchList = new ArrayList<>();
		try {
			if (patchLocations == null){
				throw(new RuntimeException("The input patchLocations array is <null>. " +
									   "Please check the input values."));
			}
			
			if (patchLocations.length == 0){
				return (new SystemPatch[0]);
			} else {
				// Serial counts run on across all system patches, starting at 1. Example: two
				// system patches with 2 and 3 singletons get 1–2 and 3–5.
				int serialCount = 0;
				for (int i=0; i < patchLocations.length; i++) {
					PatchVariant pv = OPatchPatchFactory.getPatchInstance(patchLocations[i]);
					
					// Locations that are not engineered-system patches are skipped.
					if (pv!=null && pv instanceof OPatchEngineeredSystemVariant){
						PatchPackage pp = ESysPatchSDKHandler.getPatchInstance(patchLocations[i]);
						String sysPatchID = ESysPatchSDKHandler.getESysPatchIDFromPatchLocation(patchLocations[i]);
						List<String> subPatchLocs = ESysPatchSDKHandler.getSingletonPatchLocations(pp);
						List<SubPatch> spList = new ArrayList<SubPatch>();
						for(String subPatchLoc : subPatchLocs){
							OPatchPatch patch = new OPatchPatch(subPatchLoc);
							SubPatch sp = new SubPatch(patch);
							sp.setSerialCount(++serialCount);
							spList.add(sp);
						}
						SystemPatch sysPatch = new SystemPatch(sysPatchID, patchLocations[i], spList);
						sysPatchList.add(sysPatch);
					}
				}
			}
		} catch (Exception e) {
			OLogger.printStackTrace(e);
			RuntimeException re =  
				new RuntimeException(e.getMessage());
			re.setStackTrace(e.getStackTrace());
			throw (re);
		}
		
		SystemPatch[] sysPatchArr = new SystemPatch[sysPatchList.size()];
		sysPatchList.toArray(sysPatchArr);
		return sysPatchArr;
	}	
		
	/**
	 * Reads apply_automation.xml or rollback_automation.xml, looking under automation/ and then
	 * etc/config/ in the patch. If there is no location, no file, or the file cannot be opened,
	 * the bundled default is read instead.
	 */
	protected static Automation loadAutomation(String patchLocation, boolean apply)
	{
		AutomationHelper  helper = null;
		  InputStream automationStream = null;
		  String automationFileName = "apply_automation.xml";
		  if (!apply)
		    automationFileName = "rollback_automation.xml";
		  try
		  {
		    helper = AutomationHelper.getInstance();
		  }
		  catch (Exception e)
		  {
		    OLogger.printStackTrace(e);
		    throw new RuntimeException(e);
		  }
	    if(patchLocation==null || patchLocation.equals("")){
	    }else{
	      String automationFileLocation = patchLocation +
	                            File.separator + "automation" + File.separator +
	                            automationFileName;
	      File automationFile = new File(automationFileLocation);
	      if (!automationFile.exists())
	      {
	        automationFileLocation = patchLocation +
	                File.separator + "etc" + File.separator + "config" +
	                File.separator + automationFileName;
	        automationFile = new File(automationFileLocation);
	      }
	      if (automationFile.exists())
	      {
	        try
	        {
	          automationStream = new FileInputStream(automationFile);
	        }
	        catch (Exception e)
	        {
	          // An open failure is not reported; the null stream sends the lookup to the bundled
	          // default.
	          automationStream = null;
	        }
	      }
	    }
	    if (null == automationStream)
	    {
            // fall back to the bundled default automation
            try {
		          automationStream =
                                OMSSessionHelper.class.getClass().getResourceAsStream("/oracle/opatchauto/oms/default_oms_automation.xml");
            } catch(Exception e) {
                OPatchAutoLogger.println(e.getMessage());
            }
	    }
	    
	    try
	    {
	    	// Any read or parse failure, including a null stream when the default resource is
	    	// missing, ends as a RuntimeException.
	    	Automation automation = helper.readAutomation(automationStream, true);
	      return automation;
	    }
	    catch (Exception e)
	    {
	      OLogger.printStackTrace(e);
	      throw new RuntimeException(e);
	    }
	}

	/**
	 * Looks the patch up among the active patches installed in the given home. OPatchException is
	 * rethrown as RuntimeException with its stack kept.
	 */
	public static String getCookedPatchID(String oracleHomePath, String patchID)
	{
		String cookedPatchID = "";
		OPatchContext oc;
		OPatchPatch op;
		try
		{
			oc =  OPatchOMSEnv.getOPatchContext(oracleHomePath);
			op = oc.getInstalledActivePatch(patchID);
			cookedPatchID = op.getCookedPatchID();
		}
		catch (OPatchException e)
		{
			OLogger.debug(new StringBuffer("Could not get the patch " +
										   "rollback area"));
			RuntimeException re = 
				new RuntimeException(e.getMessage());
			re.setStackTrace(e.getStackTrace());
			throw (re);
		}
		return(cookedPatchID);		
	}

    public static boolean isOUICompatible()
    {
        OiiiVersion reqVer;
        OiiiVersion curVer;
        boolean compat = false;
        StringBuffer buff = new StringBuffer("OUIVersion::isOUICompatible()\n");

        try
        {
            reqVer = new OiiiVersion("13.1");
            curVer = getCurrentOUIVersion();

            buff = new StringBuffer(" reqVer = ");
            buff.append(reqVer.getVerString());
            OLogger.debug(buff);
            if(curVer != null)
            {
                buff = new StringBuffer(" curVer = ");
                buff.append(curVer.getVerString());
                OLogger.debug(buff);
                boolean curLaterThan = curVer.laterThan(reqVer);
                boolean curEqual     = curVer.equals(reqVer);
                // Compatible means the installed OUI version is 13.1 or later.
                compat = curVer.laterThan(reqVer) || curVer.equals(reqVer);
                buff =  new StringBuffer(" Current Ver later than required? :");
                buff.append(curLaterThan);
                OLogger.debug(buff);

                buff =  new StringBuffer(" Current Ver equals required? :");
                buff.append(curEqual);
                OLogger.debug(buff);
            }
            
        }
        catch(Throwable e){ }
        return compat;
    }

    private static OiiiVersion getCurrentOUIVersion()
    {
        OiiiVersion ver = null;
        
        try
        {
            // The installer version comes from the INSTALLER_VERSION key of the OUIVersion bundle;
            // null means it could not be read.
            ResourceBundle oResBundle = ResourceBundle.getBundle("OUIVersion");
            ver = new OiiiVersion(oResBundle.getString("INSTALLER_VERSION"));
            return ver;
        }
        catch(Throwable t)
        {
            t.printStackTrace();
            return null;
        }
    }
    
    public static void printGCDomainConfigurationGraph(SystemInstance instance) {
    	// Empty paths with logOnly false print to the console, so the paths are never used.
    	printGCDomainConfigurationGraph("", "", instance, false);
    }
    
    /**
     * Prints which OMS instances are primary or standby, the repository descriptor and the
     * platform and plugin homes. Throws if the configuration is null or empty, or if the local
     * host matches no OMS.
     */
    public static void printGCDomainConfigurationGraph(String oracleHomePath, String cookedPatchDir, SystemInstance instance, boolean logOnly) {
    	if(null == instance) {
    		throw new RuntimeException("System configuration is returned as <null>. OMSPatcher was not able to get OMS configuration.");
    	}
    	
    	List<BaseClass> entities = instance.getEntities();
    	if(entities == null || entities.size() == 0) {
    		throw new RuntimeException("OMSPatcher was not able to find any entities from System configuration and hence, not able to get OMS configuration details.");
    	}
    	
    	boolean runOnPrimary  = true;
    	DB primaryRepos = null, standByRepos = null;
    	WLServer localServer = null;
    	List<WLServer> remotePrimaryServerList = new ArrayList<WLServer>();
    	List<WLServer> standByServerList = new ArrayList<WLServer>();
    	OMSSystem omsSystem = null;
    	for(BaseClass object : entities) {
			if((Object) object instanceof OMSSystem) {
				omsSystem = (OMSSystem) (Object) object;
				break;
			}
		}
    	
    	// The repository is taken from the first primary OMS, so at least one primary OMS is
    	// expected.
    	primaryRepos = omsSystem.getPrimaryOMSs().get(0).getDB();
    	
    	//determine and group local and remote WLS servers
    	for(OMS oms : omsSystem.getPrimaryOMSs()) {
    		WLServer server = oms.getEMConsole().getWLServer();
    		
    		if(isLocalHost(server.getListenAddress())) {
            	localServer = server;
            }  else {
            	remotePrimaryServerList.add(server);
            }
    	}

    	if(null != omsSystem.getStandByOMSs() && omsSystem.getStandByOMSs().size() > 0) {
    		standByRepos = omsSystem.getStandByOMSs().get(0).getDB();
	    	for(OMS oms : omsSystem.getStandByOMSs()) {
	    		WLServer server = oms.getEMConsole().getWLServer();
	    		
	    		// A local standby match replaces any local primary match and marks the run as
	    		// being on the standby site.
	    		if(isLocalHost(server.getListenAddress())) {
	            	localServer = server;
	            	runOnPrimary = false;
	            }  else {
	            	standByServerList.add(server);
	            }
	    	}
    	}

    	if(null != localServer && !localServer.equals("")) {
    		StringBuffer buff = new StringBuffer("");
    		buff.append("--------------------------------------------------------------------------------------------------------------------------------------------\n\n");
            if(remotePrimaryServerList.size() == 0 && standByServerList.size() == 0) {
            	buff.append("Enterprise Manager with single primary OMS instance only, not a Multi-OMS environment, and no HA configuration;\n");
            } else if(remotePrimaryServerList.size() == 0 && standByServerList.size() > 0) {
            	buff.append("Enterprise Manager with single primary OMS instance only, not a Multi-OMS environment, and has HA configuration;\n");
            } else if(remotePrimaryServerList.size() > 0 && standByServerList.size() == 0) {
            	int remoteSize = remotePrimaryServerList.size();
            	// The local primary is not in the remote list, so it is added back. Example: two
            	// remote primaries while running on a primary gives 3.
            	if(runOnPrimary) {
            		remoteSize = remoteSize + 1;
            	}
            	buff.append("Enterprise Manager is configured with " + remoteSize + " primary OMS instance(s), it is a Multi-OMS environment, and no HA configuration;\n");
            } else {
            	int remoteSize = remotePrimaryServerList.size();
            	if(runOnPrimary) {
            		remoteSize = remoteSize + 1;
            	}
            	buff.append("Enterprise Manager is configured with " + remoteSize + " primary OMS instance(s), it is a Multi-OMS environment, and has HA configuration;\n");
            }
            
            buff.append("Primary OMS instance(s):\n");            
            if(runOnPrimary) {
            	buff.append("\n" + localServer.getListenAddress());
            }
            for (WLServer remoteServer : remotePrimaryServerList) {
            	buff.append("\n" + remoteServer.getListenAddress());
            }     
            
            if(!runOnPrimary || standByServerList.size() > 0) {
            	buff.append("\n\nStandby OMS instance(s):\n");
            	if(!runOnPrimary) {
            		buff.append("\n" + localServer.getListenAddress());
                } 
            	for (WLServer remoteServer : standByServerList) {
                	buff.append("\n" + remoteServer.getListenAddress());
                }
            }
     
            buff.append("\n\nOMS repository connect descriptor:\n" + primaryRepos.getConnectionString() + "\n");
                                   
            // only the first primary OMS home is described
            for(OMS oms : omsSystem.getPrimaryOMSs()) {
            	OMSHome omsHome = oms.getOMSHome();
            	List<PluginHome> pluginOHList = omsHome.getHomePlugins();
                buff.append("\n\nEnterprise Manager Platform featureset:\n");
                buff.append(omsHome.getHomeName() + " : " + omsHome.getPath());
                if(pluginOHList.size() > 0) {
                	buff.append("\nPlugin featuresets:\n");
	                for(PluginHome pluginOH : pluginOHList) {
	                	buff.append(pluginOH.getName());
	                	buff.append(" : ");
	                	buff.append(pluginOH.getPath());	
	                	buff.append("\n");
	                }
                }
                break;
            }
            
            buff.append("\n--------------------------------------------------------------------------------------------------------------------------------------------\n");
            if(logOnly) {
            	// The graph goes to its own timestamped log file instead of the console.
            	printOnNewLogFile(oracleHomePath, cookedPatchDir, "gcdomain_configuration_", buff.toString());
            } else {
            	OLogger.println(buff.toString());
            }
            
            return;
            
    	} else{
    		throw new RuntimeException("OMSPatcher finds that local server address does not match any of primary (or) standby OMS servers. Please run OMSPatcher from one of the OMS instances.");
    	}
    		        
    }
    
    /**
     * Attaches a file handler only for this content, then turns it off and removes it so later log
     * output does not reach the file. Failures are printed and not rethrown.
     */
    private static void printOnNewLogFile(String oracleHomePath, String cookedPatchDir, String keyword, String content) {
    	try {
    		FileHandler newFh = null;
    		String newLogFileName = OPatchOMSACL.invokeOLogger(new OMSSessionHelper(), "getOutputFileNameForOMS", 
        			new Object []{oracleHomePath, cookedPatchDir, keyword, OLogger.getFormatTimeStamp()}).toString();
			newFh = new FileHandler(newLogFileName);
			newFh.setFormatter(new LsInventoryFileFormatter());
			newFh.setLevel(Level.INFO);
			OPatchOMSACL.invokeOLogger(new OMSSessionHelper(), "addHandler", new Object[]{newFh});
			OLogger.printlnOnLog(content);
			// The log file level is reset to INFO after writing; it runs before the handler is
			// turned off and removed.
			OPatchOMSACL.invokeOLogger(new OMSSessionHelper(), "setLogFileLevel", new Object[]{Level.INFO.intValue()});
			newFh.setLevel(Level.OFF);
			OPatchOMSACL.invokeOLogger(new OMSSessionHelper(), "rmHandler", new Object[]{newFh});
			newFh.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }   
   	
}
