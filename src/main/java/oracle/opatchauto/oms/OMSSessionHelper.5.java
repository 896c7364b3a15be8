package oracle.opatchauto.oms;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import oracle.opatch.system.automation.AutomationHelper;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatch.system.automation.jaxb.AutomationVariables;
import oracle.opatch.system.automation.jaxb.Command;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.opatch.system.automation.jaxb.OmsDeregister;
import oracle.opatch.system.automation.jaxb.OmsLifecycleAction;
import oracle.opatch.system.automation.jaxb.OmsRegister;
import oracle.opatch.system.automation.jaxb.OmsRepManager;
import oracle.opatch.system.automation.jaxb.PatchingPhase;
import oracle.opatch.system.automation.jaxb.RcuApply;
import oracle.opatch.system.automation.jaxb.RcuRollback;
import oracle.opatch.system.automation.jaxb.Variable;
import oracle.opatchauto.oms.omsactivities.OMSActivity;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.patchverbs.CommandActionEl;
import oracle.opatchauto.oms.patchverbs.GCDeRegisterActionEl;
import oracle.opatchauto.oms.patchverbs.GCLifecycleActionEl;
import oracle.opatchauto.oms.patchverbs.GCRcuApplyActionEl;
import oracle.opatchauto.oms.patchverbs.GCRcuRollbackActionEl;
import oracle.opatchauto.oms.patchverbs.GCRegisterActionEl;
import oracle.opatchauto.oms.patchverbs.GCRepManagerActionEl;
import oracle.opatchauto.oms.patchverbs.InterviewEl;
import oracle.opatchauto.oms.patchverbs.ParserObject;

/**
 * 
 * This class contains all helper routines for
 * OMSSessionContainer routines. Few helper routines
 * also should be used by some OMSPatcher Class outside
 * of this package.
 *
 */

public class OMSSessionHelper {

  // Marker object for Reflection Purpose
  private static OMSSessionHelper markerObj = new OMSSessionHelper();

  /**
   * A null or empty host counts as local. Any failure, such as a name that does not resolve,
   * returns false instead of throwing.
   */
  public static boolean isLocalHost(String host) {
    try {
      if (host == null || host.equals("")) {
        OLogger.debug("Since host is empty, OMSPatcher will take this as 'local host'.");
        return true;
      }

      // Enumerate All NetworkInterface()
      Enumeration<NetworkInterface> enumIter = NetworkInterface.getNetworkInterfaces();
      // Addresses from every interface are collected, loopback included, so "localhost" can match.
      List<InetAddress> addressList = new ArrayList<InetAddress>();

      OLogger.printlnOnLogAndVerbose("List of host address(es) for this machine:");

      while (enumIter.hasMoreElements()) {
        NetworkInterface networkInterface = enumIter.nextElement();

        // Enumerate All InetAddress()
        Enumeration addresses = networkInterface.getInetAddresses();

        while (addresses.hasMoreElements()) {
          InetAddress address = (InetAddress) addresses.nextElement();
          addressList.add(address);

          OLogger
              .printlnOnLogAndVerbose("Local Host Name [" + address.getHostName() + "] " + "IP [" + address.getHostAddress()
                  + "]");
        }
      }

      // getByName yields one address, so only that address of a multi-homed host is checked.
      InetAddress inputAddress = InetAddress.getByName(host);
      OLogger.printlnOnLogAndVerbose("Host address from OMS repository recorded server [" + inputAddress.getHostName()
          + "] " + "IP [" + inputAddress.getHostAddress() + "]");

      // InetAddress.equals compares the raw IP, so a host name and an IP literal for the same
      // address both match.
      if (!addressList.contains(inputAddress))
        return false;
      else
        return true;

    }
    catch (Exception e) {
      OLogger.printStackTrace(e);
      return false;
    }
  }

  /**
   * 
   * @param  path relative or absolute path
   * @return return platform dependent path
   */
  public static String getPlatformDependentPath(String path)
      throws Exception {
    String tmp = "";
    // Both separators are accepted. For example "a\.\b/c" becomes "a/b/c" with '/' as the
    // separator: "." parts are dropped and no separator follows the last part.
    path = path.replace('\\', '/');
    // split drops trailing empty strings, so a trailing slash is not kept. A leading slash gives
    // an empty first part, so the result still starts with a separator.
    String[] splitedStr = path.split("/");
    String seperate = File.separator;

    if (splitedStr == null) {
      throw new Exception("OMSSessionHelper::" + "getPlatformDependentPath(): Input string is invalid");
    }

    for (int i = 0; i < splitedStr.length; i++) {
      if (!splitedStr[i].equals("."))// skip the "." entries
      {
        // The separator is removed only when the last part is kept. If the last part is ".", the
        // output keeps the separator after the part before it.
        if (i == splitedStr.length - 1)// the last
        {
          seperate = "";
        }
        tmp += splitedStr[i] + seperate;
      }
    }
    return tmp;
  }

  /**
   * Each column is right-aligned to its longest cell plus two spaces, and the same width is used
   * on every row.
   */
  public static void printTable(String[][] table) {
    // Find out the maximum number of columns
    int maxColumns = 0;

    for (int i = 0; i < table.length; i++)
      maxColumns = Math.max((table[i] != null ? table[i].length : 0), maxColumns);

    // Keeps length of the longest column per column
    int[] lengths = new int[maxColumns];

    // Now find out the longest data in every column
    for (int i = 0; i < table.length; i++)
      for (int j = 0; (table[i] != null) && (j < table[i].length); j++)
        lengths[j] = Math.max((table[i][j] != null ? table[i][j].length() : 0), lengths[j]);

    // Now that we have lengths just generate the
    // row format that will be used with printf()
    String[] formats = new String[lengths.length];

    // A longest cell of 5 characters gives "%1$7s". The last column ends the line; the others end
    // with one space.
    for (int i = 0; i < lengths.length; i++)
      formats[i] = "%1$" + (lengths[i] + 2) + "s" + ((i + 1) == lengths.length ? "\n" : " ");

    // Now print it all
    if (table != null)
      for (int i = 0; i < table.length; i++)
        for (int j = 0; (table[i] != null) && (j < table[i].length); j++)
          System.out.printf(formats[j], table[i][j]);
  }

  /**
   * 
   * @param  xmlfile automation XML file
   * @return ParserObject representation of the XML file
   */
  public static ParserObject loadAutomationFile(File xmlfile)
      throws Exception {
    // A missing file returns null rather than throwing, so callers must check for null.
    if (!xmlfile.exists())
      return (ParserObject) null;

    ParserObject parserObject = loadAutomationFileStream(new FileInputStream(xmlfile));
    // The file name is stored only on this path; results built straight from a stream carry no
    // name.
    parserObject.setFileName(xmlfile.getName());

    return parserObject;
  }

  // Flag to verify if -treatAsSingleOMS command is provided in default session
  protected static boolean isSingleOMSSwitchProvided() {
    Properties props = OPatchOMSEnv.getOPatchProperties();

    String singleOMSMode = props.getProperty("OMSPatcher.TREAT_AS_SINGLE_OMS");

    if (singleOMSMode != null) {
      // Boolean(String) is true only for "true" in any letter case; any other value, or a missing
      // key, means false.
      Boolean value = new Boolean(singleOMSMode);
      return value.booleanValue();
    }
    else
      return false;
  }

  // Flag to verify if ignore automation is specified or not
  protected static boolean isIgnoreAutomationExecution() {
    Properties props = OPatchOMSEnv.getOPatchProperties();

    String ignoreAutomationMode = props.getProperty("OMSPatcher.IGNORE_AUTOMATION");

    if (ignoreAutomationMode != null) {
      Boolean value = new Boolean(ignoreAutomationMode);
      return value.booleanValue();
    }
    else
      return false;
  }

  // Flag to verify if the current-OMS-only repo driver mode is set in default session
  public static boolean isRepoDriverMode() {
    Properties props = OPatchOMSEnv.getOPatchProperties();

    String repoDriverMode = props.getProperty("OMSPatcher.CURRENT_OMS_ONLY_REPO_DRIVER_MODE");

    if (repoDriverMode != null) {
      Boolean value = new Boolean(repoDriverMode);
      return value.booleanValue();
    }
    else
      return false;
  }

  /**
   * 
   * @param  xmlFileStream automation XML stream
   * @return ParserObject representation of the stream
   */
  public static ParserObject loadAutomationFileStream(InputStream xmlFileStream)
      throws Exception {
    // Every action is read into a ParserObject, grouped by action type. Within each group, the XML
    // order is kept.
    ParserObject parserObject = new ParserObject();
    AutomationHelper helper = null;
    try {
      // Failures here, Errors included, are logged. Non-Exceptions are rethrown as a plain
      // Exception that keeps only the message.
      helper = AutomationHelper.getInstance();
    }
    catch (Exception e) {
      OLogger.printStackTrace(e);
      throw e;
    } catch(Throwable t){
      OLogger.printStackTrace(t);
      throw new Exception(t.getMessage());
    }

    try {

      Automation automation = helper.readAutomation(xmlFileStream, true);

      AutomationVariables interview = automation.getAutomationVariables();
      if (null != interview) {
        List<Variable> interviewList = interview.getVariable();
        Iterator varIterator = interviewList.iterator();
        Variable promptObj = null;
        String key = null;
        String question = null;
        boolean required = false;
        String defaultValue = null;
        boolean mask = false;
        InterviewEl interviewEl = null;
        while (varIterator.hasNext()) {
          promptObj = (Variable) varIterator.next();
          // A variable with no prompt gets an empty question, and one with no default gets an
          // empty default. Neither is stored as null.
          key = promptObj.getName();
          question = "";
          if ((null != promptObj.getPromptUser())) {
            question = promptObj.getPromptUser().getValue();
          }
          required = Boolean.valueOf(promptObj.isRequired());
          defaultValue = promptObj.getDefaultValue();
          if (null == defaultValue) {
            defaultValue = "";
          }
          mask = Boolean.valueOf(promptObj.isSecured());
          interviewEl = new InterviewEl();
          interviewEl.setMaskValue(mask);
          interviewEl.setQuestionValue(question);
          interviewEl.setRequiredValue(required);
          interviewEl.setDefaultValue(defaultValue);
          interviewEl.setKeyValue(key);
          parserObject.addInterviewElement(interviewEl);
        }
      }

      // Index 0 is the pre-patch phase and index 1 is the post-patch phase. Only index 0 sets
      // preAction, which is how later steps tell pre actions from post actions.
      PatchingPhase[] phases = new PatchingPhase[2];
      phases[0] = automation.getPrePatchApplication();
      phases[1] = automation.getPostPatchApplication();

      for (int phaseIndex = 0; phaseIndex < 2; phaseIndex++) {
        PatchingPhase phase = phases[phaseIndex];

        // A phase missing from the XML is skipped.
        if (null != phase) {
          List<ActionType> list = AutomationHelper.getActionOrContextList(phase);

          Iterator actionIterator = list.iterator();

          // Action types not matched below are ignored without error.
          while (actionIterator.hasNext()) {
            ActionType element = (ActionType) actionIterator.next();
            ActionType action = (ActionType) element;
            if ((Object) action instanceof CommandAction) {
              CommandAction cAction = (CommandAction) (Object) action;
              List commands = (List) cAction.getCommand();
              if (commands != null) {
                // Each Command becomes its own element, and all of them share the runAs of the
                // enclosing CommandAction.
                for (int i = 0; i < commands.size(); i++) {
                  Command cmd = (Command) commands.get(i);

                  String runAs = cAction.getRunAs();
                  String completeScriptPath = cmd.getSource().getValue();
                  List parameters = cmd.getParameter();
                  CommandActionEl commandEl = new CommandActionEl(runAs, completeScriptPath, parameters);

                  if (phaseIndex == 0) {
                    commandEl.setPreAction(true);
                  }
                  parserObject.addCommandActionElement(commandEl);
                }
              }
            }
            else if ((Object) action instanceof OmsLifecycleAction) {
              OmsLifecycleAction cAction = (OmsLifecycleAction) (Object) action;
              String actionType = cAction.getType();
              GCLifecycleActionEl lifeCycleEl = new GCLifecycleActionEl();
              lifeCycleEl.setLifeCycleActionType(actionType);
              if (phaseIndex == 0) {
                lifeCycleEl.setPreAction(true);
              }
              parserObject.addOMSLifeCycleActionElement(lifeCycleEl);
            }
            else if ((Object) action instanceof RcuApply) {
              RcuApply cAction = (RcuApply) (Object) action;
              String rcuReference = cAction.getRcuReference();
              String pluginHome = cAction.getPluginHome();
              GCRcuApplyActionEl rcuApplyEl = new GCRcuApplyActionEl();
              rcuApplyEl.setRcuReference(rcuReference);
              // Optional attributes are copied only when present, so setters are never called with
              // null.
              if (pluginHome != null) {
                rcuApplyEl.setPluginHome(pluginHome);
              }
              if (phaseIndex == 0) {
                rcuApplyEl.setPreAction(true);
              }
              parserObject.addOMSRcuApplyActionElement(rcuApplyEl);
            }
            else if ((Object) action instanceof RcuRollback) {
              RcuRollback cAction = (RcuRollback) (Object) action;
              String rcuReference = cAction.getRcuReference();
              String pluginHome = cAction.getPluginHome();
              GCRcuRollbackActionEl rcuRollbackEl = new GCRcuRollbackActionEl();
              rcuRollbackEl.setRcuReference(rcuReference);
              if (pluginHome != null) {
                rcuRollbackEl.setPluginHome(pluginHome);
              }
              if (phaseIndex == 0) {
                rcuRollbackEl.setPreAction(true);
              }
              parserObject.addOMSRcuRollbackActionElement(rcuRollbackEl);
            }
            else if ((Object) action instanceof OmsRegister) {
              OmsRegister cAction = (OmsRegister) (Object) action;
              GCRegisterActionEl registerEl = new GCRegisterActionEl();
              registerEl.setService(cAction.getService());
              if (cAction.getRegister() != null) {
                registerEl.setRegister(cAction.getRegister());
              }
              if (cAction.getRegisterList() != null) {
                registerEl.setRegisterList(cAction.getRegisterList());
              }
              if (cAction.getPluginId() != null) {
                registerEl.setPluginId(cAction.getPluginId());
              }
              if (phaseIndex == 0) {
                registerEl.setPreAction(true);
              }
              parserObject.addOMSRegisterActionElement(registerEl);
            }
            else if ((Object) action instanceof OmsDeregister) {
              OmsDeregister cAction = (OmsDeregister) (Object) action;
              GCDeRegisterActionEl deregisterEl = new GCDeRegisterActionEl();
              deregisterEl.setService(cAction.getService());
              if (cAction.getRegister() != null) {
                deregisterEl.setRegister(cAction.getRegister());
              }
              if (cAction.getRegisterList() != null) {
                deregisterEl.setRegisterList(cAction.getRegisterList());
              }
              if (cAction.getPluginId() != null) {
                deregisterEl.setPluginId(cAction.getPluginId());
              }
              if (phaseIndex == 0) {
                deregisterEl.setPreAction(true);
              }
              parserObject.addOMSDeRegisterActionElement(deregisterEl);
            }
            else if ((Object) action instanceof OmsRepManager) {
              OmsRepManager cAction = (OmsRepManager) (Object) action;
              GCRepManagerActionEl repManagerEl = new GCRepManagerActionEl();
              repManagerEl.setAction(cAction.getAction());
              if (phaseIndex == 0) {
                repManagerEl.setPreAction(true);
              }
              parserObject.addOMSRepManagerActionElement(repManagerEl);
            }
          }

        }
      }
    }
    catch (Exception e) {
      OLogger.printStackTrace(e);
      throw e;
    } catch(Throwable t){
      OLogger.printStackTrace(t);
      throw new Exception(t.getMessage());
    }

    return parserObject;

  }

  /**
   * All construct methods join values with single spaces and no quoting, so coreOH, oh, patch
   * locations and phBaseFile must each be one token with no spaces.
   */
  public static String constructOPatchDeobfuscateCommand(String patchIds, String coreOH, String oh) {
    StringBuffer buff = new StringBuffer(coreOH);

    buff.append(File.separator);
    buff.append("OPatch");
    buff.append(File.separator);
    buff.append("opatch");
    buff.append(" ");
    buff.append("util");
    buff.append(" ");
    buff.append("Deobfuscate");
    buff.append(" ");
    buff.append("-id");
    buff.append(" ");
    buff.append(patchIds);
    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(oh);
    buff.append(" ").append("-silent");

    return buff.toString();
  }

  public static String constructOPatchNApplyCommandForExecution(String patchLocation, String coreOH, String oh,
      OMSActivity oa) {
    StringBuffer buff = new StringBuffer(coreOH);

    buff.append(File.separator);
    buff.append("OPatch");
    buff.append(File.separator);
    buff.append("opatch");
    buff.append(" ");
    buff.append("napply");
    buff.append(" ");
    buff.append(patchLocation);
    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(oh);
    buff.append(" ").append("-invPtrLoc");
    buff.append(" ").append(OPatchOMSEnv.getGlobalInvPtrLoc());
    buff.append(" ").append("-silent");

    return buff.toString();
  }

  public static String constructOPatchLspatchesCommand(String coreOH, String oh) {
    StringBuffer buff = new StringBuffer(coreOH);

    buff.append(File.separator);
    buff.append("OPatch");
    buff.append(File.separator);
    buff.append("opatch");
    buff.append(" ");
    buff.append("lspatches");
    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(oh);

    return buff.toString();
  }
  
  public static String constructOPatchNoOpPatchesCommand(String coreOH, String oh, String phBaseFile) {
    StringBuffer buff = new StringBuffer(coreOH);

    buff.append(File.separator);
    buff.append("OPatch");
    buff.append(File.separator);
    buff.append("opatch");
    buff.append(" ");
    buff.append("prereq");
    buff.append(" ");
    buff.append("CheckForNoOpPatches");
    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(oh);
    buff.append(" ").append("-phbasefile");
    buff.append(" ");
    buff.append(phBaseFile);
    buff.append(" ").append("-silent");

    return buff.toString();
  }

  public static String constructOPatchConflictPatchesCommand(String coreOH, String oh, String phBaseFile) {
    StringBuffer buff = new StringBuffer(coreOH);

    buff.append(File.separator);
    buff.append("OPatch");
    buff.append(File.separator);
    buff.append("opatch");
    buff.append(" ");
    buff.append("prereq");
    buff.append(" ");
    buff.append("CheckConflictAgainstOH");
    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(oh);
    buff.append(" ").append("-phbasefile");
    buff.append(" ");
    buff.append(phBaseFile);
    buff.append(" ").append("-silent");

    return buff.toString();
  }

  public static String constructOPatchNApplyCommandForExecWithPhBaseFile(String phBaseFile, String coreOH, String oh,
      boolean isReport) {
    StringBuffer buff = new StringBuffer(coreOH);

    buff.append(File.separator);
    buff.append("OPatch");
    buff.append(File.separator);
    buff.append("opatch");
    buff.append(" ");
    buff.append("napply");

    // -report goes right after napply and before -oh.
    if (isReport) {
      buff.append(" ");
      buff.append("-report");
    }

    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(oh);
    buff.append(" ").append("-phbasefile");
    buff.append(" ");
    buff.append(phBaseFile);
    buff.append(" ").append("-silent");
    return buff.toString();
  }

  public static String constructOPatchVersionCommand(String coreOH, String oh) {
    StringBuffer buff = new StringBuffer(coreOH);

    buff.append(File.separator);
    buff.append("OPatch");
    buff.append(File.separator);
    buff.append("opatch");
    buff.append(" ");
    buff.append("version");
    buff.append(" ");
    buff.append("-oh");
    buff.append(" ").append(oh);
    buff.append(" ").append("-silent");

    return buff.toString();
  }

  /**
   * Runs the Java at OMS_JAVA_EXEC_LOC under coreOH on the jar from getOpatchJar, with
   * ORACLE_HOME=oh as the target.
   */
  public static String constructOPatchUpgradeCommand(String coreOH, String oh, String opatchNum) {
    StringBuffer buff = new StringBuffer(coreOH);

    buff.append(File.separator);
    buff.append(StringConstants.OMS_JAVA_EXEC_LOC);
    buff.append(" ");
    buff.append("-jar");
    buff.append(" ");
    buff.append(StringConstants.getOpatchJar(coreOH, opatchNum));
    buff.append(" ").append("-silent");
    buff.append(" ").append("ORACLE_HOME");
    buff.append("=").append(oh);

    return buff.toString();
  }

  public static String constructMaxOPatchVersionCommand(String coreOH, String oh, String opatchNum) {
    StringBuffer buff = new StringBuffer(coreOH);

    buff.append(File.separator);
    buff.append(StringConstants.OMS_JAVA_EXEC_LOC);
    buff.append(" ");
    buff.append("-jar");
    buff.append(" ");
    buff.append(StringConstants.getOpatchJar(coreOH, opatchNum));
    buff.append(" ").append("-version");
    buff.append(" ").append("-silent");

    return buff.toString();
  }

  /**
   * These flags use the same property keys that isIgnoreAutomationExecution, isRepoDriverMode and
   * isSingleOMSSwitchProvided read, so the child run sees them as its own settings.
   */
  public static String constructOPatchAutoApplyCommandForExecution(String sysPatchLocation, String coreOH, boolean ignoreAutomation, boolean bitOnly,
      OMSActivity oa) {
    StringBuffer buff = new StringBuffer(coreOH);

    buff.append(File.separator);
    buff.append("OMSPatcher");
    buff.append(File.separator);
    buff.append("omspatcher");
    buff.append(" ");
    buff.append("apply");
    buff.append(" ");
    buff.append(sysPatchLocation);
    buff.append(" ");
    // Here -oh is coreOH itself, not a separate target home.
    buff.append("-oh");
    buff.append(" ").append(coreOH);
    buff.append(" ").append("-invPtrLoc");
    buff.append(" ").append(OPatchOMSEnv.getGlobalInvPtrLoc());
    buff.append(" ").append("-silent");
    // With bitOnly, neither IGNORE_AUTOMATION nor CURRENT_OMS_ONLY_REPO_DRIVER_MODE is passed;
    // otherwise repo driver mode is always set.
    if (bitOnly) {
      buff.append(" ").append("-bitonly");
    } else {
      
      if (ignoreAutomation ) {
        buff.append(" ");
        buff.append("OMSPatcher.IGNORE_AUTOMATION=true");
      }
      buff.append(" ");
      buff.append("OMSPatcher.CURRENT_OMS_ONLY_REPO_DRIVER_MODE=true");
    }
    // TREAT_AS_SINGLE_OMS=true is added in every mode.
    buff.append(" ");
    buff.append("OMSPatcher.TREAT_AS_SINGLE_OMS=true");

    // The activity ID is passed only when an activity is given; a null oa leaves the key out.
    if (oa != null) {
      buff.append(" ");
      buff.append("OMSPatcher.OMS_ACTIVITY_ID");
      buff.append("=");
      buff.append(oa.getActivityID());
    }

    return buff.toString();
  }

  /**
   * Close the current OLogger log file. 
   * Switch the console output back on.
   */
  public static void closeLogFile() {
    // Close Log File - Use Reflection
    try {
      // The order matters: the log is closed and console output is turned back on before the
      // session fields are cleared and buffered output is flushed at the end.
      OPatchOMSACL.invokeOLogger(markerObj, "closeLogFile", null);
      OPatchOMSACL.invokeOLogger(markerObj, "enableConsoleOutput", null);
      OPatchOMSACL.invokeOLogger(markerObj, "resetWarningList", null);
    }
    catch (IllegalAccessException e) {
      // ignored; the session state is reset below anyway
    }

    // These resets also run when the reflective calls throw IllegalAccessException, so the next
    // session never inherits this session's patch ID, location or name.
    OPatchOMSEnv.setSpecifiedOLoggerPatchID("");
    OPatchOMSEnv.setSpecifiedOLoggerPatchLoc("");
    OPatchOMSEnv.setLogFileLocationSpecified(false);
    OPatchOMSEnv.setSessionName("");

    // This runs after enableConsoleOutput so buffered lines reach stdout.
    OLogger.flushBufferToStdOutput();
  }

  /**
   * Reinit the logging mechanism with the given log file location.
   */
  public static void reInitLogFile(String logFileLocation)
      throws Exception {
    // Exceptions from the reflective call reach the caller unchanged, so a failed re-init is never
    // silently ignored.
    try {
      // The logger is reached only through OPatchOMSACL, with markerObj passed as the calling
      // object.
      OPatchOMSACL.invokeOLogger(markerObj, "reInitJavaLogger", new Object[] { logFileLocation, "OFF", "INFO", false });
    }
    catch (Exception e) {
      throw e;
    }
  }
}
