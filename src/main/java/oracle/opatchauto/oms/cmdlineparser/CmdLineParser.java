/*
 * Turns a patching command line into settings held in the static OPatchOMSEnv state and picks the
 * OMSPatchingSession to run. parse reads the session word from args[0] first, then registers every
 * option with OPatchCmdLineParser and copies each option it finds into OPatchOMSEnv. It checks
 * patch-id forms and paths, removes key=value property pairs from the leftover arguments with
 * processOPatchProperties, and checks the remaining positional arguments for that session. When a
 * check fails, it records a syntax or argument error in OPatchOMSEnv and returns null, so callers
 * must read those error flags to tell a failure from a session that has no object.
 */
package oracle.opatchauto.oms.cmdlineparser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.opatchauto.oms.OMSPatchingSession;
import oracle.opatchauto.oms.OMSSPBPrerequisiteUtil;
import oracle.opatchauto.oms.OPatchOMSACL;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.OPatchOMSProperty;
import oracle.opatchauto.oms.OUIReplacer;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.cmdlineparser.OPatchCmdLineParser.Option;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * 
 * OMS command line parser.
 * 
 */

public class CmdLineParser {	
	/* Always returns an empty path. */
	public static String getOracleHomePath(final String[] args){
		return "";
	}
	
	
	/**
	 * Returns null in two kinds of case: after recording an error in OPatchOMSEnv, and without any
	 * error when no positional argument remains or when checkApplicable has neither a patch
	 * location nor an id. Options are applied in the order written, so a later block overwrites
	 * state that an earlier block set.
	 */
	public static OMSPatchingSession parse(final String args[]) throws RuntimeException {
		// Builds one debug line that quotes every argument and writes a null element as (null);
		// for {"apply","-oh"} it logs OMSPatchingSession::parse() on "apply","-oh", with a
		// trailing comma.
		StringBuffer dbuff = new StringBuffer("OMSPatchingSession::parse() on ");
		if(args != null){
			for(int i = 0; i < args.length; i++){
				if(args[i] != null){
					dbuff.append("\"").append(args[i]).append("\",");
				}else{
					dbuff.append("(null),");
				}
			}
			dbuff.append("\n");
		}
		OLogger.debug(dbuff);

		boolean fromOpatchAutoScript = false;

		// Setting this to false for error-free run.
		OPatchOMSEnv.setSyntaxError(false, "");

		/********** Parse the args **********/
		OPatchCmdLineParser parser = new OPatchCmdLineParser();
		// Each Option handle is read back later with getOptionValue, and the code treats a
		// non-null value as meaning the option was given.
		Option cmdType = parser.addStringOption("cmdType");		
		Option help = parser.addBooleanOption("help");
		Option helpShort = parser.addBooleanOption("h");
		Option oracleHome = parser.addStringOption("oh");

		Option jreLoc = parser.addStringOption("jre");

		Option jdkLoc = parser.addStringOption("jdk");

		Option dbUser = parser.addStringOption("dbUser");

		Option verbose = parser.addBooleanOption("verbose");
		Option silent = parser.addBooleanOption("silent");
		Option update_silent = parser.addBooleanOption("update_silent");

		Option skipstartoms = parser.addBooleanOption("skipstartoms");
		Option skipdowntime = parser.addBooleanOption("skipdowntime");
		Option skipautopatch_addoms = parser.addBooleanOption("skipautopatch_addoms");
		Option skipdbversion = parser.addBooleanOption("skipdbversion");
		Option skipjdbcpatchprereq = parser.addBooleanOption("skipjdbcpatchprereq");
		
		Option invPtrLoc = parser.addStringOption("invptrloc");
		
		Option patchid = parser.addStringOption("id");
		Option subpatchid = parser.addStringOption("subpatchid");
		Option patchloc = parser.addStringOption("ph");
		Option cfgFile = parser.addStringOption("configFile");
		Option analyze = parser.addBooleanOption("analyze");
		Option isAuto = parser.addBooleanOption("auto");

		Option propertyFile = parser.addStringOption("property_file");
		Option opatchAutoScript = parser.addBooleanOption("opatchautoscript");
		Option standby = parser.addBooleanOption("standby");
		Option skipPatchIDs = parser.addStringOption("skip_patch_ids");
		Option systemPatchID = parser.addStringOption("systemid");
		
		/* add for bitonly */
		Option bit_only = parser.addBooleanOption("bitonly");
		parser.addBooleanOption("rubitonlyinstall");
		Option bit_only_allow = parser.addBooleanOption("bitonlyallow");
		parser.addBooleanOption("agent");
		
		/*Add for phbasefile  and custCertPath*/
		Option phBaseFile = parser.addStringOption("phbasefile");
		Option custCertPath = parser.addStringOption("custCertPath");
		
		Option patchOHMap = parser.addBooleanOption("patch_oh_map");
		
		Option systemPatchReln = parser.addBooleanOption("system_patch_reln");
		
		parser.addStringOption("addomsstatus");
		
		/* Spb patch*/
		Option spbPatch = parser.addBooleanOption("spb_patch");
		Option jdkUpgrade = parser.addStringOption("jdk_update");
		Option debugFlag = parser.addStringOption("debug");
		String ohJavaPropertyOption = "OMSPatcher.ORACLE_HOME";
		Properties sysProps = System.getProperties();
		sysProps.getProperty(ohJavaPropertyOption);
		Option validateMsService = parser.addBooleanOption("validatemsservice");
		
		// The session word is taken from the first raw argument before any option parsing, so it
		// must come first on the command line.
		final String arg = args[0];
		dbuff = new StringBuffer("Argument is \"");
		dbuff.append(arg).append("\"");
		OLogger.debug(dbuff);
		
		// -help or -h as the first argument sets the session type "help" and skips the
		// supported-session check.
		if(arg.equals("-help")|| arg.equals("-h")){
			OPatchOMSEnv.setSessionType("help");	
		}
		else{			
			OPatchOMSEnv.setSessionType(arg);			
			boolean isSessionMatch = false;
			// The match is case-insensitive against StringConstants.SUPPORTED_SESSIONS, so "Apply"
			// passes this check.
			for(int i=0; i<StringConstants.SUPPORTED_SESSIONS.length; i++){
				if(arg.equalsIgnoreCase(StringConstants.SUPPORTED_SESSIONS[i])){
					isSessionMatch = true;
				}
			}
			
			// An unknown session word fails here, before the options are parsed, and the message
			// names the lower-cased patcher command.
			if(!isSessionMatch){
				final StringBuffer eMsg = new StringBuffer("Wrong session type. Please check '");
				eMsg.append(OPatchOMSEnv.getPatcher().toLowerCase());
				eMsg.append(" -help' for supported commands.");
				OPatchOMSEnv.setSyntaxError(true, eMsg.toString());

				return null;
			}
		}

		try {
			// If any option is malformed, no option values are applied: the whole parse fails with
			// a syntax error that carries the parser's message.
			parser.parse(args);
		} catch (OPatchCmdLineParser.OptionException e) {
			final StringBuffer errMsg =  new StringBuffer("Unrecognized Command or Option");
			errMsg.append(": failed to parse arguments \"");
			errMsg.append(e.getMessage());
			errMsg.append("\"");
			OPatchOMSEnv.setSyntaxError(true, errMsg.toString());
			return null;
		}
		
		// When the OMSPatcher.DEBUG system property equals "true" (any case), the -verbose and
		// -auto log-level changes below are skipped, and the logger keeps the levels it already
		// has.
		final String debugStr = sysProps.getProperty("OMSPatcher.DEBUG");

		if (parser.getOptionValue(cmdType) != null){
			final String type = (String) parser.getOptionValue(cmdType);
			OPatchOMSEnv.setExecCommandType(type);
		}
		
		if (parser.getOptionValue(opatchAutoScript) != null){
			fromOpatchAutoScript = true;
			OPatchOMSEnv.setFromOPatchAutoScript(fromOpatchAutoScript);
		}
		if (parser.getOptionValue(standby) != null){
			OPatchOMSEnv.setStandBy(true);
		}		
		if (parser.getOptionValue(patchOHMap) != null){
			OPatchOMSEnv.setPatchOHMap(true);
		}
		if (parser.getOptionValue(systemPatchReln) != null){
			OPatchOMSEnv.setSystemPatchReln(true);
		}
		if (parser.getOptionValue(help) != null){
			OPatchOMSEnv.setHelp(true);
		}
		if (parser.getOptionValue(helpShort) != null){
			OPatchOMSEnv.setHelp(true);
		}
		
		if (debugStr == null || debugStr.compareToIgnoreCase("true") != 0) {
			if (parser.getOptionValue(verbose) != null){
				OPatchOMSEnv.setVerbose(true);
				try {
					// The logger levels are changed through OPatchOMSACL; an
					// IllegalAccessException is rethrown as a RuntimeException that keeps only the
					// message.
					OPatchOMSACL.invokeOLogger(new CmdLineParser(),
							"setLogLevel", new Object[] { OLogger.FINE });
					OPatchOMSACL.invokeOLogger(new CmdLineParser(),
							"setLogFileLevel", new Object[] { OLogger.FINE });
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e.getMessage());
				}
			}
		}
		
		// -verbose is handled first, so when both options are given FINE stays in force and -auto
		// only sets auto mode; -auto alone lowers logging to CONFIG.
		if (parser.getOptionValue(isAuto) != null){

			// Check if verbose option set
			if ((debugStr == null || debugStr.compareToIgnoreCase("true") != 0) && !OPatchOMSEnv.isVerbose()) {
				try {
					OPatchOMSACL.invokeOLogger(new CmdLineParser(),
							"setLogLevel", new Object[] { OLogger.CONFIG });
					OPatchOMSACL.invokeOLogger(new CmdLineParser(),
							"setLogFileLevel", new Object[] { OLogger.CONFIG });
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e.getMessage());
				}
			}
			OPatchOMSEnv.setAutoMode();
		}//isAuto
		
		// -custCertPath only switches on the three WebLogic SSL system properties; this method
		// does not store the path value.
		if (parser.getOptionValue(custCertPath) != null){
			System.setProperty("weblogic.security.SSL.enableJSSE", "true");
			System.setProperty("weblogic.SSL.JSSEEnabled", "true");
			System.setProperty("weblogic.security.SSL.ignoreHostnameVerification", "false");
		}
		if (parser.getOptionValue(phBaseFile) != null){
			final String filePath = (String)parser.getOptionValue(phBaseFile);
			// An empty -phbasefile value is rejected before any file lookup.
			if(filePath == null || filePath.equals("")){
				OPatchOMSEnv.setArgumentError(true, "The input value for 'phBaseFile' option is <null> or empty. Please validate input and try again.");
				return null;
			}
			File f = new File(filePath);
			File fCanonical = null;
			if(f == null){
				OPatchOMSEnv.setArgumentError(true, "The 'phbaseFile' option value translated to file object as <null>. Please validate input and try again.");
				return null;
			}
			// When the canonical file is a directory, or canonicalization throws, the error is
			// recorded but parsing goes on; only a regular path sets the reference flag that the
			// apply/deploy branch later checks against a positional patch location.
			try {
				fCanonical = f.getCanonicalFile();
				if(fCanonical != null && fCanonical.isDirectory()){
					OPatchOMSEnv.setArgumentError(true, "The 'phBaseFile' option value is <null> or is a directory. Please validate input and try again.");
				}else{
					OPatchOMSEnv.setPhBaseFileReference(true);
					OPatchOMSEnv.setPhBaseFile(fCanonical.getCanonicalPath());
				}
			} catch (IOException e) {
				e.printStackTrace();
				OPatchOMSEnv.setArgumentError(true, "Not able to interpret canonical file object for 'phBaseFile' option file path. Please validate input and try again.");
			}
		}
		// -silent and -update_silent both set the same silent flag.
		if (parser.getOptionValue(silent) != null){
			OPatchOMSEnv.setSilent(true);
		}
		if (parser.getOptionValue(update_silent) != null){
			OPatchOMSEnv.setSilent(true);
		}

		if (parser.getOptionValue(analyze) != null){
			OPatchOMSEnv.setReport(true);
		}

		if (parser.getOptionValue(skipstartoms) != null){
			OPatchOMSEnv.setSkipStartOms(true);
		}

		if (parser.getOptionValue(skipdowntime) != null){
			OPatchOMSEnv.setSkipDowntime(true);
		}

		if (parser.getOptionValue(skipdbversion) != null){
			OPatchOMSEnv.setSkipDbVersion(true);
		}
		
		if (parser.getOptionValue(validateMsService) != null){
			OPatchOMSEnv.setValidateMsService(true);
		}
		
		if (parser.getOptionValue(debugFlag) != null){
			OPatchOMSEnv.setDebugFlag(true);
		}

		if (parser.getOptionValue(skipjdbcpatchprereq) != null){
			OPatchOMSEnv.setSkipJDBCPatchPrereq(true);
		}

		if (parser.getOptionValue(skipautopatch_addoms) != null){
			OPatchOMSEnv.setSkipAutoPatchAddOMS(true);
		}

		// -oh sets the middleware home as given and the OMS home derived from it by
		// StringConstants.getOMSHome; without -oh, only the ORACLE_HOME environment variable is
		// recorded, under a separate setter.
		if (parser.getOptionValue(oracleHome) != null){
			final String home = (String)parser.getOptionValue(oracleHome);
			OPatchOMSEnv.setMWOracleHome(home);
			OPatchOMSEnv.setCmdOracleHome(StringConstants.getOMSHome(home));
		}else{
			// Try to get oracle home from the environment. 
			final String oh = OUIReplacer.getEnv("ORACLE_HOME");
			if(oh != null){
				OPatchOMSEnv.setEnvOracleHome(oh);
			}
		}

		if (parser.getOptionValue(dbUser) != null){
			OPatchOMSEnv.setDbUser((String)parser.getOptionValue(dbUser));
		}
		
		if (parser.getOptionValue(spbPatch) != null){
			OPatchOMSEnv.setSpbPatch(true);
		}

		if (parser.getOptionValue(cfgFile) != null){
			OPatchOMSEnv.setConfigFile((String)parser.getOptionValue(cfgFile));
		}
		// The property-file path is stored before the user properties are read, and the user
		// properties are merged with the bundled ones; processOPatchProperties later adds
		// command-line key=value pairs to this merged set. Any exception becomes an argument error
		// carrying its message.
		if (parser.getOptionValue(propertyFile) != null){
			try {
				OPatchOMSEnv.setPropertyFile((String)parser.getOptionValue(propertyFile));
				OPatchOMSProperty dummy = new OPatchOMSProperty(); 
				final 
				Properties userProp = OPatchOMSProperty.getUserProperty();
				final Properties bundledProp = dummy.getBundledProperty();
				final Properties mergedProp = OPatchOMSProperty.mergeProperties(userProp, bundledProp);
				OPatchOMSEnv.setOPatchProperties(mergedProp);
			} catch (final Exception e) {
				OPatchOMSEnv.setArgumentError(true, e.getMessage());					
				return null;
			}
		}
		
		if (parser.getOptionValue(jreLoc) != null){
			OPatchOMSEnv.setJreLoc((String)parser.getOptionValue(jreLoc));
		}
		// The -jdk_update location goes into a static field of OMSSPBPrerequisiteUtil, and the
		// upgrade flag is set as well.
		if (parser.getOptionValue(jdkUpgrade) != null){
			OMSSPBPrerequisiteUtil.jdkUpgradeLoc = (String)parser.getOptionValue(jdkUpgrade);
			OPatchOMSEnv.setJdkUpgrade(true);
		}
		// An explicit -jdk location is accepted only when OPatchOMSEnv finds a jar command there;
		// otherwise the localized OUI-67118 message is recorded with the location.
		if (parser.getOptionValue(jdkLoc) != null){
			final String loc = (String)parser.getOptionValue(jdkLoc);
			if(!OPatchOMSEnv.isJarCommandAvailable(loc)){
				final String msg = OLogger.getString("OUI-67118", new Object[]{loc});
				OPatchOMSEnv.setArgumentError(true, msg);					
				return null;
			}
			
			OPatchOMSEnv.setJdkLoc(loc);
		}else{
			// Default to the JDK under the Oracle Home.
			final StringBuffer tmpB = new StringBuffer(OPatchOMSEnv.getOracleHome());
			tmpB.append(File.separator);
			tmpB.append("jdk");
			OPatchOMSEnv.setJdkLoc(tmpB.toString());
		}

		if (parser.getOptionValue(invPtrLoc) != null){
			OPatchOMSEnv.setInvPtrLoc((String)parser.getOptionValue(invPtrLoc));
			OPatchOMSEnv.setInvPtrLocSpecified();
		}
		
		if (parser.getOptionValue(systemPatchID) != null){
			// The pattern accepts digits, optionally followed by "/" and letter groups joined by
			// "_": "12345" and "12345/abc_def" match, "12345/" and "abc" do not.
			final Pattern pattern = Pattern.compile("[0-9]+(/[a-zA-Z]+(_[a-zA-Z]+)*)?");
			final String s = (String)parser.getOptionValue(systemPatchID);
			
			StringTokenizer tk = new StringTokenizer(s, " ,");			
			int patchCount =  tk.countTokens();

			// Spaces and commas both separate tokens, so "111,222" counts as two and is rejected
			// because only one system patch is allowed.
			if(patchCount != 1){
				OPatchOMSEnv.setArgumentError(true, "Multiple System patches are not allowed to rollback in single rollback session. Please provide single System Patch.");
				return null;
			}
			
			final Matcher matcher = pattern.matcher(s);
			// A value that starts with "-" is not matched against the pattern, here and in the
			// other patch-id checks.
			if ((!s.startsWith("-"))
					&& (!matcher.matches())) {
				OPatchOMSEnv.setArgumentError(true, "The pattern of the specified patch(es) are not allowed. Please enter valid patch(es).");
				return null;
			}			
			
			// The system patch id also becomes the single user-supplied patch id; -id and
			// -subpatchid below run later and can replace that list.
			OPatchOMSEnv.setESysPatchID(s);
			
			String pIDs[] = new String[1];
			pIDs[0] = s;
			OPatchOMSEnv.setUserSuppliedPatchIDs(pIDs);
		}
		
		if(parser.getOptionValue(skipPatchIDs) != null){
			final Pattern pattern = Pattern.compile("[0-9]+(/[a-zA-Z]+(_[a-zA-Z]+)*)?");
			final String s = (String)parser.getOptionValue(skipPatchIDs);
			
			StringTokenizer tk = new StringTokenizer(s, " ,");			
			int patchCount =  tk.countTokens();
			
			// A blank or separator-only value such as ", " gives zero tokens, and then no skip ids
			// are set.
			if(patchCount >= 1){
				if(patchCount == 1){
					// With one token, the whole raw string is matched, separators included.
					final Matcher matcher = pattern.matcher(s);
					if ((!s.startsWith("-"))
							&& (!matcher.matches())) {
						OPatchOMSEnv.setArgumentError(true, "The pattern of the specified patch(es) are not allowed. Please enter valid patch(es).");
						return null;
					}
					
					String pIDs[] = new String[1];
					pIDs[0] = s;
					OPatchOMSEnv.setSkipPatchIDs(pIDs);
				}else{
					patchCount =  tk.countTokens();
					ArrayList patchIds = new ArrayList();						
					String pID;
					// Every token must pass the pattern, and repeated ids are dropped in
					// first-seen order: "111,222,111" becomes {"111","222"}.
					for(int i = 0; tk.hasMoreTokens(); i++) {
						pID = tk.nextToken();
						final Matcher matcher = pattern.matcher(pID);
						if ((!pID.startsWith("-"))
								&& (!matcher.matches())) {
							OPatchOMSEnv.setArgumentError(true, "The pattern of the specified Patch(es) are not allowed. Please enter valid patch(es).");
							return null;
						}
						if(!patchIds.contains(pID)){
							patchIds.add(pID);
						}
					}
				
					String pIDs[] = new String[patchIds.size()];
					patchIds.toArray(pIDs);
					
					OPatchOMSEnv.setSkipPatchIDs(pIDs);
				}	
			}
		}

		// -id follows the skip-id rules, but a single id also becomes the rollback patch id, while
		// a list only sets the user-supplied ids; with zero tokens the raw value is stored as the
		// rollback id.
		if (parser.getOptionValue(patchid) != null){
			final Pattern pattern = Pattern.compile("[0-9]+(/[a-zA-Z]+(_[a-zA-Z]+)*)?");
			final String s = (String)parser.getOptionValue(patchid);
			
			StringTokenizer tk = new StringTokenizer(s, " ,");			
			int patchCount =  tk.countTokens();
			
			if(patchCount >= 1){
				if(patchCount == 1){
					final Matcher matcher = pattern.matcher(s);
					if ((!s.startsWith("-"))
							&& (!matcher.matches())) {
						OPatchOMSEnv.setArgumentError(true, "The pattern of the specified patch(es) are not allowed. Please enter valid patch(es).");
						return null;
					}
					OPatchOMSEnv.setRollbackPatchid(s);
					String pIDs[] = new String[1];
					pIDs[0] = s;	
					OPatchOMSEnv.setUserSuppliedPatchIDs(pIDs);
				}else{
					patchCount =  tk.countTokens();
					ArrayList patchIds = new ArrayList();						
					String pID;
					for(int i = 0; tk.hasMoreTokens(); i++) {
						pID = tk.nextToken();
						final Matcher matcher = pattern.matcher(pID);
						if ((!pID.startsWith("-"))
								&& (!matcher.matches())) {
							OPatchOMSEnv.setArgumentError(true, "The pattern of the specified Patch(es) are not allowed. Please enter valid patch(es).");
							return null;
						}
						if(!patchIds.contains(pID)){
							patchIds.add(pID);
						}
					}
				
					String pIDs[] = new String[patchIds.size()];
					patchIds.toArray(pIDs);
					
					OPatchOMSEnv.setUserSuppliedPatchIDs(pIDs);
				}	
			}else{
				OPatchOMSEnv.setRollbackPatchid(s);
			}
		}
		
		// -subpatchid is handled after -id and -systemid and allows only one token, so its value
		// replaces the rollback id and user-supplied list that they set.
		if(parser.getOptionValue(subpatchid) != null){
			final Pattern pattern = Pattern.compile("[0-9]+(/[a-zA-Z]+(_[a-zA-Z]+)*)?");
			final String s = (String)parser.getOptionValue(subpatchid);
			
			StringTokenizer tk = new StringTokenizer(s, " ,");			
			int patchCount =  tk.countTokens();
			
			if(patchCount >= 1){
				if(patchCount != 1){
					OPatchOMSEnv.setArgumentError(true, "The pattern of the specified patch(es) are not allowed. Multiple patch(es) are not allowed with this option.");
					return null;
				}
				final Matcher matcher = pattern.matcher(s);
				if ((!s.startsWith("-"))
						&& (!matcher.matches())) {
					OPatchOMSEnv.setArgumentError(true, "The pattern of the specified patch(es) are not allowed. Please enter valid patch(es).");
					return null;
				}				
				OPatchOMSEnv.setRollbackPatchid(s);				
				String pIDs[] = new String[1];
				pIDs[0] = s;	
				OPatchOMSEnv.setUserSuppliedPatchIDs(pIDs);
			}else{
				OPatchOMSEnv.setRollbackPatchid(s);
			}
		}

		// The -ph location must exist; its canonical path is stored, or its absolute path when
		// canonicalization throws.
		if (parser.getOptionValue(patchloc) != null){
			try{
				final File tmpF = new File((String)parser.getOptionValue(patchloc));
				if(!tmpF.exists()){
					OPatchOMSEnv.setArgumentError(true, "Patch Location not valid");
					return null;
				}
				
				OPatchOMSEnv.setPatchloc(tmpF.getCanonicalPath());
			}catch(IOException e){
				// Get absolute path if canonical file path is unknown.
				final File tmpF = new File((String)parser.getOptionValue(patchloc));
				OPatchOMSEnv.setPatchloc(tmpF.getAbsolutePath());
			}
		}
							
		// Either -bitonly or -bitonlyallow sets bit-only mode and turns NZDT mode off.
		if(parser.getOptionValue(bit_only)!=null || parser.getOptionValue(bit_only_allow)!=null)
		{
			OPatchOMSEnv.setBitOnly(true);
			OPatchOMSEnv.setNZDTMode(false);
		}

		// A non-empty MW_HOME environment variable wins; otherwise the OMSPatcher.MW_HOME system
		// property is stored, even when it is null.
		String mwHome = OUIReplacer.getEnv("MW_HOME");
		if(mwHome != null &&  !mwHome.equals("")){
			
			OPatchOMSEnv.setMiddlewareHome(mwHome);
		}else{
			
			mwHome = sysProps.getProperty("OMSPatcher.MW_HOME");		
			OPatchOMSEnv.setMiddlewareHome(mwHome);
		}
		
		// Positional arguments left by the option parser; when there are none, the method returns
		// null without recording an error.
		String[] otherArgs = parser.getRemainingArgs();
		if (otherArgs.length == 0) {
			return null;
		}

		// Property pairs are taken out here, so a command made only of key=value arguments also
		// ends with null.
		otherArgs = CmdLineParser.processOPatchProperties(otherArgs);
		if (otherArgs.length == 0) {
			return null;
		}

		final int i = 0;		

		// Check correct argument input
		final String arg2 = otherArgs[i];

		// The session type is reset from the first remaining positional argument, which replaces
		// the value taken from args[0].
		OPatchOMSEnv.setSessionType(arg2);
		
		// Validate the option given by user
		if(!parser.validateTheOptions())
		{
			final StringBuffer eMsg = new StringBuffer("Invalid combination of options specified.\n");
			
			OPatchOMSEnv.setSyntaxError(true, eMsg.toString());
			
			return null;
		}
		
		final String sType = OPatchOMSEnv.getSessionType();
		boolean isHelp = OPatchOMSEnv.isHelp();
		/*Lspatches*/
		if (sType.equals("lspatches") && !isHelp)
		{
			if (null != parser.getOptionValue(invPtrLoc)) {
				final String invPtrLocPath = (String)parser.getOptionValue(invPtrLoc);
				final String centralInvLoc = OPatchOMSEnv.getCentralInvLoc(invPtrLocPath);
				boolean badInvPtrFlag = false;
				if (centralInvLoc.equals("n/a")) {
					badInvPtrFlag = true;
				}
				if (badInvPtrFlag) {
					OPatchOMSEnv.setArgumentError(true, "Oracle Home's central inventory pointer Location \"" + invPtrLocPath + "\" is not valid.");

					return null;
				}
			}
		}
		/* Other sessions, or help */
		else if (!(sType.equals("apply") || sType.equals("deploy") ) || isHelp){
				if (OPatchOMSEnv.getSessionType().equals("rollback") && !isHelp){
					if (otherArgs.length > 1){
						if (!otherArgs[1].equals("deploy")){
							OPatchOMSEnv.setSyntaxError(true, "Unrecognized Option for Rollback");

							return null;
						}
						else{
							OPatchOMSEnv.setRestoreSession(true);
						}
					}
					else{

						// A rollback with one positional argument needs -subpatchid, -systemid or
						// -id, tried in that order; each candidate is stored as the patch
						// location, even when it is null.
						String s = (String)parser.getOptionValue(subpatchid);
						OPatchOMSEnv.setPatchloc(s);
						if (s == null) {
							s = (String)parser.getOptionValue(systemPatchID);
							OPatchOMSEnv.setPatchloc(s);
							if(s == null) {
								s = (String)parser.getOptionValue(patchid);
								OPatchOMSEnv.setPatchloc(s);
								if (s == null){
									OPatchOMSEnv.setSyntaxError(true, "Please provide valid Patch ID for rollback using 'id' option.");
									return null;
								}
							}
						}else{
							StringTokenizer tk = new StringTokenizer(s, " ,");			
							int patchCount =  tk.countTokens();
							// For a single sub-patch token, the rollback patch id set earlier must
							// be non-empty, and an exception in this check becomes an argument
							// error.
							if(patchCount == 1)
							{
								try{
									final String oh = OPatchOMSEnv.getOracleHome();	
									final String rbPatchID = OPatchOMSEnv.getRollbackPatchid();
									if(rbPatchID == null || rbPatchID.equals("")){
										OPatchOMSEnv.setSyntaxError(true, "Please provide valid Patch ID for rollback using 'id' option.");
										return null;
									}
										
									}catch(Exception e){
										OPatchOMSEnv.setArgumentError(true, "Patch not present in the Oracle Home, Rollback cannot proceed");
										return null;
									}
								}
							}				
					}
				}
			} 
		/* Apply/Deploy */
		else {
			final String se = OPatchOMSEnv.getOracleHome();

			// Apply/deploy with no location argument uses the current directory, canonical if
			// possible and absolute otherwise.
			if (otherArgs.length == 1) {
				/* Patching process may proceed without patch location, in this case
				 * the patch location is the current directory.
				 */
				try {
					final File tmpF = new File(".");
					final String tmpStr = tmpF.getCanonicalPath();
					OPatchOMSEnv.setPatchloc(tmpStr);
				}catch(IOException e){
					// Get absolute path if canonical file path is unknown.
					final File tmpF = new File(".");
					final String tmpStr = tmpF.getAbsolutePath();
					OPatchOMSEnv.setPatchloc(tmpStr);
				}
			}
			else if (otherArgs.length == 2) {
				// A second positional argument is the patch location. It must exist and cannot be
				// combined with -phbasefile; when canonicalization throws, the argument is stored
				// as given.
				final File tmpF = new File(otherArgs[1]);

				if(!tmpF.exists()){
					OPatchOMSEnv.setArgumentError(true, OPatchOMSEnv.getPatcher() +  " finds that patch location is not valid.");

					return null;
				}
				if(OPatchOMSEnv.isPhBaseFileReference()){
					OPatchOMSEnv.setArgumentError(true, "OMSPatcher finds that 'phBaseFile' option is given along with patch location. 'phBaseFile' option and patch location as input are mutually exclusive. Please provide only one input.");
					return null;
				}
				try{
					tmpF.getCanonicalPath();
					OPatchOMSEnv.setPatchloc(tmpF.getCanonicalPath());

				}catch(IOException e){
					/* Use the path as given if canonical file path is unknown */
					OPatchOMSEnv.setPatchloc(otherArgs[1]);
				}
			}
			else {
				// Three or more positional arguments are rejected for apply and deploy.
				OPatchOMSEnv.setSyntaxError(true, "Unrecognized Option for " + sType);
				return null;
			}
		}

		/* Have the session object returned  */
		if(sType.equalsIgnoreCase("apply")){
			return OMSPatchingSession.OMS_APPLY;
		}else if(sType.equalsIgnoreCase("deploy")){
			return OMSPatchingSession.OMS_DEPLOY;
		}else if(sType.equalsIgnoreCase("update")){
			return OMSPatchingSession.OMS_UPDATE;
		}else if(sType.equalsIgnoreCase("rollback")){
			return OMSPatchingSession.OMS_ROLLBACK;
		}else if(sType.equalsIgnoreCase("resume")){
			return OMSPatchingSession.OMS_RESUME;
		}else if(sType.equalsIgnoreCase("checkApplicable")){
			final String patchLoc = OPatchOMSEnv.getPatchloc();
			final String s = (String)parser.getOptionValue(patchid);
			
			// checkApplicable becomes an apply prerequisite check when a patch location was set,
			// or a rollback prerequisite check when -id was given. With neither, it records
			// omsapplyprereq but returns null.
			if(patchLoc != null && !patchLoc.equals("")){
				OPatchOMSEnv.setSessionType("omsapplyprereq");
				return OMSPatchingSession.OMS_APPLY_PREREQ;
			}
			else if(s != null){
				OPatchOMSEnv.setSessionType("omsrollbackprereq");
				return OMSPatchingSession.OMS_ROLLBACK_PREREQ;
			}else{
				OPatchOMSEnv.setSessionType("omsapplyprereq");
				return null;
			}
		}else if(sType.equalsIgnoreCase("lspatches")){
			return OMSPatchingSession.LSPATCHES;
		}else if(sType.equalsIgnoreCase("commit")){
			return OMSPatchingSession.COMMIT;
		}else if(sType.equalsIgnoreCase("saveConfigurationSnapshot"))
		{
			return OMSPatchingSession.SAVECONFIGURATIONSNAPSHOT;
		}else if(sType.equalsIgnoreCase("executeCommand"))
		{
			return OMSPatchingSession.OMS_COMMAND_EXEC;
		}
		else{
			return null;
		}
	}

	/**
	 * 
	 * 
	 * @param otherArgs
	 * @return String[]	Returned String array has all arguments excluding the ones that
	 * 					are OPatch property pairs regardless of their placement.
	 */
	private static String[] processOPatchProperties(final String[] otherArgs){
		OLogger.debug(new StringBuffer("CmdLineParser.processOPatchProperties() begins"));
		// Every argument with at least two "="-separated tokens becomes a property, and the others
		// are returned in their original order. StringTokenizer skips empty tokens, so "a=b=c"
		// gives ("a","b=c"), "a==b" gives ("a","b"), and "key=" or "=x" stay positional.
		String[] nonPropArgs = new String[0];
		if(otherArgs == null || otherArgs.length == 0){
			OLogger.debug(new StringBuffer("CmdLineParser.processOPatchProperties() ends"));
			return nonPropArgs;
		}

		final ArrayList nonPropList = new ArrayList();
		// Adds to the properties already in OPatchOMSEnv, such as the merged property-file set;
		// setProperty replaces any value that was already stored under the same key.
		final Properties cmdProp = OPatchOMSEnv.getOPatchProperties();
		for(int i = 0; i < otherArgs.length; i++){
			final String s = otherArgs[i];
			final StringTokenizer tk = new StringTokenizer(s, "=");
			final int size = tk.countTokens();
			final String[] propertyPair = new String[2];
			propertyPair[0] = propertyPair[1] = "";

			int j = 0;
			while(tk.hasMoreTokens()){
				// The first two tokens fill key and value, and each later token is appended to the
				// value after a "=".
				if(j <= 1){
					propertyPair[j] = tk.nextToken();
				}else{
					final StringBuffer tempBuff = new StringBuffer(propertyPair[1]);
					tempBuff.append("=").append(tk.nextToken());
					propertyPair[1] = tempBuff.toString();
				}
				j++;
			}

			if(size >= 2){
				final StringBuffer buff = new StringBuffer("CmdLineParser detects (<Property>, <Value>) pair: (\"");
				buff.append(propertyPair[0]).append("\", \"").append(propertyPair[1]).append("\")");
				OLogger.verbose(null, buff);

				cmdProp.setProperty(propertyPair[0], propertyPair[1]);
			}else{
				nonPropList.add(otherArgs[i]);
			}
		}

		OPatchOMSEnv.setOPatchProperties(cmdProp);

		// When no positional argument remains, the empty array created above is returned.
		if(nonPropList.size() > 0){
			nonPropArgs = new String[nonPropList.size()];
			nonPropList.toArray(nonPropArgs);
		}

		OLogger.debug(new StringBuffer("CmdLineParser.processOPatchProperties() ends"));
		return nonPropArgs;
	}
	
	/**
	 * Runs the parser on the process arguments and discards the returned session, so its only
	 * effect is the OPatchOMSEnv state and logging that parse produces.
	 */
	public static void main(String[] args) {
		CmdLineParser parser = new CmdLineParser();
		
		parser.parse(args);
	}
}
