/*
 * Runs one patching command from its raw arguments to a final report. main first scans the
 * arguments into the shared OPatchOMSEnv state, checks that the home is compatible and configured,
 * and starts logging. It then gets the session type from CmdLineParser, prepares patch storage and
 * the environment script, merges properties and appends the command to a history file. Last, it
 * dispatches on the session type to a static session object or to the apply, deploy, update and
 * rollback helpers. Each helper logs its start, checks OUI compatibility, runs the session and
 * ends with warnings, timings, a status JSON on success only, and the log location. Deploy must
 * come before update: it leaves predowntime_success and tempFile, and update reads both.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.time.Instant;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

import model.patchmodel.PatchType;

import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatchauto.oms.cmdlineparser.CmdLineParser;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.nzdtfwk.NZDTFwkState;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.opatchomslogger.OLoggerACL;
import oracle.oplan.oms.oplan.OMSOPlanEnv;

/**
 * Session base type and holder of the shared session singletons; the instances built below are
 * what main and displaySessionHelp call into, and the public static fields further down carry run
 * data between main, the helpers and the status JSON writer.
 */
public class OMSPatchingSession implements Help {
	/**
	 * Static but assigned by every constructor through initVersion, so it holds the value read by
	 * the most recently built instance; getVersion hands it to the OUI-67114 incompatibility
	 * message.
	 */
	private static String version;

	/**
	 * Runs the executeCommand session with a command type that main has first checked against the
	 * NZDTFwkState constant names.
	 */
	public static final OMSCommandExecPatchingSession OMS_COMMAND_EXEC =
			new OMSCommandExecPatchingSession("exec_command", false);

	/**
	 * Used by applySession for a plain apply and by displaySessionHelp for the apply, deploy,
	 * update and status help text.
	 */
	public static final OMSApplySession OMS_APPLY = new OMSApplySession("omsapply", false);

	/**
	 * Runs a normal rollback in rollbackSession when -spb_patch is not given.
	 */
	public static final OMSRollbackSession OMS_ROLLBACK = new OMSRollbackSession("omsrollback", false);

	/**
	 * Used instead of OMS_ROLLBACK when OPatchOMSEnv reports a restore session, the rollback of a
	 * deploy.
	 */
	public static final OMSRestoreSession OMS_RESTORE = new OMSRestoreSession("omsrollback", false);

	/**
	 * Runs the resume session directly on the home, without the wrapping the other sessions get.
	 */
	public static final OMSResumeSession OMS_RESUME = new OMSResumeSession("omsresume", false);

	/**
	 * Runs the apply prerequisite checks after main has set up the omsapplyprereq state manager
	 * for the patch location.
	 */
	public static final OMSApplyPrerequisiteSession OMS_APPLY_PREREQ = new OMSApplyPrerequisiteSession(
			"omsapplyprereq", false);

	/**
	 * Runs the rollback prerequisite checks on a one-element array that holds the rollback patch
	 * id.
	 */
	public static final OMSRollbackPrerequisiteSession OMS_ROLLBACK_PREREQ = new OMSRollbackPrerequisiteSession(
			"omsrollbackprereq", false);

	/**
	 * One of the two instances built with readOnly true; the other is HELP.
	 */
	public static final LsPatchesSession LSPATCHES = new LsPatchesSession("lspatches", true);

	/**
	 * Runs the commit session with every user-supplied patch id and an empty first argument.
	 */
	public static final OMSCommitApplyAutomationSession COMMIT = new OMSCommitApplyAutomationSession(
			"commit", false);

	public static final OMSUpdateIdenticalPatchesSession UPDATE_IDENTICAL_PATCHES =
			new OMSUpdateIdenticalPatchesSession("updateidenticalpatches", false);

	/**
	 * Runs with the patch location and the home; main destroys the OPatch context before printing
	 * warnings for it.
	 */
	public static final OMSSaveConfigSnapshotSession SAVECONFIGURATIONSNAPSHOT =
			new OMSSaveConfigSnapshotSession("saveConfigurationSnapshot", false);

	/**
	 * Serves only for help output: general help when no command is given, and the cleanup help
	 * file.
	 */
	public static final OMSPatchingSession HELP = new OMSPatchingSession("help", true);

	/**
	 * Deploy and update share the apply session type; deploySession sets createEdition to true
	 * before OMS_DEPLOY and updateSession sets it to false before OMS_UPDATE, so that flag differs
	 * between the two runs.
	 */
	public static final OMSApplySession OMS_DEPLOY = new OMSApplySession("omsdeploy", false);
	public static final OMSApplySession OMS_UPDATE = new OMSApplySession("omsupdate", false);

	/**
	 * Runs the stack patch apply from applySPBPatch when -spb_patch is given with apply; its
	 * static flags then steer the failure report.
	 */
	public static final OMSSPBPatchingSession OMS_SPB_APPLY =
			new OMSSPBPatchingSession("omsapply", false);

	/**
	 * Appears in the message of the base process method, which rejects every home.
	 */
	private String name;

	/**
	 * Given true for the lspatches and help instances and false for the others built here.
	 */
	boolean readOnly = false;

	/**
	 * Each construction also rereads the embedded version file and overwrites the static version.
	 */
	protected OMSPatchingSession(String name, boolean readOnly) {
		this.name = name;
		this.readOnly = readOnly;
		this.version = initVersion();
	}

	/**
	 * Leaves name null and readOnly false; the version is still read.
	 */
	public OMSPatchingSession() {
		this.version = initVersion();
	}

	/**
	 * Gates every generateStatusJson call; updateSession sets it to false when a deploy marker
	 * file is missing, so no status JSON is written for that run.
	 */
	public static boolean isStatusSupported = false;
	/**
	 * When true, apply and update save the subpatches for a later rollback, and rollback clears
	 * the saved system patch files or subpatch entries; analyze runs skip both.
	 */
	public static boolean saveRollbackMetadata = false;
	/**
	 * startTime, endTime and totalPatchTime are filled by each helper just before the status JSON
	 * is written. totalPatchTime holds whole minutes because Duration.toMinutes truncates: a run
	 * of 125 seconds gives "2 Minutes".
	 */
	public static String startTime;
	public static String endTime;
	public static String totalPatchTime;
	/**
	 * Set only by an SPB rollback to the comma-joined patch ids and copied to
	 * OMSRollbackSession.patchIdForStatus.
	 */
	public static String rollbackPatchId;
	/**
	 * systemPatchRollback, subPatchRollback and rollbackById are set by -systemid, -subpatchid and
	 * -id in the raw argument scan of main and read later when rollback arguments are checked and
	 * cleaned up.
	 */
	public static boolean systemPatchRollback = false;
	public static boolean subPatchRollback = false;
	public static boolean rollbackById = false;

	/**
	 * Entry point for one command. It runs in fixed stages: raw argument scan and home checks,
	 * logger start, CmdLineParser, patch storage and environment script, property merge, history
	 * entry, syntax and argument error checks, help, marker-file checks, then dispatch on the
	 * session type. A parse failure outside OPatch SDK mode ends the JVM with exit code 21; most
	 * other failures are logged and rethrown.
	 */
	public void main(final String[] args) throws Throwable {

		boolean shouldRunScript = false;
		File patchStorageFile = null;
		String patchStorage = "";
		boolean debug = true;
		boolean isAddOmsStatus = false;
		String sType = "";
		boolean gotCreated = true;
		// Runs before any logging, so an OMSPatcher.DEBUG=true system property gives FINEST output
		// from the first message on.
		processDebugEnvironment();
		try {
			// A first pass over the raw arguments that only fills OPatchOMSEnv and the static
			// flags, before CmdLineParser runs. Options match case-insensitively, and an option
			// that needs a value is ignored when it comes last.
			for (int argIndex = 0; argIndex < args.length; argIndex++) {
				// The first argument is always the session name, whatever it is.
				if (argIndex == 0) {
					OPatchOMSEnv.setSessionName(args[argIndex]);
				} else if (argIndex == 1) {
					// A second argument that does not start with "-" is the patch location;
					// otherwise the current directory "." is used. A later -ph still overrides it,
					// since the option chain below also runs for this index.
					if (!args[argIndex].startsWith("-")) {
						OPatchOMSEnv.setSpecifiedOLoggerPatchLoc(args[1]);
					} else {
						OPatchOMSEnv.setSpecifiedOLoggerPatchLoc(".");
					}
				}

				// The value after -ph is not skipped, so the next iteration tests it as an option
				// too; only -sysman_pwd advances the index.
				if (args[argIndex].equalsIgnoreCase("-ph")) {
					if (argIndex + 1 < args.length) {
						OPatchOMSEnv.setSpecifiedOLoggerPatchLoc(args[argIndex + 1]);
					}
				} else if (args[argIndex].equalsIgnoreCase("-invptrloc")) {
					if (argIndex + 1 < args.length) {
						OPatchOMSEnv.setInvPtrLoc(args[argIndex + 1]);
					}
				} else if (args[argIndex].equalsIgnoreCase("-custCertPath")) {
					if (argIndex + 1 < args.length) {
						OPatchOMSEnv.setSSLProperties(args[argIndex + 1]);
					}
				} else if (args[argIndex].equalsIgnoreCase("-subpatchid")) {
					subPatchRollback = true;
					if (argIndex + 1 < args.length) {
						OPatchOMSEnv.setSpecifiedOLoggerPatchID(args[argIndex + 1]);
					}
				} else if (args[argIndex].equalsIgnoreCase("-bitonly")) {
					// -bitonly is refused on a home that passes isFirstOMS unless the
					// patch-failure "old" file exists. The check runs here during the scan, so the
					// message goes to System.out before logging is set up.
					File failureOldFile =
							new File(StringConstants.getPatchFailureOldPath(OPatchOMSEnv.getOracleHome()));
					if (OMSSessionHelper.isFirstOMS(OPatchOMSEnv.getOracleHome())
							&& !(failureOldFile.exists())) {
						System.out.println("OMSPatcher supports bit only on software only home. "
								+ "The current home is a configured home.");
						throw new RuntimeException("OMSPatcher supports bit only on software only home. "
								+ "The current home is a configured home.");

					} else {
						OPatchOMSEnv.setBitOnly(true);
					}
				} else if (args[argIndex].equalsIgnoreCase("-bitonlyallow")) {
					// Sets bit-only mode with none of the -bitonly home checks.
					OPatchOMSEnv.setBitOnly(true);
				}

				else if (args[argIndex].equalsIgnoreCase("-systemid")) {
					systemPatchRollback = true;
				} else if (args[argIndex].equalsIgnoreCase("-id")) {
					rollbackById = true;
				} else if (args[argIndex].equalsIgnoreCase("-silent")) {
					OPatchOMSEnv.setSilent(true);
				} else if (args[argIndex].equalsIgnoreCase("-oh")) {
					if (argIndex + 1 < args.length) {
						OPatchOMSEnv.setMiddlewareHome(args[argIndex + 1]);
					}
				} else if (args[argIndex].equalsIgnoreCase("-property_file")) {
					if (argIndex + 1 < args.length) {
						OPatchOMSEnv.setPropertyFile(args[argIndex + 1]);
					}
				} else if (args[argIndex].equalsIgnoreCase("-analyze")) {
					OPatchOMSEnv.setReport(true);
				} else if (args[argIndex].equalsIgnoreCase("-sysman_pwd")) {
					if (argIndex + 1 < args.length) {
						// The pre-increment skips the password so the loop never reads it as an
						// option; the history line below masks it the same way.
						OPatchOMSEnv.setSysmanPwd(args[++argIndex]);
					}
				} else if (args[argIndex].equalsIgnoreCase("-skipautopatch_addoms")) {
					// On Windows this only prints a note; on other platforms the option has no
					// effect in this loop.
					if (OPatchOMSEnv.isWindows()) {
						System.out.println(
								"OMSPatcher does not support " + "-skipautopatch_addoms option on windows");
					}

				} else if (args[argIndex].equalsIgnoreCase("-rubitonlyinstall")) {
					OPatchOMSEnv.setRuBitOnlyInstall(true);
				}

				else if (OPatchOMSEnv.getSessionName().equals("status")
						&& args[argIndex].equalsIgnoreCase("-addomsstatus")) {
					if (OPatchOMSEnv.isWindows()) {
						OLogger.println(
								"The '-addomstatus' parameter to the omspatcher command is not supported on"
										+ " Windows platform. Use the normal omspatcher lspatches command to check the"
										+ " status.");
						throw new RuntimeException("Invalid Command Type specified for the command");
					} else {
						isAddOmsStatus = true;
					}

				} else if (args[argIndex].equalsIgnoreCase("-spb_patch")) {
					OPatchOMSEnv.setSpbPatch(true);
				} else if (args[argIndex].equalsIgnoreCase("-jdk_update")) {
					OPatchOMSEnv.setJdkUpgrade(true);
				}
			}

			// The core version path under the home must exist, or the run stops as an incompatible
			// home before logging is started.
			String coreVersion = StringConstants.getCoreVersion(OPatchOMSEnv.getOracleHome());

			if (!new File(coreVersion).exists()) {
				System.out.println("Error : This omspatcher is not compatible with the current omshome "
						+ OPatchOMSEnv.getOracleHome() + " version \n"
						+ "Recommendation : Set ORACLE_HOME as Middleware home ");
				throw new RuntimeException(OPatchOMSEnv.getPatcher()
						+ " : This omspatcher is not compatible with the current omshome "
						+ OPatchOMSEnv.getOracleHome() + " version. \n"
						+ "Recommendation : Set ORACLE_HOME as Middleware home");
			}

			// apply, rollback, deploy and update need a configured home (the EM instance mapping
			// properties file exists) and the primary OMS, unless -bitonly, -bitonlyallow or
			// -spb_patch was given.
			if (!OPatchOMSEnv.isBitOnly() && !OPatchOMSEnv.isSpbPatch()
					&& (OPatchOMSEnv.getSessionName().equals("apply")
							|| OPatchOMSEnv.getSessionName().equals("rollback")
							|| OPatchOMSEnv.getSessionName().equals("deploy")
							|| OPatchOMSEnv.getSessionName().equals("update"))) {
				if (!new File(StringConstants.getEmInstanceMappingProperties(OPatchOMSEnv.getOracleHome()))
						.exists()) {
					System.out
							.println("\nYou should use the -bitonly to apply/rollback the patch as home"
									+ " is not configured");
					throw new RuntimeException("nYou should use the -bitonly to apply/rollback the patch"
							+ " as home is not configured");
				}

				else if (!OMSSessionHelper.isFirstOMS(OPatchOMSEnv.getOracleHome())) {
					OLogger.println(
							"OMSPatcher supports apply only on primary oms. Please run the apply/rollback on the"
									+ " primary oms only");
					throw new RuntimeException(
							"OMSPatcher supports apply only on primary oms. Please run the apply/rollback on"
									+ " the primary oms only");
				}
			}

			// Logging starts only after the checks above pass, which is why they report with
			// System.out.
			OLoggerACL.invokeOLogger(this, "initJavaLogger", new Object[] {
					OPatchOMSEnv.getOracleHome(), "INFO", "INFO"});

			// In SDK mode the console stays muted for the run; each exit path below calls
			// enableConsoleOutput again.
			if (OPatchOMSEnv.isOPatchSDKMode()) {
				OLoggerACL.invokeOLogger(this, "disableConsoleOutput", null);
			}
		} catch (Exception e) {
			OLogger.error("OUI-67015");
			if (OPatchOMSEnv.isOPatchSDKMode()) {
				try {
					OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
				} catch (Exception e1) {
					throw e1;
				}
			}
			throw e;
		}

		OMSPatchingSession session = null;
		try {
			// With no arguments the general help is shown and main returns normally.
			if (args.length < 1) {
				try {
					OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
				} catch (Exception e) {
					throw e;
				}
				OLogger.error("OUI-67014", new Object[] {"No command specified."});
				HELP.displayHelp();
				return;
			}
			// The returned session is not used again; the rest of main reads the session type and
			// the error flags from OPatchOMSEnv.
			session = CmdLineParser.parse(args);
		} catch (RuntimeException e) {
			OLogger.println(e.getMessage());
			if (OLogger.getString("OUI-68015").equals(e.getMessage())) {
				throw e;
			}
			OLogger.error("OUI-67014", new Object[] {e.getMessage()});
			// Only the eight names known to getSessionNameString are echoed. For "deploy" it
			// returns "", so the hint reads "omspatcher  -help".
			String sessionName = OMSPatchingSession.getSessionNameString(args[0]);
			OLogger.log(OLogger.INFO, "Please refer '" + OPatchOMSEnv.getPatcher().toLowerCase() + " "
					+ sessionName + " -help' for details");
			if (OPatchOMSEnv.isOPatchSDKMode()) {
				try {
					OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
				} catch (Exception eA) {
				}
				throw e;
			} else {
				System.exit(21);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		sType = OPatchOMSEnv.getSessionType();

		boolean alreadyPresent = false;

		// AgentPatcher runs skip the patch storage and environment script steps.
		if (!OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher")) {

			patchStorage = OPatchOMSEnv.getPatchStorageDirectoryPath(OPatchOMSEnv.getOracleHome());
			patchStorageFile = new File(patchStorage);
			if (patchStorageFile.exists()) {
				alreadyPresent = true;
			}

			// Storage is created when absent. If creation fails the environment script is not run;
			// this is only logged, and the run goes on.
			if (!alreadyPresent) {

				gotCreated = OPatchOMSEnv.setupPatchStorage(OPatchOMSEnv.getOracleHome());

				if (!gotCreated) {
					StringBuffer errorBuff = new StringBuffer();
					errorBuff.append("OMSPatcher was not able to create .patch_storage directory");
					errorBuff.append("\n");
					errorBuff.append("Unable to get Environent variables for Stand Alone home");
					OLogger.printlnOnLog(OLogger.INFO, errorBuff.toString());
				} else {
					shouldRunScript = true;
				}
			} else {
				shouldRunScript = true;
			}

			// The script is read from the storage directory. The current home is recorded as the
			// original home first, and deploySession later writes the restore file for that
			// recorded home.
			if (shouldRunScript) {

				StringBuffer filePath = new StringBuffer(patchStorage);
				filePath.append(File.separator);
				filePath.append(StringConstants.getEnvScriptName());

				OPatchOMSEnv.setOriginalHome(OPatchOMSEnv.getOracleHome());

				OUIReplacer.runEnvScript(filePath.toString());
			}
		}

		// Copies PATH, OPATCH_PLATFORM_ID and OPATCH_NO_FUSER, as read through OUIReplacer.getEnv
		// after the environment script step, into OPatch.* system properties.
		System.setProperty("OPatch.PATH", OUIReplacer.getEnv("PATH"));
		System.setProperty("OPatch.PLATFORM_ID", OUIReplacer.getEnv("OPATCH_PLATFORM_ID"));
		System.setProperty("OPatch.NO_FUSER", OUIReplacer.getEnv("OPATCH_NO_FUSER"));

		{
			// The merged set replaces the JVM system properties and the OPatch properties, so both
			// sources see the same values from here on.
			Properties opatchProp = OPatchOMSEnv.getOPatchProperties();
			Properties systemProp = System.getProperties();
			Properties mergedProp = OPatchOMSProperty.mergeProperties(opatchProp, systemProp);
			System.setProperties(mergedProp);
			OPatchOMSEnv.setOPatchProperties(mergedProp);
		}

		// Builds "<patcher> invoked as follows: '<args> '" with a space after each argument. The
		// call below keeps what lies between the first quote and the closing quote, so args
		// {apply, /stage/p1} store "apply /stage/p1 " with its trailing space.
		StringBuffer optLog =
				new StringBuffer(OPatchOMSEnv.getPatcher() + " invoked as follows: '");
		for (int i = 0; i < args.length; i++) {
			// keep the sysman password out of the log and history file
			if (i > 0 && args[i - 1].equalsIgnoreCase("-sysman_pwd")) {
				optLog.append("********");
			} else {
				optLog.append(args[i]);
			}
			optLog.append(" ");
		}
		optLog.append("'");
		// The command as typed (sysman password masked) for the messages that repeat it.
		OPatchOMSEnv.setOriginalCommand(optLog.substring(optLog.indexOf("'") + 1, optLog.length() - 1));
		OLogger.justlog(OLogger.INFO, optLog.toString());

		OLogger.log(OLogger.FINEST, OPatchOMSEnv.getProd() + "PatchingSession::main()");

		// executeCommand and status runs add no history entry.
		if (!sType.equals("executeCommand") && !sType.equals("status")) {
			try {
				StringBuffer historyFilename = null;
				String logfile = "";
				FileWriter historyFile;
				// The entry goes to <home>/<CENTRAL_LOG_DIR>/omspatcher_history.txt in append mode
				// and holds the masked command line, the log file path and a blank line.
				historyFilename = new StringBuffer(OPatchOMSEnv.getOracleHome());
				logfile = OPatchOMSEnv.getLogFileNameAndLocation(OPatchOMSEnv.getOracleHome());
				historyFilename.append(File.separator);
				historyFilename.append(StringConstants.CENTRAL_LOG_DIR);
				historyFilename.append(File.separator);
				historyFilename.append("omspatcher_history.txt");

				StringBuffer buff = new StringBuffer(optLog.toString());
				buff.append("\n");
				buff.append("Log File    : ");
				buff.append(logfile);
				buff.append("\n\n");
				try {
					historyFile = new FileWriter(historyFilename.toString(), true);
					try {
						historyFile.write(buff.toString());
					} finally {
						historyFile.close();
					}
				} catch (Exception e) {
					buff = new StringBuffer(OPatchOMSEnv.getPatcher()
							+ " could not create/open history file to add log filename :\n"
							+ historyFilename.toString());
					buff.append("\n" + e.getMessage());
					OLogger.debug(buff);
				}
			} catch (NoSuchElementException e) {
				OLogger.log(OLogger.INFO, "LogFile name is not written to history file.");
				OLogger.debug(
						new StringBuffer("LogFile name is not written to history file : " + e.getMessage()));
			}
		}

		// A syntax error recorded by the parser ends the run here. lspatches and status set exit
		// code 2 first, and the exception carries the same OUI-67014 text that was logged.
		if (OPatchOMSEnv.isSyntaxError()) {
			StringBuffer refStr = null;
			OLogger.error("OUI-67014", new Object[] {OPatchOMSEnv.getSyntaxErrorMsg()});
			String sessionName = OMSPatchingSession.getSessionNameString(args[0]);
			refStr = new StringBuffer(sessionName);

			if (sessionName.equals("lspatches") || args[0].equals("status")) {
				OPatchOMSEnv.setOpatchExitCode(2);
			}
			OLogger.log(OLogger.INFO, "Please refer '" + OPatchOMSEnv.getPatcher().toLowerCase() + " "
					+ sessionName + " -help' for details");
			throw new UnsupportedOperationException(
					OLogger.getString("OUI-67014", new Object[] {OPatchOMSEnv.getSyntaxErrorMsg()}));
		}

		if (OPatchOMSEnv.isArgumentError()) {
			// lspatches argument errors (a bad -invptrloc) use exit code 2, as its syntax errors do.
			if (OMSPatchingSession.getSessionNameString(args[0]).equals("lspatches")) {
				OPatchOMSEnv.setOpatchExitCode(2);
			}
			OLogger.error("OUI-67135", new Object[] {OPatchOMSEnv.getArgumentErrorMsg()});
			OLogger.log(OLogger.INFO, "Please check the arguments and try again.");
			throw new UnsupportedOperationException(
					OLogger.getString("OUI-67135", new Object[] {OPatchOMSEnv.getArgumentErrorMsg()}));
		}

		// General help is shown for these types, but main does not return here; only the isHelp
		// check below stops the run.
		if (OPatchOMSEnv.getSessionType().equals("-help")
				|| OPatchOMSEnv.getSessionType().equals("-h")
				|| OPatchOMSEnv.getSessionType().equals("help")) {
			displayHelp();
		}
		// Per-session help ends the run before any marker-file check or patching.
		if (OPatchOMSEnv.isHelp()) {
			displaySessionHelp(OPatchOMSEnv.getSessionType());
			return;
		}

		final String oracleHomePath = OPatchOMSEnv.getOracleHome();

		OPatchOMSEnv.printOPatchAutoHeader();

		PatchType omsPatch = null;
		// Any Throwable from this call is swallowed; later getPatchloc calls in the session
		// branches are not guarded this way.
		try {
			OPatchOMSEnv.getPatchloc();
		} catch (Throwable e) {
		}
		// The OPlan side gets the same inventory pointer location as this run.
		OMSOPlanEnv.setInvPtrLoc(OPatchOMSEnv.getInvPtrLoc());
		// predowntime_success marks a finished deploy that update has not yet completed;
		// restoreLogFile marks a failed rollback of a deploy.
		File predowntimeSuccess =
				new File(oracleHomePath + File.separator + "predowntime_success");
		File restoreLogFile = new File(oracleHomePath + File.separator + "restoreLogFile");

		try {

			// Validate invalid sessions
			if (restoreLogFile.exists() && sType.equalsIgnoreCase("update")) {
				// While restoreLogFile exists, update is refused.
				System.out
						.println("Cannot run 'update' command while rollback deploy is in failed state."
								+ " Update can be run only after successful completion of deploy.");
				throw new RuntimeException("Invalid Command Type after rollback deploy failure");
			}
			// While predowntime_success exists, only status, update, executeCommand,
			// omsapplyprereq, checkApplicable, lspatches, commit, resume, a restore session, or a
			// bit-only apply or rollback may run. For example, a plain apply is refused here.
			if (predowntimeSuccess.exists() && !sType.equalsIgnoreCase("status")
					&& !sType.equalsIgnoreCase("update") && !sType.equalsIgnoreCase("executeCommand")
					&& !sType.equalsIgnoreCase("omsapplyprereq")
					&& !sType.equalsIgnoreCase("checkApplicable") && !sType.equalsIgnoreCase("lspatches")
					&& !sType.equalsIgnoreCase("commit") && !sType.equalsIgnoreCase("resume")
					&& !OPatchOMSEnv.isRestoreSession()
					&& !(OPatchOMSEnv.isBitOnly() && (sType.equalsIgnoreCase("rollback")
							|| sType.equalsIgnoreCase("apply")))) {
				System.out.println("This command " + sType
						+ " is not the supported operation in the online patching."
						+ " Execute either ('lspatches', 'update', 'rollback deploy') command or check"
						+ " 'help' for more details.");
				throw new RuntimeException("Invalid Command Type after patch deploy " + sType);
			}

			// Without -spb_patch, -jdk_update is refused, and so is rollback with -id.
			if (!OPatchOMSEnv.isSpbPatch()) {
				if (OPatchOMSEnv.isJdkUpgrade()) {
					System.out.println("Invalid argument passed, -jdk_update flag can be used only during"
							+ " stack patch apply i.e. with -spb_patch flag.");
					throw new RuntimeException("Invalid combination of arguments passed");
				} else if (sType.equalsIgnoreCase("rollback") && rollbackById) {
					System.out.println("Invalid argument passed, -systemid needs to be passed to rollback"
							+ " the system patch (RU's). Please check rollback -help for more details");
					throw new RuntimeException("Invalid combination of arguments passed");
				}
			}

			// The command type must equal a constant name exactly, case included, before valueOf
			// is called, so valueOf cannot fail here; "foo" gets the invalid-type message instead.
			if (sType.equalsIgnoreCase("executeCommand")) {

				String cmdType = OPatchOMSEnv.getExecCommandType();
				boolean validType = false;
				for (NZDTFwkState state : NZDTFwkState.values()) {
					if (state.name().equals(cmdType)) {
						validType = true;
					}
				}

				if (!validType) {
					System.out.println("Invalid Command Type specified for the command");
					throw new RuntimeException("Invalid Command Type specified for the command");
				}
				final NZDTFwkState cmd = NZDTFwkState.valueOf(cmdType);
				try {
					OMS_COMMAND_EXEC.process(cmd);
				} catch (final ExitOPatchautoException e) {
					OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
					OLogger.error("OUI-67005",
							new Object[] {OPatchOMSEnv.getPatcher(), e.getMessage()});
					throw e;
				} catch (final RuntimeException e) {
					OLogger.error("OUI-67073",
							new Object[] {OPatchOMSEnv.getPatcher(), e.getMessage()});
					throw e;
				} catch (final Error e) {
					OLogger.error("OUI-67073",
							new Object[] {OPatchOMSEnv.getPatcher(), e.getMessage()});
					throw e;
				} finally {
					// The log location comes from OPatchAutoLogger, then from OLogger, and is
					// printed as "" when both are empty.
					String logFile = OPatchAutoLogger.getLogFileLocation();
					if (logFile == null || "".equals(logFile)) {
						logFile = OLogger.getLogFileLocation();
						logFile = logFile != null ? logFile : "";
					}
					OLogger.println("\nLog file location: " + logFile);
					OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
				}
			} else if (sType.equalsIgnoreCase("saveConfigurationSnapshot")) {
				// Unlike the other branches, this one destroys the OPatch context before it prints
				// warnings.
				try {
					SAVECONFIGURATIONSNAPSHOT.process(OPatchOMSEnv.getPatchloc(), oracleHomePath);
				} catch (final UnsupportedOperationException e) {
					OLogger.error("OUI-67073", new Object[] {"saveConfigurationSnapshotSession",
							e.getMessage()});
					throw e;
				} catch (final ExitOPatchautoException e) {
					OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
					OLogger.error("OUI-67005", new Object[] {"saveConfigurationSnapshotSession",
							e.getMessage()});
					throw e;
				} catch (final RuntimeException e) {
					e.printStackTrace();
					// An OUI-68015 message is printed as is and sets exit code 21; other errors
					// log OUI-67073.
					if (OLogger.getString("OUI-68015").equals(e.getMessage())) {
						OLogger.println(OLogger.getString("OUI-68015"));
						OPatchOMSEnv.setOpatchExitCode(21);
						throw e;
					}
					OLogger.error("OUI-67073", new Object[] {"saveConfigurationSnapshotSession",
							e.getMessage()});
					throw e;
				} catch (final Error e) {
					OLogger.error("OUI-67073", new Object[] {"saveConfigurationSnapshotSession",
							e.getMessage()});
					throw e;
				} finally {
					try {
						OPatchContext.destroyContextReference();
					} catch (Throwable e) {
					}
					try {
						// Shared finish step: a non-empty warning list is printed, and OUI-67008
						// is logged only while the exit code is still 0, so an earlier error code
						// keeps its own message. An IllegalAccessException from the logger call is
						// rethrown.
						if (Integer.parseInt(OLoggerACL.invokeOLogger(this, "getWarningListLength", null)
								.toString()) != 0) {
							OLoggerACL.invokeOLogger(this, "printWarningList",
									null);
							if (OPatchOMSEnv.getOpatchExitCode() == 0) {
								OLogger.error("OUI-67008", new Object[] {OPatchOMSEnv.getPatcher()});
							}
						}
						StringBuffer ts = new StringBuffer("Finishing " + "saveConfigurationSnapshotSession"
								+ " at ");
						OLogger.logTime(ts);
						OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
					} catch (IllegalAccessException e) {
						throw e;
					}
				}
			} else if (sType.equalsIgnoreCase("lspatches")) {
				// lspatches checks OUI compatibility first; every failure except OUI-68015 sets
				// exit code 2.
				try {
					StringBuffer ts = new StringBuffer("Starting " + "LsPatchesSession" + " at ");
					OLogger.logTime(ts);
					// verify prerequisites
					if (!meetOUIVersionRequired()) {
						String opatchVer = OMSPatchingSession.getVersion();
						String detectedOUI = OPatchAuto.getOUIVersion();
						String requiredOUI = StringConstants.OUI_REQUIRED_VERSION;
						String msg = OLogger.getString("OUI-67114",
								new Object[] {opatchVer, detectedOUI, requiredOUI});
						throw new UnsupportedOperationException(msg);
					}

					LSPATCHES.process(oracleHomePath);
				} catch (final RuntimeException e) {
					if (OLogger.getString("OUI-68015").equals(e.getMessage())) {
						OLogger.println(OLogger.getString("OUI-68015"));
						OPatchOMSEnv.setOpatchExitCode(21);
						throw e;
					}
					OLogger.error("OUI-67073", new Object[] {"LsPatchesSession", e.getMessage()});
					OPatchOMSEnv.setOpatchExitCode(2);
					throw e;
				} finally {
					try {
						if (Integer.parseInt(OLoggerACL.invokeOLogger(this, "getWarningListLength", null)
								.toString()) != 0) {
							OLoggerACL.invokeOLogger(this, "printWarningList",
									null);
							if (OPatchOMSEnv.getOpatchExitCode() == 0) {
								OLogger.error("OUI-67008", new Object[] {OPatchOMSEnv.getPatcher()});
							}
						}
						try {
							OPatchContext.destroyContextReference();
						} catch (Throwable e) {
						}
						StringBuffer ts = new StringBuffer("Finishing " + "LsPatchesSession" + " at ");
						OLogger.logTime(ts);
						OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
					} catch (IllegalAccessException e) {
						throw e;
					}
				}
			}
			// cleanup session
			else if (sType.equalsIgnoreCase("cleanup")) {
				String omspatcherPropFile = StringConstants.getResumePropertyFile(oracleHomePath);
				File fileCheck = new File(omspatcherPropFile);
				// The clone home is removed only when it exists and no resume property file is
				// left from a failed session.
				String clonedHomePath = OMSUtil.getClonedHomePathForPatching(oracleHomePath);
				if (new File(clonedHomePath).exists()) {
					System.out.println("The clone home is " + clonedHomePath);
					if (new File(omspatcherPropFile).exists()) {
						System.out.println("There is a failure in the session, "
								+ "so the clone home can't be cleaned up");
					} else {
						// checking the properties file exists or not.
						// if it is present, then don't delete the clone home
						// Else, do the cleanup of the homes
						OMSUtil.deleteCloneHome(clonedHomePath);
						System.out.println("The clonehome is deleted");
						OMSSessionHelper.removeFile(clonedHomePath);
					}

				} else {
					System.out.println(
							"The clone home does not exist, so will not be able to delete it");
				}
			} else if (sType.equalsIgnoreCase("status")) {
				try {
					// status works only on a home that passes isFirstOMS; any other home is
					// pointed to lspatches.
					if (OMSSessionHelper.isFirstOMS(OPatchOMSEnv.getOracleHome())) {
						if (isAddOmsStatus) {
							// -addomsstatus is refused while the resume property file exists;
							// otherwise the status is read only through the REST call.
							String resumeFile = StringConstants.getResumePropertyFile(oracleHomePath);
							if (new File(resumeFile).exists()) {
								OLogger.println("The '-addomsstatus' parameter "
										+ "is not a valid option because the patching on"
										+ " primary OMS is failed. "
										+ "Use the normal omspatcher status command to check the patching status.");
								throw new RuntimeException("Invalid command argument passed");
							} else {
								// Check the OMS status through REST API only
								OMSUtil.getRestStatus(oracleHomePath);
							}
						} else {
							OMSUtil.latestOmspatcherStatus(oracleHomePath);
						}
					} else {
						System.out.println("Please use lspatches instead of status to see the"
								+ " applied patches");
					}
				} catch (final RuntimeException e) {
					if (OLogger.getString("OUI-68015").equals(e.getMessage())) {
						OLogger.println(OLogger.getString("OUI-68015"));
						OPatchOMSEnv.setOpatchExitCode(21);
						throw e;
					}
					OLogger.error("OUI-67073", new Object[] {"StatusSession", e.getMessage()});
					OPatchOMSEnv.setOpatchExitCode(2);
					throw e;
				} finally {
					try {
						if (Integer.parseInt(OLoggerACL.invokeOLogger(this, "getWarningListLength", null)
								.toString()) != 0) {
							OLoggerACL.invokeOLogger(this, "printWarningList",
									null);
							if (OPatchOMSEnv.getOpatchExitCode() == 0) {
								OLogger.error("OUI-67008", new Object[] {OPatchOMSEnv.getPatcher()});
							}
						}
						OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
					} catch (IllegalAccessException e) {
						throw e;
					}
				}
			} else if (OPatchOMSEnv.isSpbPatch() && sType.equalsIgnoreCase("apply")) {
				applySPBPatch(oracleHomePath);
			} else if (sType.equalsIgnoreCase("apply")) {
				// On Windows the patch is validated only when it ships win_props.txt.
				if (OMSUtil.isWindows()) {
					File manifest =
							new File(OPatchOMSEnv.getPatchloc() + File.separator + "win_props.txt");
					if (manifest.exists()) {
						OMSUtil.validatePatch(OPatchOMSEnv.getPatchloc());
					}
				}
				OPatchOMSEnv.setStopOMS(false);
				applySession(oracleHomePath);
			}
			// deploy session
			else if (sType.equalsIgnoreCase("deploy")) {
				if (OMSUtil.isWindows()) {
					File manifest =
							new File(OPatchOMSEnv.getPatchloc() + File.separator + "win_props.txt");
					if (manifest.exists()) {
						OMSUtil.validatePatch(OPatchOMSEnv.getPatchloc());
					}
				}
				OPatchOMSEnv.setStopOMS(false);
				deploySession(oracleHomePath);
			}
			// update session
			else if (sType.equalsIgnoreCase("update")) {
				// Downtime mode is set only after updateSession returns without an exception.
				updateSession(oracleHomePath);
				OPatchOMSEnv.setDowntimeMode(true);
			}
			// rollback session
			else if (sType.equalsIgnoreCase("rollback")) {
				// Rollback of a deploy accepts none of -analyze, -subpatchid, -systemid or
				// -spb_patch.
				if (OPatchOMSEnv.isRestoreSession()) {
					if (OPatchOMSEnv.isReport() || subPatchRollback || systemPatchRollback
							|| OPatchOMSEnv.isSpbPatch()) {
						System.out.println("Invalid argument passed, the valid command to rollback the"
								+ " deploy is 'omspatcher rollback deploy'");
						throw new RuntimeException("Invalid combination of arguments passed");
					}
					OMS_RESTORE.process(oracleHomePath);
				} else {
					rollbackSession(oracleHomePath);
				}
			}
			// resume session
			else if (sType.equalsIgnoreCase("resume")) {
				OMS_RESUME.process(oracleHomePath);
			} else if (sType.equalsIgnoreCase("updateidenticalpatches")) {
				StringBuffer ts = null;
				try {
					ts = new StringBuffer("Starting " + "OMSUpdateIdenticalPatchesSession" + " at ");
					OLogger.logTime(ts);
					// Every -id value is passed (the step command apply builds lists them all), with
					// an empty first argument.
					UPDATE_IDENTICAL_PATCHES.process("", OPatchOMSEnv.getUserSuppliedPatchIDs(), oracleHomePath);
					// On success the state manager goes back to its non-change state and the
					// previous state manager is restored.
					OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
					OPatchAutoStateManagerFactory.fallBackToPreviousStateManager();
				}

				catch (final ExitOPatchautoException e) {
					OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
					OLogger.error("OUI-67005", new Object[] {"OMSUpdateIdenticalPatchesSession",
							e.getMessage()});
					throw e;
				} catch (final RuntimeException e) {
					OLogger.error("OUI-67073", new Object[] {"OMSUpdateIdenticalPatchesSession",
							e.getMessage()});
					throw e;
				} catch (final Error e) {
					OLogger.error("OUI-67073", new Object[] {"OMSUpdateIdenticalPatchesSession",
							e.getMessage()});
					throw e;
				} finally {
					try {
						if (Integer.parseInt(OLoggerACL.invokeOLogger(this, "getWarningListLength", null)
								.toString()) != 0) {
							OLoggerACL.invokeOLogger(this, "printWarningList",
									null);
							if (OPatchOMSEnv.getOpatchExitCode() == 0) {
								OLogger.error("OUI-67008", new Object[] {OPatchOMSEnv.getPatcher()});
							}
						}
						try {
							OPatchContext.destroyContextReference();
						} catch (Throwable e) {
						}
						ts = new StringBuffer("Finishing " + "OMSUpdateIdenticalPatchesSession" + " at ");
						OLogger.logTime(ts);
						// The user-input time is divided by 1000 for the seconds in the message,
						// so 61500 becomes 61.
						long sSpent = (OPatchOMSEnv.getTotalTimeSpentOnUserInput() / 1000);
						ts = new StringBuffer("Total time spent waiting for user-input is ");
						ts.append(sSpent);
						ts.append(" seconds .  Finish at ");
						OLogger.logTime(ts);
						OLogger.println("Log file location: " + OLogger.getLogFileLocation());
						OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
					} catch (IllegalAccessException e) {
						throw e;
					}
				}
			} else if (sType.equalsIgnoreCase("updateedition")) {

				// The second argument is alreadyPresent, true when patch storage existed before
				// this run; the repository password comes from ProductDriverWrapper.
				UpdateEditionSession updateEdition =
						new UpdateEditionSession("updateedition", alreadyPresent);
				updateEdition.process(ProductDriverWrapper.getReposPassword());
			} else if (sType.equalsIgnoreCase("commit")) {
				StringBuffer ts = null;
				try {
					ts = new StringBuffer(
							"Starting " + "OMSCommitApplyAutomationSession" + " at ");
					OLogger.logTime(ts);
					// Same wrapping as updateidenticalpatches: every user-supplied id, an empty
					// first argument, and the state manager restored on success.
					COMMIT.process("", OPatchOMSEnv.getUserSuppliedPatchIDs(), oracleHomePath);
					OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
					OPatchAutoStateManagerFactory.fallBackToPreviousStateManager();
				}

				catch (final ExitOPatchautoException e) {
					OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
					OLogger.error("OUI-67005", new Object[] {"OMSCommitApplyAutomationSession",
							e.getMessage()});
					throw e;
				} catch (final RuntimeException e) {
					OLogger.error("OUI-67073", new Object[] {"OMSCommitApplyAutomationSession",
							e.getMessage()});
					throw e;
				} catch (final Error e) {
					OLogger.error("OUI-67073", new Object[] {"OMSCommitApplyAutomationSession",
							e.getMessage()});
					throw e;
				} finally {
					try {
						if (Integer.parseInt(OLoggerACL.invokeOLogger(this, "getWarningListLength", null)
								.toString()) != 0) {
							OLoggerACL.invokeOLogger(this, "printWarningList",
									null);
							if (OPatchOMSEnv.getOpatchExitCode() == 0) {
								OLogger.error("OUI-67008", new Object[] {OPatchOMSEnv.getPatcher()});
							}
						}
						try {
							OPatchContext.destroyContextReference();
						} catch (Throwable e) {
						}
						ts = new StringBuffer(
								"Finishing " + "OMSCommitApplyAutomationSession" + " at ");
						OLogger.logTime(ts);
						long sSpent = (OPatchOMSEnv.getTotalTimeSpentOnUserInput() / 1000);
						ts = new StringBuffer("Total time spent waiting for user-input is ");
						ts.append(sSpent);
						ts.append(" seconds .  Finish at ");
						OLogger.logTime(ts);
						OLogger.println("Log file location: " + OLogger.getLogFileLocation());
						OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
					} catch (IllegalAccessException e) {
						throw e;
					}
				}
			} else if (sType.equalsIgnoreCase("omsapplyprereq")) {
				try {
					// The state manager for omsapplyprereq is set up for the patch location before
					// the checks run. The finish step prints the OPatchAutoLogger location with no
					// fallback.
					OPatchAutoStateManagerFactory.initializeSpecifiedSessionStateMangaer("omsapplyprereq",
							OPatchOMSEnv.getPatchloc());

					OMS_APPLY_PREREQ.process(OPatchOMSEnv.getPatchloc(), oracleHomePath);
					OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
				} catch (final UnsupportedOperationException e) {
					OLogger.error("OUI-67073", new Object[] {
							OPatchOMSEnv.getProd() + "ApplyPrerequisiteSession", e.getMessage()});
					throw e;
				} catch (final ExitOPatchautoException e) {
					OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
					OLogger.error("OUI-67005", new Object[] {
							OPatchOMSEnv.getProd() + "ApplyPrerequisiteSession", e.getMessage()});
					throw e;
				} catch (final RuntimeException e) {
					OLogger.error("OUI-67073", new Object[] {
							OPatchOMSEnv.getProd() + "ApplyPrerequisiteSession", e.getMessage()});
					throw e;
				} catch (final Error e) {
					OLogger.error("OUI-67073", new Object[] {
							OPatchOMSEnv.getProd() + "ApplyPrerequisiteSession", e.getMessage()});
					throw e;
				} finally {
					try {
						OPatchContext.destroyContextReference();
					} catch (Throwable e) {
					}
					try {
						if (Integer.parseInt(OLoggerACL.invokeOLogger(this, "getWarningListLength", null)
								.toString()) != 0) {
							OLoggerACL.invokeOLogger(this, "printWarningList",
									null);
							if (OPatchOMSEnv.getOpatchExitCode() == 0) {
								OLogger.error("OUI-67008", new Object[] {OPatchOMSEnv.getPatcher()});
							}
						}
						StringBuffer ts = new StringBuffer(
								"Finishing " + "OMSApplyPrerequisiteSession" + " at ");
						OLogger.logTime(ts);
						OLogger.println("Log file location: " + OPatchAutoLogger.getLogFileLocation());
						OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
					} catch (IllegalAccessException e) {
						throw e;
					}
				}
			} else if (sType.equalsIgnoreCase("omsrollbackprereq")) {
				try {
					OPatchAutoStateManagerFactory.initializeSpecifiedSessionStateMangaer(
							"omsrollbackprereq", OPatchOMSEnv.getPatchloc());

					// The rollback prerequisite session gets exactly one id, the one from
					// getRollbackPatchid.
					OMS_ROLLBACK_PREREQ.process(new String[] {OPatchOMSEnv.getRollbackPatchid()},
							oracleHomePath);
					OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
				} catch (final UnsupportedOperationException e) {
					OLogger.error("OUI-67073", new Object[] {
							OPatchOMSEnv.getProd() + "RollbackPrerequisiteSession", e.getMessage()});
					throw e;
				} catch (final ExitOPatchautoException e) {
					OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
					OLogger.error("OUI-67005", new Object[] {
							OPatchOMSEnv.getProd() + "RollbackPrerequisiteSession", e.getMessage()});
					throw e;
				} catch (final RuntimeException e) {
					OLogger.error("OUI-67073", new Object[] {
							OPatchOMSEnv.getProd() + "RollbackPrerequisiteSession", e.getMessage()});
					throw e;
				} catch (final Error e) {
					OLogger.error("OUI-67073", new Object[] {
							OPatchOMSEnv.getProd() + "RollbackPrerequisiteSession", e.getMessage()});
					throw e;
				} finally {
					try {
						OPatchContext.destroyContextReference();
					} catch (Throwable e) {
					}
					try {
						if (Integer.parseInt(OLoggerACL.invokeOLogger(this, "getWarningListLength", null)
								.toString()) != 0) {
							OLoggerACL.invokeOLogger(this, "printWarningList",
									null);
							if (OPatchOMSEnv.getOpatchExitCode() == 0) {
								OLogger.error("OUI-67008", new Object[] {OPatchOMSEnv.getPatcher()});
							}
						}
						StringBuffer ts = new StringBuffer(
								"Finishing " + "OMSRollbackPrerequisiteSession" + " at ");
						OLogger.logTime(ts);
						OLogger.println("Log file location: " + OPatchAutoLogger.getLogFileLocation());
						OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
					} catch (IllegalAccessException e) {
						throw e;
					}
				}
			} else {
				// An unknown session type only prints a message; main still returns normally.
				System.out.println("This version of " + OPatchOMSEnv.getPatcher()
						+ " does not support given command. Please check '"
						+ OPatchOMSEnv.getPatcher().toLowerCase() + " -help' for commands.");
			}

		} catch (Throwable t) {
			throw t;
		}
	}

	/**
	 * Runs a stack patch apply and reports a failure according to
	 * OMSSPBPatchingSession.isSystemAlterred. If the system was not changed, the holistic-failure
	 * message is printed; if it was, the patch counts as applied but the OMS start is left to the
	 * user. Every failure is rethrown after OUI-67073 or OUI-67005.
	 */
	public void applySPBPatch(String oracleHomePath) throws Throwable {
		try {
			OMS_SPB_APPLY.process(oracleHomePath, "apply");

		} catch (final ExitOPatchautoException e) {
			// The null check keeps contains from failing; messages that mention JMX are not
			// echoed.
			if (e.getMessage() != null && !e.getMessage().contains("JMX")) {
				OLogger.println(e.getMessage());
			}
			OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
			OLogger.error("OUI-67005", new Object[] {OPatchOMSEnv.getPatcher(), e.getMessage()});
			throw e;
		} catch (final Exception e) {
			if (e.getMessage() != null && !e.getMessage().contains("JMX")) {
				OLogger.println(e.getMessage());
			}

			// When the system was not changed, propertyFileMissing picks between the two failure
			// messages; both logs get the one chosen, built around the stored original command.
			if (!OMSSPBPatchingSession.isSystemAlterred) {
				if (OMSSPBPatchingSession.propertyFileMissing) {
					OPatchAutoLogger.println(
							StringConstants.getHolisticPatchfailedPropertyFileMsg(OPatchOMSEnv.getOriginalCommand()));
					OLogger.println(
							StringConstants.getHolisticPatchfailedPropertyFileMsg(OPatchOMSEnv.getOriginalCommand()));
				} else {
					OPatchAutoLogger
							.println(StringConstants.getHolisticPatchfailedMsg(OPatchOMSEnv.getOriginalCommand()));
					OLogger.println(StringConstants.getHolisticPatchfailedMsg(OPatchOMSEnv.getOriginalCommand()));

				}
			} else {
				// Past this point the patch is on the system. A non-bit-only run writes the status
				// "Successful(start oms failed)" when status is supported and tells the user to
				// start the OMS by hand.
				if (!OPatchOMSEnv.isBitOnly()) {
					if (OMSPatchingSession.isStatusSupported) {
						OMSPatchingSession.endTime = OLogger.getStatusCurrentTimeString();
						OMSUtil.generateStatusJson(oracleHomePath, "apply", "Successful(start oms failed)");
					}

					if (OMSUtil.isWindows()) {
						OLogger.println("Please start the oms and agent manually after resolving issues.");
						OPatchAutoLogger
								.println("Please start the oms and agent manually after resolving issues.");
						if (OMSSPBPatchingSession.isFirstOMS) {

							OLogger.println(
									"\n------------------------------------------------------------------------------------\n");
							OLogger.println(StringConstants
									.getWindowsAddOMSApplyMsg(OPatchOMSEnv.getOriginalCommand()));
							OPatchAutoLogger.println(StringConstants
									.getWindowsAddOMSApplyMsg(OPatchOMSEnv.getOriginalCommand()));
							OLogger.println(
									"\n------------------------------------------------------------------------------------\n");
						}
					} else {
						OLogger.println("Please start the oms manually after resolving issues.");
						OPatchAutoLogger.println("Please start the oms manually after resolving issues.");
						// On non-Windows the automatic add-OMS patching is turned off, and a first
						// OMS in a multi-OMS setup gets add-OMS scripts generated instead.
						OPatchOMSEnv.setSkipAutoPatchAddOMS(true);
						if (OMSSPBPatchingSession.isFirstOMS && OPatchOMSEnv.isMultiOMSEnv()) {
							OLogger.println("\nGenerating the addoms scripts....");
							OMSSessionHelper.createAddOMSScript(oracleHomePath, "apply",
									OPatchOMSEnv.getPatchloc());
						}

					}
				}
			}

			OLogger.error("OUI-67073", new Object[] {OPatchOMSEnv.getPatcher(), e.getMessage()});
			throw e;
		} catch (final Error e) {
			// An Error prints the not-changed failure message only when the system was not
			// changed; it writes no status and gives no start instructions.
			OLogger.println(e.getMessage());
			if (!OMSSPBPatchingSession.isSystemAlterred) {
				OPatchAutoLogger
						.println(StringConstants.getHolisticPatchfailedMsg(OPatchOMSEnv.getOriginalCommand()));
				OLogger.println(StringConstants.getHolisticPatchfailedMsg(OPatchOMSEnv.getOriginalCommand()));
			}

			OLogger.error("OUI-67073", new Object[] {OPatchOMSEnv.getPatcher(), e.getMessage()});
			throw e;
		}
	}

	/**
	 * Plain apply. The inner try logs OUI-67005 or OUI-67073 by failure kind; the outer catch then
	 * prints warnings, timings and the log location and rethrows without a status JSON. The
	 * success path after it does the same finish and writes the status JSON. Both paths call
	 * enableConsoleOutput, which restores output muted by SDK mode.
	 */
	public void applySession(String oracleHomePath) throws Throwable {
		OMSPatchingSession.startTime = OLogger.getStatusCurrentTimeString();
		Instant start = Instant.now();
		String patchLoc = OPatchOMSEnv.getPatchloc();
		StringBuffer ts = null;
		try {
			try {
				ts = new StringBuffer("Starting " + OPatchOMSEnv.getProd() + "ApplySession" + " at ");
				OLogger.logTime(ts);

				if (!meetOUIVersionRequired()) {
					String opatchVer = OMSPatchingSession.getVersion();
					String detectedOUI = OPatchAuto.getOUIVersion();
					String requiredOUI = StringConstants.OUI_REQUIRED_VERSION;
					String msg = OLogger.getString("OUI-67114",
							new Object[] {opatchVer, detectedOUI, requiredOUI});
					throw new UnsupportedOperationException(msg);
				}

				// The state manager for omsapply is set up before the session runs; every exit
				// path after this resets it.
				OPatchAutoStateManagerFactory.initializeSpecifiedSessionStateMangaer("omsapply",
						OPatchOMSEnv.getPatchloc());

				// Apply creates no edition, unlike deploy.
				OPatchOMSEnv.setCreateEdition(false);
				OMSSessionHelper.setSupporedRUVersion(OPatchOMSEnv.getRUVersionFilePath());
				// -skipstartoms with REST API support also turns off automatic add-OMS patching,
				// which picks the messages printed below.
				if (OPatchOMSEnv.isSkipStartOms() && OMSSessionHelper.isRestAPISupported) {
					OPatchOMSEnv.setSkipAutoPatchAddOMS(true);
				}
				OMS_APPLY.process(patchLoc, null, oracleHomePath);
				// After a non-analyze apply with rollback metadata on, the subpatches are saved
				// for rollback and then their working file is removed.
				if (!OPatchOMSEnv.isReport() && OMSPatchingSession.saveRollbackMetadata) {
					OMSUtil.saveSubpatchesForRollback(oracleHomePath, oracleHomePath,
							OPatchOMSEnv.getESysPatchID());
					OMSSessionHelper.removeFile(StringConstants.getSubpatchesFile(oracleHomePath,
							OPatchOMSEnv.getESysPatchID()));
				}
				// Add-OMS reporting happens only for a real, non-bit-only, multi-OMS run with the
				// auto flag. With a job name other than the literal "jobname", job details are
				// printed; otherwise the user is pointed to "status -addomsstatus".
				if (!OPatchOMSEnv.isReport() && !OPatchOMSEnv.isBitOnly() && OPatchOMSEnv.isMultiOMSEnv()
						&& OPatchOMSEnv.isAutoFlag()) {
					if (!OPatchOMSEnv.isSkipAutoPatchAddOMS()) {
						if (!OPatchOMSEnv.getJobName().equals("jobname")) {
							OMSSessionHelper.printJobDetails(OPatchOMSEnv.getJobName());
							OLogger.println("------------------------------------------------------------------------------------");
							if (!OPatchOMSEnv.isSkipStartOms()) {
							OLogger.println("\nSuccessfully completed Primary OMS patching. The EM console will"
									+ " be accessible," + " however, to fully monitor and utilize all features you must wait until"
									+ " all other additional OMSs are patched.");
							} else {
								OLogger.println("\n****************Start oms is pending, as the"
										+ " skipstartoms flag was passed"
										+ "*******************\nSuccessfully completed Primary OMS patching."
										+ " The EM console will be accessible after the oms is started manually,"
										+ " however, to fully monitor and"
										+ " utilize all features you must wait until all other additional OMSs"
										+ " are patched.");
							}
							OLogger.println("------------------------------------------------------------------------------------");
						} else {
							OLogger.println("------------------------------------------------------------------------------------");
							if (!OPatchOMSEnv.isSkipStartOms()) {
							OLogger.println("\nSuccessfully completed Primary OMS patching. The EM console will"
										+ " be accessible," + " however, to fully monitor and utilize all features you must wait until"
											+ " all other additional OMSs are patched.\n Run '"
											+ oracleHomePath + "/OMSPatcher/omspatcher status"

											+ " -addomsstatus' for multioms patching status");
							} else {
								OLogger.println("\n****************Start oms is pending, as"
										+ " the skipstartoms flag was passed"
										+ "*******************\nSuccessfully completed Primary OMS patching."
										+ " The EM console will be accessible after"
										+ " the oms is started manually,"
										+ " however, to fully monitor and utilize all features you must wait"
										+ " until all other additional OMSs are patched.\n Run '" + oracleHomePath
										+ "/OMSPatcher/omspatcher status"
										+ " -addomsstatus' for multioms patching status");
							}
							OLogger.println("------------------------------------------------------------------------------------");
						}
					}
					if (OPatchOMSEnv.isSkipStartOms() && OPatchOMSEnv.isSkipAutoPatchAddOMS()) {
						OLogger.println("\n****************Start oms is pending, as the "
								+ "skipstartoms flag was passed"
								+ "*******************\nSuccessfully completed Primary OMS patching. The EM"
								+ " console will be accessible after the oms is started manually,"
								+ " however, to fully"
								+ " monitor and utilize all features"
								+ " you must wait until all other additional OMSs are patched.");
						OLogger.println("------------------------------------------------------------------------------------");
					}
					// A failure to create the add-OMS script is swallowed here, and the success
					// line is printed only when creation returns.
					try {
						OMSSessionHelper.createAddOMSScript(oracleHomePath, "apply", patchLoc);
						OLogger.println("Successfully created the add oms script");
					} catch (Exception e) {
					}
				}
				OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
				OPatchAutoStateManagerFactory.fallBackToPreviousStateManager();
			} catch (final ExitOPatchautoException e) {
				OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
				OLogger.error("OUI-67005", new Object[] {OPatchOMSEnv.getPatcher(), e.getMessage()});
				throw e;
			} catch (final RuntimeException e) {
				OLogger.error("OUI-67073", new Object[] {OPatchOMSEnv.getPatcher(), e.getMessage()});
				throw e;
			} catch (final Error e) {
				OLogger.error("OUI-67073", new Object[] {OPatchOMSEnv.getPatcher(), e.getMessage()});
				throw e;
			}
		} catch (Throwable e) {
			try {
				if (Integer.parseInt(OLoggerACL.invokeOLogger(this, "getWarningListLength", null)
						.toString()) != 0) {
					OLoggerACL.invokeOLogger(this, "printWarningList", null);
					if (OPatchOMSEnv.getOpatchExitCode() == 0) {
						OLogger.error("OUI-67008", new Object[] {OPatchOMSEnv.getPatcher()});
					}
				} else {
					OPatchOMSEnv.setOperSuccess(false);
				}
				ts = new StringBuffer("Finishing " + "ApplySession" + " at ");
				OLogger.logTime(ts);
				long sSpent = OPatchOMSEnv.getTotalTimeSpentOnUserInput() / 1000;
				ts = new StringBuffer("Total time spent waiting for user-input is ");
				ts.append(sSpent);
				ts.append(" seconds.  Finish at ");
				OLogger.logTime(ts);
				OMSPatchingSession.endTime = OLogger.getStatusCurrentTimeString();
				Instant end = Instant.now();
				Duration timeElapsed = Duration.between(start, end);
				OMSPatchingSession.totalPatchTime =
						String.valueOf(timeElapsed.toMinutes()) + " Minutes";

				// A failed run writes no status JSON.
				try {
					OPatchContext.destroyContextReference();
				} catch (Throwable t) {
				}
				String logFileLoc = "";
				logFileLoc = OPatchAutoLogger.getLogFileLocation();
				if (logFileLoc == null || logFileLoc.equals("")) {
					logFileLoc = OLogger.getLogFileLocation();
				}
				OLogger.println("Log file location: " + logFileLoc);
				OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
			} catch (IllegalAccessException e1) {
				throw e1;
			}
			throw e;
		}

		// Success finish: operSuccess becomes true only when the warning list is empty.
		try {
			if (Integer.parseInt(
					OLoggerACL.invokeOLogger(this, "getWarningListLength", null).toString()) != 0) {
				OLoggerACL.invokeOLogger(this, "printWarningList", null);
				if (OPatchOMSEnv.getOpatchExitCode() == 0) {
					OLogger.error("OUI-67008", new Object[] {OPatchOMSEnv.getPatcher()});
				}
			} else {
				OPatchOMSEnv.setOperSuccess(true);
			}
			ts = new StringBuffer("Finishing " + "ApplySession" + " at ");
			OLogger.logTime(ts);
			long sSpent = (OPatchOMSEnv.getTotalTimeSpentOnUserInput() / 1000);
			ts = new StringBuffer("Total time spent waiting for user-input is ");
			ts.append(sSpent);
			ts.append(" seconds.  Finish at ");
			OLogger.logTime(ts);
			OMSPatchingSession.endTime = OLogger.getStatusCurrentTimeString();
			Instant end = Instant.now();
			Duration timeElapsed = Duration.between(start, end);
			OMSPatchingSession.totalPatchTime =
					String.valueOf(timeElapsed.toMinutes()) + " Minutes";

			// The status JSON is written only here, on success, with the times set just above.
			if (OMSPatchingSession.isStatusSupported) {
				OMSUtil.generateStatusJson(oracleHomePath, "apply", "Successful");
			}
			try {
				OPatchContext.destroyContextReference();
			} catch (Throwable t) {
			}
			String logFileLoc = "";
			logFileLoc = OPatchAutoLogger.getLogFileLocation();
			if (logFileLoc == null || logFileLoc.equals("")) {
				logFileLoc = OLogger.getLogFileLocation();
			}
			OLogger.println("Log file location: " + logFileLoc);
			OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
		} catch (IllegalAccessException e) {
			throw e;
		}
	}

	/**
	 * Online deploy, the first half of a deploy then update pair. It refuses to start while
	 * predowntime_success exists. It creates a patching edition, runs the deploy session, writes
	 * the restore file for the original home, and saves the edition name into predowntime_success
	 * for the later update run. Finish and failure handling match applySession.
	 */
	public void deploySession(String oracleHomePath) throws Throwable {
		OMSPatchingSession.startTime = OLogger.getStatusCurrentTimeString();
		Instant start = Instant.now();
		String patchLoc = OPatchOMSEnv.getPatchloc();
		StringBuffer ts = null;
		try {
			try {
				ts = new StringBuffer("Starting " + OPatchOMSEnv.getProd() + "DeploySession" + " at ");
				OLogger.logTime(ts);

				if (!meetOUIVersionRequired()) {
					String opatchVer = OMSPatchingSession.getVersion();
					String detectedOUI = OPatchAuto.getOUIVersion();
					String requiredOUI = StringConstants.OUI_REQUIRED_VERSION;
					String msg = OLogger.getString("OUI-67114",
							new Object[] {opatchVer, detectedOUI, requiredOUI});
					throw new UnsupportedOperationException(msg);
				}

				OPatchAutoStateManagerFactory.initializeSpecifiedSessionStateMangaer("omsdeploy",
						OPatchOMSEnv.getPatchloc());

				File predowntimeSuccess =
						new File(oracleHomePath + File.separator + "predowntime_success");
				// An existing marker means an earlier update is incomplete or failed, so a second
				// deploy is refused.
				if (predowntimeSuccess.exists()) {
					System.out.println(
							"The file 'predowntime_success' already esists in the OMS home."
									+ " Either the 'omspatcher update' operation is not complete or completed"
									+ " with errors. Please check the omspatcher update "
									+ "logs for more details.");
					OPatchAutoLogger
							.println("The file 'predowntime_success' already esists in the OMS home. "
									+ "Either the 'omspatcher update' operation is not complete or completed"
									+ " with errors. Please check the omspatcher update "
									+ "logs for more details.");
					throw new RuntimeException(
							"The file 'predowntime_success' already esists in the OMS home.");
				}
				OPatchOMSEnv.setCreateEdition(true);
				OMSSessionHelper.setSupporedRUVersion(OPatchOMSEnv.getRUVersionFilePath());
				OMS_DEPLOY.process(patchLoc, null, oracleHomePath);
				// The home recorded in main before the environment script ran is the one the
				// restore file is written for.
				OMSUtil.writeRestoreFile(OPatchOMSEnv.getOriginalHome());
				// The marker is looked up again after the deploy session, and the MTM PREDOWNTIME
				// end step is sent only when that API is supported and the marker now exists.
				predowntimeSuccess =
						new File(oracleHomePath + File.separator + "predowntime_success");

				if (OMSSessionHelper.isMTMAPIsSupported && predowntimeSuccess.exists()) {
					OMSSessionHelper.executeEndStep("PREDOWNTIME", 0, null, "COMPLETED",
							"The predowntime is completed", "Predowntime completed, "
									+ "Need to run the downtime.");
				}
				// The edition name is saved at the predowntime_success path, the same file that
				// updateSession later requires.
				OMSSessionHelper.saveEditionName(
						oracleHomePath + File.separator + "predowntime_success",
						OPatchOMSEnv.getPatchingEditionName());
				OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
				OPatchAutoStateManagerFactory.fallBackToPreviousStateManager();
			} catch (final ExitOPatchautoException e) {
				OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
				OLogger.error("OUI-67005", new Object[] {OPatchOMSEnv.getPatcher(), e.getMessage()});
				throw e;
			} catch (final RuntimeException e) {
				OLogger.error("OUI-67073", new Object[] {OPatchOMSEnv.getPatcher(), e.getMessage()});
				throw e;
			} catch (final Error e) {
				OLogger.error("OUI-67073", new Object[] {OPatchOMSEnv.getPatcher(), e.getMessage()});
				throw e;
			}
		} catch (Throwable e) {
			try {
				if (Integer.parseInt(OLoggerACL.invokeOLogger(this, "getWarningListLength", null)
						.toString()) != 0) {
					OLoggerACL.invokeOLogger(this, "printWarningList", null);
					if (OPatchOMSEnv.getOpatchExitCode() == 0) {
						OLogger.error("OUI-67008", new Object[] {OPatchOMSEnv.getPatcher()});
					}
				} else {
					OPatchOMSEnv.setOperSuccess(false);
				}
				ts = new StringBuffer("Finishing " + "DeploySession" + " at ");
				OLogger.logTime(ts);
				long sSpent = OPatchOMSEnv.getTotalTimeSpentOnUserInput() / 1000;
				ts = new StringBuffer("Total time spent waiting for user-input is ");
				ts.append(sSpent);
				ts.append(" seconds.  Finish at ");
				OLogger.logTime(ts);
				OMSPatchingSession.endTime = OLogger.getStatusCurrentTimeString();
				Instant end = Instant.now();
				Duration timeElapsed = Duration.between(start, end);
				OMSPatchingSession.totalPatchTime =
						String.valueOf(timeElapsed.toMinutes()) + " Minutes";

				// A failed run writes no status JSON.
				try {
					OPatchContext.destroyContextReference();
				} catch (Throwable t) {
				}
				String logFileLoc = "";
				logFileLoc = OPatchAutoLogger.getLogFileLocation();
				if (logFileLoc == null || logFileLoc.equals("")) {
					logFileLoc = OLogger.getLogFileLocation();
				}
				OLogger.println("Log file location: " + logFileLoc);
				OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
			} catch (IllegalAccessException e1) {
				throw e1;
			}
			throw e;
		}

		try {
			if (Integer.parseInt(
					OLoggerACL.invokeOLogger(this, "getWarningListLength", null).toString()) != 0) {
				OLoggerACL.invokeOLogger(this, "printWarningList", null);
				if (OPatchOMSEnv.getOpatchExitCode() == 0) {
					OLogger.error("OUI-67008", new Object[] {OPatchOMSEnv.getPatcher()});
				}
			} else {
				OPatchOMSEnv.setOperSuccess(true);
			}
			ts = new StringBuffer("Finishing " + "DeploySession" + " at ");
			OLogger.logTime(ts);
			long sSpent = (OPatchOMSEnv.getTotalTimeSpentOnUserInput() / 1000);
			ts = new StringBuffer("Total time spent waiting for user-input is ");
			ts.append(sSpent);
			ts.append(" seconds.  Finish at ");
			OLogger.logTime(ts);
			OMSPatchingSession.endTime = OLogger.getStatusCurrentTimeString();
			Instant end = Instant.now();
			Duration timeElapsed = Duration.between(start, end);
			OMSPatchingSession.totalPatchTime =
					String.valueOf(timeElapsed.toMinutes()) + " Minutes";

			if (OMSPatchingSession.isStatusSupported) {
				OMSUtil.generateStatusJson(oracleHomePath, "deploy", "Successful");
			}
			try {
				OPatchContext.destroyContextReference();
			} catch (Throwable t) {
			}
			String logFileLoc = "";
			logFileLoc = OPatchAutoLogger.getLogFileLocation();
			if (logFileLoc == null || logFileLoc.equals("")) {
				logFileLoc = OLogger.getLogFileLocation();
			}
			OLogger.println("Log file location: " + logFileLoc);
			OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
		} catch (IllegalAccessException e) {
			throw e;
		}
	}

	/**
	 * Downtime half of deploy then update. It needs tempFile and predowntime_success from a
	 * finished deploy; if either is missing, status JSON is turned off and the run fails. After
	 * the update session it commits the patch, saves the edition name under .omspatcher_storage,
	 * removes the deploy working files, and on success removes tempFile only when status is
	 * supported.
	 */
	public void updateSession(String oracleHomePath) throws Throwable {
		OMSPatchingSession.startTime = OLogger.getStatusCurrentTimeString();
		Instant start = Instant.now();
		StringBuffer ts = null;

		try {
			try {
				ts = new StringBuffer("Starting " + OPatchOMSEnv.getProd() + "UpdateSession" + " at ");
				OLogger.logTime(ts);
				File tempFile = new File(oracleHomePath + File.separator + "tempFile");
				if (!tempFile.exists()) {
					OPatchAutoLogger.println(
							"Could not determine the file 'tempFile' location in the OMS home."
									+ " Either the 'omspatcher deploy' operation is not complete or completed"
									+ " with errors. Please check the omspatcher deploy logs"
									+ " for more details.");
					System.out.println(
							"Could not determine the file 'tempFile' location in the OMS home. "
									+ "Either the 'omspatcher deploy' operation is not complete or completed with"
									+ " errors. Please check the omspatcher deploy logs for more details.");
					OMSPatchingSession.isStatusSupported = false;
					throw new RuntimeException(
							"Could not determine the file 'tempFile' location in the OMS home.");
				}
				// tempFile holds the patch location left by deploy; trim drops surrounding
				// whitespace, so "/stage/p1\n" becomes "/stage/p1".
				String patchLocation =
						OMSSessionHelper.readFile(oracleHomePath + File.separator + "tempFile");
				patchLocation = patchLocation.trim();
				// The patch location is set from tempFile before the state manager is set up, so
				// it uses the deploy's patch location.
				OPatchOMSEnv.setPatchloc(patchLocation);
				String patchLoc = OPatchOMSEnv.getPatchloc();

				OPatchAutoStateManagerFactory.initializeSpecifiedSessionStateMangaer("omsupdate",
						OPatchOMSEnv.getPatchloc());

				File predowntimeSuccess =
						new File(oracleHomePath + File.separator + "predowntime_success");
				if (!predowntimeSuccess.exists()) {
					OPatchAutoLogger.println(
							"Could not determine the file 'predowntime_success'"
									+ " location in the OMS home. Either"
									+ " the 'omspatcher deploy' operation is not complete or completed with errors."
									+ " Please check the omspatcher deploy logs for more details.");
					System.out.println("Could not determine the file 'predowntime_success' "
							+ "location in the OMS home. Either the 'omspatcher deploy' operation is"
							+ " not complete or completed with errors."
							+ " Please check the omspatcher deploy logs for more details.");
					OMSPatchingSession.isStatusSupported = false;
					throw new RuntimeException(
							"Could not determine the file 'predowntime_success' location in the OMS home.");
				}

				// The cumulative downtime SQL file is removed before the update, and removed again
				// after it on non-analyze runs.
				OMSSessionHelper.removeFile(StringConstants.getCumulativeDowntimeSqlFilePath(oracleHomePath));
				OPatchOMSEnv.setCreateEdition(false);
				OMSSessionHelper.setSupporedRUVersion(OPatchOMSEnv.getRUVersionFilePath());
				OMS_UPDATE.process(patchLoc, null, oracleHomePath);

				// The patch is committed only after OMS_UPDATE returns, and the edition name then
				// goes to .omspatcher_storage/edition.
				OMSSessionHelper.commitPatch(patchLoc, oracleHomePath);
				OMSSessionHelper.saveEditionName(
						oracleHomePath + File.separator + ".omspatcher_storage" + File.separator
								+ "edition",
						OPatchOMSEnv.getPatchingEditionName());

				// Not removing the files if it is analyze mode
				if (!OPatchOMSEnv.isReport()) {

					if (OMSPatchingSession.saveRollbackMetadata) {
						OMSUtil.saveSubpatchesForRollback(oracleHomePath, oracleHomePath,
								OPatchOMSEnv.getESysPatchID());
					}

					// Deleting predowntime_success
					OMSSessionHelper.removeFile(oracleHomePath + File.separator
							+ "predowntime_success");
					OMSSessionHelper.removeFile(StringConstants.getSubpatchesFile(oracleHomePath,
							OPatchOMSEnv.getESysPatchID()));

					OMSSessionHelper.removeFile(StringConstants.getResumePropertyFile(oracleHomePath));

					OMSSessionHelper.removeFile(StringConstants.getCumulativeDowntimeSqlFilePath(oracleHomePath));
					OMSSessionHelper.removeFile(OPatchOMSEnv.getSessionVarFilePath());
				}

				if (OPatchOMSEnv.isMultiOMSEnv() && OPatchOMSEnv.isAutoFlag()) {
					if (!OPatchOMSEnv.isSkipAutoPatchAddOMS()) {
						if (!OPatchOMSEnv.getJobName().equals("jobname")) {
							OMSSessionHelper.printJobDetails(OPatchOMSEnv.getJobName());
							OLogger.println("------------------------------------------------------------------------------------");
							if (!OPatchOMSEnv.isSkipStartOms()) {
							OLogger.println("\nSuccessfully completed Primary OMS patching. The EM console will"
									+ " be accessible," + " however, to fully monitor and utilize all features you must wait "
										+ "until all other additional OMSs are patched.");
							} else {
								OLogger.println("\n****************Start oms is pending, as the"
										+ " skipstartoms flag was passed"
										+ "*******************\nSuccessfully completed Primary OMS patching."
										+ " The EM console will be accessible after the oms is started manually,"
										+ " however, to fully monitor and"
										+ " utilize all features you must wait until all other additional OMSs"
										+ " are patched.");
							}
							OLogger.println("------------------------------------------------------------------------------------");
						} else {
							OLogger.println("------------------------------------------------------------------------------------");
							if (!OPatchOMSEnv.isSkipStartOms()) {
							OLogger.println("\nSuccessfully completed Primary OMS patching. The EM console will"
									+ " be accessible," +
									" however, to fully monitor" +
											" and utilize all features you must wait until all other"
											+ " additional OMSs are patched.\n Run '" + oracleHomePath
											+ "/OMSPatcher/omspatcher status" +
											" -addomsstatus' for multioms patching status");
							} else {
								OLogger.println("\n****************Start oms is pending, as"
										+ " the skipstartoms flag was passed"
										+ "*******************\nSuccessfully completed Primary OMS patching."
										+ " The EM console will be accessible after the oms is started manually,"
										+ " however, to fully monitor and utilize all features you must wait"
										+ " until all other additional OMSs are patched.\n Run '" + oracleHomePath
										+ "/OMSPatcher/omspatcher status"
										+ " -addomsstatus' for multioms patching status");
							}
							OLogger.println("------------------------------------------------------------------------------------");
						}
					}
					// The add-OMS script is created for every multi-OMS auto run, even when auto
					// patching of added OMSs is off; a failure is swallowed.
					try {
						OMSSessionHelper.createAddOMSScript(oracleHomePath, "apply", patchLoc);
						OLogger.println("Successfully created the add oms script");
					} catch (Exception e) {
					}
					if (OPatchOMSEnv.isSkipStartOms() && OPatchOMSEnv.isSkipAutoPatchAddOMS()) {
						OLogger.println("\n****************Start oms is pending, as the "
								+ "skipstartoms flag was passed"
								+ "*******************\nSuccessfully completed Primary OMS patching. The EM "
								+ "console will be accessible after the oms is started manually, however, to fully"
								+ " monitor and utilize all features" +
									" you must wait until all other additional OMSs are patched.");
						OLogger.println("------------------------------------------------------------------------------------");

					}
				}
				OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
				OPatchAutoStateManagerFactory.fallBackToPreviousStateManager();
			} catch (final ExitOPatchautoException e) {
				OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
				OLogger.error("OUI-67005", new Object[] {OPatchOMSEnv.getPatcher(), e.getMessage()});
				throw e;
			} catch (final RuntimeException e) {
				OLogger.error("OUI-67073", new Object[] {OPatchOMSEnv.getPatcher(), e.getMessage()});
				throw e;
			} catch (final Error e) {
				OLogger.error("OUI-67073", new Object[] {OPatchOMSEnv.getPatcher(), e.getMessage()});
				throw e;
			}
		} catch (Throwable e) {
			try {
				if (Integer.parseInt(OLoggerACL.invokeOLogger(this, "getWarningListLength", null)
						.toString()) != 0) {
					OLoggerACL.invokeOLogger(this, "printWarningList", null);
					if (OPatchOMSEnv.getOpatchExitCode() == 0) {
						OLogger.error("OUI-67008", new Object[] {OPatchOMSEnv.getPatcher()});
					}
				} else {
					// The incompatible list is printed only when there are no warnings, on both
					// the failure and the success finish.
					if (Integer.parseInt(OLoggerACL.invokeOLogger(this, "getincompatibleListLength", null)
							.toString()) != 0) {
						OLoggerACL.invokeOLogger(this, "printincompatibleList", null);
					}
					OPatchOMSEnv.setOperSuccess(false);
				}
				ts = new StringBuffer("Finishing " + "UpdateSession" + " at ");
				OLogger.logTime(ts);
				long sSpent = OPatchOMSEnv.getTotalTimeSpentOnUserInput() / 1000;
				ts = new StringBuffer("Total time spent waiting for user-input is ");
				ts.append(sSpent);
				ts.append(" seconds.  Finish at ");
				OLogger.logTime(ts);
				OMSPatchingSession.endTime = OLogger.getStatusCurrentTimeString();
				Instant end = Instant.now();
				Duration timeElapsed = Duration.between(start, end);
				OMSPatchingSession.totalPatchTime =
						String.valueOf(timeElapsed.toMinutes()) + " Minutes";
				// A failed run writes no status JSON and keeps tempFile for a later update.
				try {
					OPatchContext.destroyContextReference();
				} catch (Throwable t) {
				}
				String logFileLoc = "";
				logFileLoc = OPatchAutoLogger.getLogFileLocation();
				if (logFileLoc == null || logFileLoc.equals("")) {
					logFileLoc = OLogger.getLogFileLocation();
				}
				OLogger.println("Log file location: " + logFileLoc);
				OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
			} catch (IllegalAccessException e1) {
				throw e1;
			}
			throw e;
		}

		try {
			if (Integer.parseInt(
					OLoggerACL.invokeOLogger(this, "getWarningListLength", null).toString()) != 0) {
				OLoggerACL.invokeOLogger(this, "printWarningList", null);
				if (OPatchOMSEnv.getOpatchExitCode() == 0) {
					OLogger.error("OUI-67008", new Object[] {OPatchOMSEnv.getPatcher()});
				}
			} else {
				if (Integer.parseInt(OLoggerACL.invokeOLogger(this, "getincompatibleListLength", null)
						.toString()) != 0) {
					OLoggerACL.invokeOLogger(this, "printincompatibleList", null);
				}
				OPatchOMSEnv.setOperSuccess(true);
			}
			ts = new StringBuffer("Finishing " + "UpdateSession" + " at ");
			OLogger.logTime(ts);
			long sSpent = (OPatchOMSEnv.getTotalTimeSpentOnUserInput() / 1000);
			ts = new StringBuffer("Total time spent waiting for user-input is ");
			ts.append(sSpent);
			ts.append(" seconds.  Finish at ");
			OLogger.logTime(ts);
			OMSPatchingSession.endTime = OLogger.getStatusCurrentTimeString();
			Instant end = Instant.now();
			Duration timeElapsed = Duration.between(start, end);
			OMSPatchingSession.totalPatchTime =
					String.valueOf(timeElapsed.toMinutes()) + " Minutes";

			// tempFile is removed only together with the status JSON, so with status unsupported
			// it stays after a successful update.
			if (OMSPatchingSession.isStatusSupported) {
				OMSUtil.generateStatusJson(oracleHomePath, "update", "Successful");
				OMSSessionHelper.removeFile(oracleHomePath + File.separator + "tempFile");
			}
			try {
				OPatchContext.destroyContextReference();
			} catch (Throwable t) {
			}
			String logFileLoc = "";
			logFileLoc = OPatchAutoLogger.getLogFileLocation();
			if (logFileLoc == null || logFileLoc.equals("")) {
				logFileLoc = OLogger.getLogFileLocation();
			}
			OLogger.println("Log file location: " + logFileLoc);
			OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
		} catch (IllegalAccessException e) {
			throw e;
		}

	}

	/**
	 * Rollback, by one of two paths. With -spb_patch it runs the system patch rollback on both
	 * homes through OMSUtil and sets its own status times. Otherwise it runs the rollback session,
	 * clears the saved rollback metadata and handles add-OMS reporting. Exit code 21 is set for
	 * OUI-68015 failures. The shared finish also points to the HTML execution report when one was
	 * generated.
	 */
	public void rollbackSession(final String oracleHomePath) throws Throwable {
		OMSPatchingSession.startTime = OLogger.getStatusCurrentTimeString();
		Instant start = Instant.now();
		String patchLoc = "";
		String patchid = OPatchOMSEnv.getRollbackPatchid();
		StringBuffer ts = null;
		try {
			try {
				ts = new StringBuffer("Starting " + OPatchOMSEnv.getProd() + "RollbackSession" + " at ");
				OLogger.logTime(ts);

				if (!meetOUIVersionRequired()) {
					String opatchVer = OMSPatchingSession.getVersion();
					String detectedOUI = OPatchAuto.getOUIVersion();
					String requiredOUI = StringConstants.OUI_REQUIRED_VERSION;
					String msg = OLogger.getString("OUI-67114",
							new Object[] {opatchVer, detectedOUI, requiredOUI});
					throw new UnsupportedOperationException(msg);
				}
				OPatchAutoStateManagerFactory.initializeSpecifiedSessionStateMangaer("omsrollback",
						OPatchOMSEnv.getPatchloc());
				OPatchOMSEnv.setCreateEdition(false);

				OPatchOMSEnv.setStopOMS(false);

				// The supported RU versions come from the OMS home here, not from a patch location
				// as in apply, deploy and update.
				OMSSessionHelper.setSupporedRUVersion(OPatchOMSEnv.getRUVersionFilePathFromOMSHome());
				if (OPatchOMSEnv.isSpbPatch()) {
					OMSSessionHelper.checkPreviousSessionRemnants(oracleHomePath);
					// The SPB path checks for remnants of an earlier session and starts a
					// SystemPatch log before anything is changed.
					String opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath,
							"SystemPatch", null, true);
					OLogger.println(
							OPatchOMSEnv.getPatcher() + " log file: " + opatchAutoLogFile + "\n");
					// Ids {"111","222"} become "111,222", and the status code reads that value
					// through patchIdForStatus.
					OMSPatchingSession.rollbackPatchId = String.join(",",
							OPatchOMSEnv.getUserSuppliedPatchIDs());
					OMSRollbackSession.patchIdForStatus = OMSPatchingSession.rollbackPatchId;
					OMSUtil.patchHPMOnBothHomes(oracleHomePath, "rollback", OPatchOMSEnv.isReport(),
							null);
					if (OPatchOMSEnv.isWindows()) {
						OLogger.println(StringConstants
								.getWindowsAddOMSRollbackMsg(OPatchOMSEnv.getOriginalCommand()));
					} else {
						OLogger.println(
								StringConstants.getAddOMSRollbackMsg(OPatchOMSEnv.getOriginalCommand()));
					}

					OMSPatchingSession.endTime = OLogger.getStatusCurrentTimeString();
					Instant end = Instant.now();
					Duration timeElapsed = Duration.between(start, end);
					OMSPatchingSession.totalPatchTime =
							String.valueOf(timeElapsed.toMinutes()) + " Minutes";

					if (OMSPatchingSession.isStatusSupported) {
						OMSUtil.generateStatusJson(oracleHomePath, "rollback", "Successful");
					}
				} else {
					// With rollback metadata on and no analyze, a system patch rollback deletes
					// every file from getSystemPatchFilesForRB, and a subpatch rollback removes
					// the patches for OMSRollbackSession.subPatchOH from the saved list.
					OMS_ROLLBACK.process("", OPatchOMSEnv.getUserSuppliedPatchIDs(), oracleHomePath);
					if (!OPatchOMSEnv.isReport() && OMSPatchingSession.saveRollbackMetadata) {
						if (OMSPatchingSession.systemPatchRollback) {
							for (String systemPatchFile : OPatchOMSEnv.getSystemPatchFilesForRB()) {
								OMSSessionHelper.removeFile(systemPatchFile);
							}
						}

						if (OMSPatchingSession.subPatchRollback) {

							String subpatchRB = OPatchOMSEnv.getPatchesStrForOH(OMSRollbackSession.subPatchOH);
							OMSUtil.deleteSubPatchFromFile(subpatchRB);
						}
					}

					if (!OPatchOMSEnv.isReport() && !OPatchOMSEnv.isBitOnly()) {
						if (OPatchOMSEnv.isMultiOMSEnv() && OPatchOMSEnv.isAutoFlag()) {
							// Builds the id list for the add-OMS script; each id is followed by a
							// comma and the last comma is cut, so {"111","222"} gives "111,222,"
							// and then "111,222".
							StringBuffer strBuf = new StringBuffer();
							String[] patchIDs = OPatchOMSEnv.getUserSuppliedPatchIDs();
							for (int i = 0; i < patchIDs.length; i++) {
								strBuf.append(patchIDs[i] + ",");
							}
							strBuf.delete(strBuf.length() - 1, strBuf.length());
							if (!OPatchOMSEnv.isSkipAutoPatchAddOMS()) {
								if (!OPatchOMSEnv.getJobName().equals("jobname")) {
									OMSSessionHelper.printJobDetails(OPatchOMSEnv.getJobName());
								} else {

									OLogger.println("------------------------------------------------------------------------------------");
									if (!OPatchOMSEnv.isSkipStartOms()) {
									OLogger.println("\nSuccessfully completed Primary " + "OMS patching. The EM " +
											"console will be accessible, however, to fully monitor and "
											+ "utilize all features " +
											"you must wait until all other" +
											" additional OMSs are patched.\n" + " Run '" + oracleHomePath
											+ "/OMSPatcher/omspatcher status" + " -addomsstatus' for multioms"
											+ " patching status");
									} else {
										OLogger.println("\n****************Start oms is pending, "
												+ "as the skipstartoms flag" +
												" was passed*******************\nSuccessfully "
												+ "completed Primary OMS patching. The "
												+ "EM console will be accessible after the oms is started manually,"
												+ " however, to fully monitor and utilize all features you must wait"
												+ " until all other additional"
												+ " OMSs are patched.\n" + " Run '" + oracleHomePath
												+ "/OMSPatcher/omspatcher status"
												+ " -addomsstatus' for multioms patching status");
									}

									OLogger.println("------------------------------------------------------------------------------------");
								}
							}

							// Here a failure to create the add-OMS script is not caught, so it
							// fails the rollback.
							OMSSessionHelper.createAddOMSScript(oracleHomePath, "rollback", strBuf.toString());
							OLogger.println("Successfully created the add oms script");

						}

						if (OPatchOMSEnv.isSkipStartOms() && OPatchOMSEnv.isSkipAutoPatchAddOMS()) {
							OLogger.println("\n****************Start oms is pending, as the "
									+ "skipstartoms flag was passed"
									+ "*******************\nSuccessfully completed Primary OMS patching."
									+ " The EM "
									+ "console will be accessible after the oms is started manually, however,"
									+ " to fully"
									+ " monitor and utilize all features" +
										" you must wait until all other additional OMSs are patched.");
							OLogger.println("------------------------------------------------------------------------------------");
						}
					}
				}
				OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
				OPatchAutoStateManagerFactory.fallBackToPreviousStateManager();
			} catch (final ExitOPatchautoException e) {
				OPatchAutoStateManagerFactory.getInstance().returnToNonChangeState();
				OLogger.error("OUI-67005", new Object[] {OPatchOMSEnv.getProd() + "RollbackSession",
						e.getMessage()});
				throw e;
			} catch (final RuntimeException e) {
				// An OUI-68015 message is printed as is with exit code 21 instead of the OUI-67073
				// error.
				if (OLogger.getString("OUI-68015").equals(e.getMessage())) {
					OLogger.println(OLogger.getString("OUI-68015"));
					OPatchOMSEnv.setOpatchExitCode(21);
					throw e;
				}
				OLogger.error("OUI-67073", new Object[] {OPatchOMSEnv.getProd() + "RollbackSession",
						e.getMessage()});
				throw e;
			} catch (final Error e) {
				OLogger.error("OUI-67073", new Object[] {OPatchOMSEnv.getProd() + "RollbackSession",
						e.getMessage()});
				throw e;
			}
		} catch (Throwable e) {
			try {
				if (Integer.parseInt(OLoggerACL.invokeOLogger(this, "getWarningListLength", null)
						.toString()) != 0) {
					OLoggerACL.invokeOLogger(this, "printWarningList", null);
					if (OPatchOMSEnv.getOpatchExitCode() == 0) {
						OLogger.error("OUI-67008", new Object[] {OPatchOMSEnv.getPatcher()});
					}
				} else {
					OPatchOMSEnv.setOperSuccess(false);
				}

				try {
					OPatchContext.destroyContextReference();
				} catch (Throwable t) {
				}
				ts = new StringBuffer("Finishing " + OPatchOMSEnv.getProd() + "RollbackSession" + " at ");
				OLogger.logTime(ts);
				long sSpent = (OPatchOMSEnv.getTotalTimeSpentOnUserInput() / 1000);
				ts = new StringBuffer("Total time spent waiting for user-input is ");
				ts.append(sSpent);
				ts.append(" seconds .  Finish at ");
				OLogger.logTime(ts);
				OMSPatchingSession.endTime = OLogger.getStatusCurrentTimeString();
				Instant end = Instant.now();
				Duration timeElapsed = Duration.between(start, end);
				OMSPatchingSession.totalPatchTime =
						String.valueOf(timeElapsed.toMinutes()) + " Minutes";

				// A failed run writes no status JSON.

				String logFileLoc = "";
				logFileLoc = OPatchAutoLogger.getLogFileLocation();
				if (logFileLoc == null || logFileLoc.equals("")) {
					logFileLoc = OLogger.getLogFileLocation();
				}
				OLogger.println("Log file location: " + logFileLoc);
				if (OPatchOMSEnv.isExecutionHtmlGenerated()) {
					OLogger.println("\nPlease refer \"" + OPatchOMSEnv.getExecutionHtmlPath()
							+ "\" for HTML output of the execution steps in detail.");
				}
				OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
			} catch (IllegalAccessException e1) {
				throw e1;
			}
			throw e;
		}

		try {
			if (Integer.parseInt(
					OLoggerACL.invokeOLogger(this, "getWarningListLength", null).toString()) != 0) {
				OLoggerACL.invokeOLogger(this, "printWarningList", null);
				if (OPatchOMSEnv.getOpatchExitCode() == 0) {
					OLogger.error("OUI-67008", new Object[] {OPatchOMSEnv.getPatcher()});
				}
			} else {
				OPatchOMSEnv.setOperSuccess(true);
			}

			try {
				OPatchContext.destroyContextReference();
			} catch (Throwable t) {
			}
			ts = new StringBuffer("Finishing " + OPatchOMSEnv.getProd() + "RollbackSession" + " at ");
			OLogger.logTime(ts);
			long sSpent = (OPatchOMSEnv.getTotalTimeSpentOnUserInput() / 1000);
			ts = new StringBuffer("Total time spent waiting for user-input is ");
			ts.append(sSpent);
			ts.append(" seconds .  Finish at ");
			OLogger.logTime(ts);
			OMSPatchingSession.endTime = OLogger.getStatusCurrentTimeString();
			Instant end = Instant.now();
			Duration timeElapsed = Duration.between(start, end);
			OMSPatchingSession.totalPatchTime =
					String.valueOf(timeElapsed.toMinutes()) + " Minutes";
			if (OMSPatchingSession.isStatusSupported) {
				OMSUtil.generateStatusJson(oracleHomePath, "rollback", "Successful");
			}
			String logFileLoc = "";
			logFileLoc = OPatchAutoLogger.getLogFileLocation();
			if (logFileLoc == null || logFileLoc.equals("")) {
				logFileLoc = OLogger.getLogFileLocation();
			}
			OLogger.println("Log file location: " + logFileLoc);
			if (OPatchOMSEnv.isExecutionHtmlGenerated()) {
				OLogger.println("\nPlease refer \"" + OPatchOMSEnv.getExecutionHtmlPath()
						+ "\" for HTML output of the execution steps in detail.");
			}
			OLoggerACL.invokeOLogger(this, "enableConsoleOutput", null);
		} catch (IllegalAccessException e) {
			throw e;
		}
	}

	/**
	 * Only an OMSPatcher.DEBUG system property equal to "true", in any case, sets FINEST for
	 * console and file in both OPatchOMSEnv and OLogger; any other value changes nothing. A
	 * failure to set the OLogger level is rethrown as a RuntimeException that keeps only the
	 * message.
	 */
	public static void processDebugEnvironment() throws RuntimeException {

		String debugStr = System.getProperty("OMSPatcher.DEBUG");

		if (debugStr != null) {

			if (debugStr.compareToIgnoreCase("true") == 0) {

				OPatchOMSEnv.setConsoleLogLevel(OLogger.FINEST);
				OPatchOMSEnv.setFileLogLevel(OLogger.FINEST);

				try {
					OLogger.setLogLevel(OLogger.FINEST);
					OLogger.setLogFileLevel(OLogger.FINEST);
				} catch (Exception e) {
					throw new RuntimeException(e.getMessage());
				}
			}
		}
	}

	/**
	 * Shows help for one session type. apply, deploy, update and status share OMS_APPLY with the
	 * type passed on, cleanup reads its own file through HELP, and an unknown type prints nothing.
	 */
	public static void displaySessionHelp(String sessionType) {
		OLogger.debug(OPatchOMSEnv.getProd() + "PatchingSession::displaySessionHelp() -- "
				+ "Session type is : " + sessionType);

		if (sessionType.equalsIgnoreCase("apply") || sessionType.equalsIgnoreCase("deploy")
				|| sessionType.equalsIgnoreCase("update") || sessionType.equalsIgnoreCase("status")) {
			if (OMS_APPLY instanceof Help && OMS_APPLY.helpPresent()) {
				OMS_APPLY.displayHelp(sessionType);
			}
		} else if (sessionType.equalsIgnoreCase("omsapplyprereq")) {
			if (OMS_APPLY_PREREQ instanceof Help && OMS_APPLY_PREREQ.helpPresent()) {
				OMS_APPLY_PREREQ.displayHelp();
			}
		} else if (sessionType.equalsIgnoreCase("omsrollbackprereq")) {
			if (OMS_ROLLBACK_PREREQ instanceof Help && OMS_ROLLBACK_PREREQ.helpPresent()) {
				OMS_ROLLBACK_PREREQ.displayHelp();
			}
		} else if (sessionType.equalsIgnoreCase("rollback")) {
			if (OMS_ROLLBACK instanceof Help && OMS_ROLLBACK.helpPresent()) {
				OMS_ROLLBACK.displayHelp();
			}
		} else if (sessionType.equalsIgnoreCase("commit")) {
			if (COMMIT instanceof Help && COMMIT.helpPresent()) {
				COMMIT.displayHelp();
			}
		} else if (sessionType.equalsIgnoreCase("updateidenticalpatches")) {
			if (UPDATE_IDENTICAL_PATCHES instanceof Help && UPDATE_IDENTICAL_PATCHES.helpPresent()) {
				UPDATE_IDENTICAL_PATCHES.displayHelp();
			}
		} else if (sessionType.equalsIgnoreCase("lspatches")) {
			if (LSPATCHES instanceof Help && LSPATCHES.helpPresent()) {
				LSPATCHES.displayHelp();
			}
		} else if (sessionType.equalsIgnoreCase("saveConfigurationSnapshot")) {
			if (SAVECONFIGURATIONSNAPSHOT instanceof Help && SAVECONFIGURATIONSNAPSHOT.helpPresent()) {
				SAVECONFIGURATIONSNAPSHOT.displayHelp();
			}
		} else if (sessionType.equalsIgnoreCase("resume")) {

			if (OMS_RESUME instanceof Help && OMS_RESUME.helpPresent()) {
				OMS_RESUME.displayHelp();
			}
		} else if (sessionType.equalsIgnoreCase("cleanup")) {

			HELP.displayHelp("oms_cleanup_help.txt");
		}
	}

	/**
	 * Case-sensitive check against eight fixed names; anything else, "Apply" or "deploy" for
	 * example, gives "". Used only to build the "-help" hints.
	 */
	public static String getSessionNameString(String arg) {
		if (arg.equals("apply") || arg.equals("rollback") || arg.equals("util") || arg.equals("prereq")
				|| arg.equals("version") || arg.equals("lspatches") || arg.equals("commit")
				|| arg.equals("updateidenticalpatches")) {
			return (arg);
		}

		return ("");
	}

	/**
	 * OMSSessionHelper.isOUICompatible() decides alone. The OUI_REQUIRED_VERSION in callers is only
	 * used in the message.
	 */
	private static boolean meetOUIVersionRequired() {
		return OMSSessionHelper.isOUICompatible();
	}

	/**
	 * Returns "n/a" when the version file could not be read by the last constructor.
	 */
	protected static String getVersion() {
		return version;
	}

	/**
	 * Reads the OMSPATCHER_VERSION entry ("OMSPATCHER_VERSION:<version>") from the embedded version file.
	 */
	protected String initVersion() {
		String fileName = "/oracle/opatchauto/oms/version.txt";
		String ver = "n/a";
		try {
			// The leading "/" resolves the name from the classpath root whatever the runtime
			// class; fileName only feeds the error message.
			InputStream is = getClass().getResourceAsStream("/oracle/opatchauto/oms/version.txt");

			BufferedReader br = new BufferedReader(new InputStreamReader(is));

			String entry = null;
			while ((entry = br.readLine()) != null) {
				if (entry.startsWith("OMSPATCHER_VERSION")) {
					StringTokenizer st = new StringTokenizer(entry, ":");
					if (st.hasMoreTokens()) {
						st.nextToken();
						if (st.hasMoreTokens()) {
							ver = st.nextToken();
							ver = ver.trim();
							break;
						}
					}
				}
			}
			br.close();
		} catch (Throwable t) {
			StringBuffer buff = new StringBuffer(
					"OPatchOMSEnv::getOPatchVersion() cannot read embed version file " + fileName);
			OLogger.debug(buff);
		}

		return (ver);
	}

	/**
	 * Runs this session on the given home; the sessions started this way (lspatches, resume,
	 * restore, updateedition) override it.
	 */
	protected void process(String oracleHomePath) throws RuntimeException, Error {
		throw new UnsupportedOperationException("The session " + name + " cannot process the home "
				+ oracleHomePath + ".");
	}

	/**
	 * The base type always reports help as present.
	 */
	public boolean helpPresent() {
		return true;
	}

	/**
	 * The name has no leading "/", so it is resolved relative to the package of the object's
	 * runtime class. Lines that start with "/" are treated as comment lines and dropped. The text
	 * is printed with a leading newline, and a missing resource or read error prints OUI-67108
	 * with the file name.
	 */
	public void displayHelp(String helpFileName) {
		String thisLine;
		StringBuffer helpM = new StringBuffer("\n");

		try {
			InputStream is = getClass().getResourceAsStream(helpFileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));

			while ((thisLine = br.readLine()) != null) {

				if (thisLine.startsWith("/")) {
					continue;
				}

				helpM.append(thisLine);
				helpM.append("\n");

			}
			OLogger.println(helpM.toString());
			br.close();
			is.close();
		} catch (Exception e) {
			String msg = OLogger.getString("OUI-67108", new Object[] {helpFileName});
			OLogger.println(msg);
		}
	}

	/**
	 * AgentPatcher gets the agent help file; every other patcher gets the OMS one.
	 */
	public void displayHelp() {
		if (OPatchOMSEnv.getPatcher().equalsIgnoreCase("AgentPatcher")) {
			displayHelp("opatchauto_agent_help.txt");
		} else {
			displayHelp("opatchauto_oms_help.txt");
		}
	}
}
