/*
 * Undoes a failed pre-downtime patching run on a home and puts the home back as it was. process
 * checks the marker files, reads the clone home paths and their sub-patch IDs, and builds a
 * restore command file with getCommandsToRun. It collects credentials and runs that file with
 * executeRestoreCmds, then releases the lock, drops the edition and deletes the clone home and the
 * state files. The static fields are set in process and read by the static helpers, so they must
 * be filled before getCommandsToRun runs. A failed attempt leaves a record of completed commands
 * and its log file name, so a rerun skips finished work and writes to the same log.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.stream.Stream;

import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

public class OMSRestoreSession extends OMSPatchingSession implements Help {
	protected OMSRestoreSession(String sessionName, boolean readOnly)
    {
        super(sessionName, readOnly);
    }
    
    /**
     * Static state shared by process and the static helpers: orgOracleHome and the two clone paths
     * feed checkOldFileExist and addRollbackCmd, and repoConnStr feeds the DLF step in
     * executeRestoreCmds.
     */
    private static String orgOracleHome = "";
    private static String cloneOracleHome = "";
    private static String cloneExtOracleHome = "";
    private static String repoConnStr = "";
    /**
     * Properties file keyed by a clone home path; the value under each key is that home's
     * sub-patch ID list.
     */
    private static String subPatchesFile = "";
    
	@Override
	protected void process(String oracleHomePath) throws RuntimeException, Error 
	{
		// Kept so checkOldFileExist can map clone-home paths back to this home.
		orgOracleHome = oracleHomePath;
		OLogger.debug("OMSRestoreSession::process()");
		
		OMSPatchingSession.isStatusSupported= false;
		boolean isProcessStarted = false;
		OMSPatchingSession.startTime = OLogger.getStatusCurrentTimeString();    	
    	Instant start=Instant.now();
    	
    	String opatchAutoLogFile = "";
    	StringBuffer restoreSucCmd = new StringBuffer();
    	// Holds the log file name from an earlier failed restore; when it exists, logging
    	// continues in that same file.
    	String opatchAutoLogFileName = oracleHomePath + File.separator + "restoreLogFile";
    	try
    	{
    		OPatchOMSEnv.setSessionType("restore");
    		if(new File(opatchAutoLogFileName).exists())
    			opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath, OMSSessionHelper.readFile(opatchAutoLogFileName).trim());
    		else
    			opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath, "SystemPatch", null,true);
    	
    		OLogger.println(OPatchOMSEnv.getPatcher()+" log file: " + opatchAutoLogFile + "\n");
    		
    		File resumeExeFile = new File(oracleHomePath + File.separator + "resumeExeFile");
    		// Restore and resume are exclusive: once the resume marker exists, the process ends
    		// here with exit status 0.
    		if(resumeExeFile.exists())
    		{
    			OLogger.println("The restore cannot be executed as the resume was already attempted");
    			System.exit(0);
    		}
    		
    		File cloneHomeFile = new File(oracleHomePath + File.separator + "CloneHome");
    		if(!cloneHomeFile.exists())
    		{
    			OPatchAutoLogger.println("The restore cannot be executed as there is no predowntime failure");
    			System.out.println("The restore cannot be executed as there is no predowntime failure");
    			System.exit(0);
    		}
    		
    		String omspatcherPropFile = StringConstants.getNZDTPatchingPropertyFile(oracleHomePath);
    		// Patch location recorded by the earlier session; trimmed to drop a trailing newline.
    		String patchLocation = OMSSessionHelper.readFile(oracleHomePath + File.separator + "tempFile");
    		patchLocation = patchLocation.trim();
    		
            if(OPatchOMSEnv.isWindows())
                patchLocation = patchLocation.replace("/", "\\");
    		
    		// Determine the sub patches of the system patch
    		String systemPatchId = OMSUtil.getPatchIdFromLoc(patchLocation).trim();
    		subPatchesFile = StringConstants.getSubpatchesFile(oracleHomePath, systemPatchId);
    		
    		cloneOracleHome = OMSUtil.getProperty("CLONED_HOME_PATH", omspatcherPropFile);
    		// An absent or empty value means no sub-patches for the clone home, so no sub-patch
    		// IDs are set and addRollbackCmd emits no nrollback command for it.
    		String patchid = OMSUtil.getProperty(cloneOracleHome,subPatchesFile);
    		if(patchid!=null && !patchid.equals(""))
    		{
    			OPatchOMSEnv.setSubPatchIDs(patchid.trim());
    			OMSUtil.deObfuscatePatchContent(oracleHomePath, cloneOracleHome,patchid.trim());
    		}
    		
    		cloneExtOracleHome= OMSUtil.getProperty("CLONED_EXT_HOME_PATH", omspatcherPropFile);
    		patchid = OMSUtil.getProperty(cloneExtOracleHome,subPatchesFile);
    		if(patchid!=null && !patchid.equals("")){
    			OPatchOMSEnv.setSubPatchIDs(patchid.trim());
    			OMSUtil.deObfuscatePatchContent(oracleHomePath, cloneExtOracleHome,patchid.trim());
    		}

    		// Must follow the property reads above, because addRollbackCmd reads cloneOracleHome,
    		// cloneExtOracleHome and subPatchesFile.
    		getCommandsToRun(oracleHomePath);
    		
    		//prompt for password
    		OPatchAutoLogger.println("User name will be picked from previous session");
    		OMSSessionHelper.getUserFromSessionFile();
    		
    		// Passwords are prompted for only when no value is already held (empty string).
    		if ("".equals(OPatchOMSEnv.getDbPassword()))
    			OMSSessionHelper.getDbPwd();
         
    		if ("".equals(OPatchOMSEnv.getSysmanPwd()))     		
    			OMSSessionHelper.getSysmanPwd();    		
    		
    		// From here on, a failure writes a "Failed" status JSON and saves the log file name
    		// for a rerun.
    		OMSPatchingSession.isStatusSupported= true;
    		isProcessStarted = true;
    		// Obtain repo Conn String and user name
    		
    		Object[] repoConnDetails= OMSSessionHelper.getReposConnectionDetails(oracleHomePath);
            // Element 0 is the connection string and element 1 is the repository user name.
            repoConnStr = (String)repoConnDetails[0];
            String repoUserName = (String)repoConnDetails[1];
            
            // recompiling invalid objects
            if (OMSSessionHelper.hasInvalidObjectsInDB(repoConnStr, "sysman", OPatchOMSEnv.getSysmanPwd(), false))
            {
            	OPatchAutoLogger.println("There are invalid objects in the repository...recompiling now..");
                Connection conn = null;
                try
                {
                conn = OMSSessionHelper.getConnection(repoConnStr, OPatchOMSEnv.getDbUser(), OPatchOMSEnv.getDbPassword());
                OMSSessionHelper.executeAdminRecompile(conn, repoUserName);
                } finally {
                    if (conn != null) {
                        conn.close();
                    }
                }    
            }
            
        	// executeRestoreCmds throws on the first failed command, so the cleanup below runs
        	// only when every command succeeded or was skipped as already done.
        	restoreSucCmd = executeRestoreCmds(oracleHomePath);
      	
    		File lockIdFile = new File(StringConstants.getLCMLockIdFile(oracleHomePath));
    		// The lock is released only if a lock ID file was left behind, and that file is
    		// deleted afterwards.
    		if(lockIdFile.exists()){	// remove lock id
    			OMSSessionHelper.releaseLock(repoConnStr, repoUserName, OPatchOMSEnv.getSysmanPwd(), StringConstants.getLCMLockIdFile(oracleHomePath), StringConstants.PATCH_CLIENT_ID);
    			lockIdFile.delete();
    		}
         
    		String editionName = OMSSessionHelper.getEditionNameFromOH(oracleHomePath);
    		File opStatusFile = new File(OPatchOMSEnv.getOperationStatusFilePath());
    		
    		OPatchOMSEnv.setPatchingEditionName(editionName);
         
    		// The end of the operation is registered only when an operation status file exists.
    		if(opStatusFile.exists())
    			OMSSessionHelper.registerOperationInDB(repoConnStr, repoUserName, OPatchOMSEnv.getSysmanPwd(), "endOP");

    		//drop edition
    		OMSSessionHelper.dropEdition(repoConnStr, repoUserName, OPatchOMSEnv.getSysmanPwd(), editionName);
    		
    		//Once the edition is dropped and rollback is successful, delete the clone home and the restore state files.
    		OMSUtil.deleteCloneHome(cloneOracleHome);
    		// State files are removed only after the edition is dropped and the commands have run,
    		// so a failed run keeps them for the next attempt.
    		OMSSessionHelper.removeFile(oracleHomePath + File.separator + "predowntime_success");
    		OMSSessionHelper.removeFile(StringConstants.getResumePropertyFile(oracleHomePath));
    		OMSSessionHelper.removeFile(oracleHomePath + File.separator + "CloneHome");
    		OMSSessionHelper.removeFile(StringConstants.getRestoreCmdFile(oracleHomePath));
    		OMSSessionHelper.removeFile(oracleHomePath + File.separator + ".omspatcher_storage"+ File.separator +"restoreCmdSuc.txt");
    		OMSSessionHelper.removeFile(subPatchesFile);
    		OMSSessionHelper.removeFile(OPatchOMSEnv.getSessionVarFilePath());
    		
    		// Removing the saved log name makes the next session start a fresh log.
    		OMSSessionHelper.removeFile(opatchAutoLogFileName);
    		OMSSessionHelper.removeFile(StringConstants.getMasterResumePropertyFile(oracleHomePath));

    		OMSPatchingSession.endTime = OLogger.getStatusCurrentTimeString();
    		Instant end=Instant.now();
    		Duration timeElapsed= Duration.between(start, end);
    		// toMinutes truncates: 90 seconds gives "1 Minutes".
    		OMSPatchingSession.totalPatchTime = String.valueOf(timeElapsed.toMinutes())+" Minutes";
        		
    		// The flag is cleared after writing so the status JSON is written only once.
    		if(OMSPatchingSession.isStatusSupported)
    		{
    			OMSUtil.generateStatusJson(oracleHomePath, "rollback deploy", "Successful");
    			OMSPatchingSession.isStatusSupported= false;
    		}
    		OMSUtil.removeTempDir();
    	} catch(Exception e)
    	{
    		// The log name is saved only after credentials were collected, matching the point
    		// where status reporting starts.
    		if(isProcessStarted)
    			OMSUtil.writeIntoFile(opatchAutoLogFileName, opatchAutoLogFile);
    		OMSUtil.writeRestoreCmdSucFile(oracleHomePath, restoreSucCmd);
    		
    		OMSPatchingSession.endTime = OLogger.getStatusCurrentTimeString();
    		if(OMSPatchingSession.isStatusSupported)
    		{
    			OMSUtil.generateStatusJson(oracleHomePath, "rollback deploy", "Failed");
    			OMSPatchingSession.isStatusSupported= false;
    		}
    		OPatchOMSEnv.setOpatchExitCode(1);
    		OPatchAutoLogger.println(" There is an exception " + e.getMessage());
    		// Only the message is kept; the original exception is not chained as the cause.
    		throw new RuntimeException(e.getMessage());
    	}
	}
	
	
    /**
     * Turns the recorded restore text file into the restore command file. Each applypatch line
     * becomes a rollbackpatch line, e.g. "... applypatch -patchHome X -rpu true" becomes "...
     * rollbackpatch -patchHome X ", and its rollback SQL list is filtered by calculateDelta. The
     * nrollback commands are inserted once, before the first such line. Each "register oms" line
     * expands into deregister commands, and any other line is dropped.
     */
    private static void getCommandsToRun(String oracleHomePath){
    	System.out.println("Inside the getCommand to run method");
    	ArrayList<String> allCmds = new ArrayList<String>();
    	String cmd; 
    	 
    	boolean rollbackCmdIncluded = false;
    	String restoreFile = StringConstants.getRestoreTextFile(oracleHomePath);
    	String fileContent = OMSSessionHelper.readFile(restoreFile);
    	// Each character of the line separator is a delimiter, so blank lines are skipped and
    	// "\r\n" splits cleanly.
    	StringTokenizer st = new StringTokenizer(fileContent, System.lineSeparator());
    	while (st.hasMoreTokens()) {
    		cmd = st.nextToken();
    		if(cmd.indexOf("applypatch")!= -1){
    			if (!rollbackCmdIncluded)
    			{
    				// The returned string may be empty or hold two commands joined by "\n", added
    				// as one entry.
    				allCmds.add(addRollbackCmd(oracleHomePath));
    				rollbackCmdIncluded = true;
    			}
    			cmd = cmd.replace("applypatch", "rollbackpatch");
    			cmd = cmd.replace("-rpu true", "");
    			calculateDelta(oracleHomePath, cmd);
    			allCmds.add(cmd);
    		}
    		else if(cmd.indexOf("register oms")!= -1){
    			ArrayList<String> cmdList = getDeregisterCommands(cmd);
    			for(String e : cmdList)
    				allCmds.add(e);
    		}
    	}
    	
    	OMSUtil.writeRestoreCmdFile(oracleHomePath, allCmds);
	}
    
    /**
     * Set by checkOldFileExist as a side effect and read right after it in getDeregisterCommands.
     */
    private static String oldRegisterFile = "";
    
    /**
     * A "-file " command yields one deregister command with " -no_old_file". Otherwise the text
     * after "-file_list" names a file of paths, and each path gets its own command. For "X
     * register oms -file_list /t/l.txt -core y" and a listed "/c/a.xml", the result is "X
     * deregister oms  -file /c/a.xml -no_old_file -core y", with -old_file used instead when
     * checkOldFileExist finds a match.
     */
    private static ArrayList<String> getDeregisterCommands(String cmd){
    	ArrayList<String> cmdList = new ArrayList<String>();
    	
    	String deregisterCmd = cmd.replace("register oms", "deregister oms");
    	if(deregisterCmd.indexOf("-file ")!= -1){
    		cmdList.add(deregisterCmd + " -no_old_file");
    	}else{
    		cmd = deregisterCmd.substring(0, deregisterCmd.indexOf("-file_list"));
    		// 10 is the length of "-file_list".
    		String subStr = deregisterCmd.substring(deregisterCmd.indexOf("-file_list") + 10);
    		// The list path ends at the next " -", so another option must follow it.
    		String fileList =subStr.substring(0, subStr.indexOf(" -")).trim();
    		String mrsFileList = OMSSessionHelper.readFile(fileList);
    		StringTokenizer st = new StringTokenizer(mrsFileList, System.lineSeparator());
    		while (st.hasMoreTokens()) {
    			String fileName = st.nextToken();
    			StringBuffer strBuff = new StringBuffer(cmd);
    			strBuff.append(" -file "+ fileName); 
    			
    			if(checkOldFileExist(fileName))
    				strBuff.append(" -old_file "+ oldRegisterFile);
    			else
    				strBuff.append(" -no_old_file");
    			
    			// The trailing options are copied from "-core" when present, otherwise from
    			// "-pluginId".
    			if(deregisterCmd.indexOf("-core")!= -1)
    				strBuff.append(" "+ deregisterCmd.substring(deregisterCmd.indexOf("-core")));
    			else
    				strBuff.append(" "+ deregisterCmd.substring(deregisterCmd.indexOf("-pluginId")));
    			cmdList.add(strBuff.toString());
    		}
    	}
    	
    	return cmdList;
    }
    
    /**
     * Swaps every occurrence of the clone home path for the original home path, e.g. "/c/x.xml"
     * becomes "/o/x.xml" with clone "/c" and original "/o". Returns true and records the path only
     * when that file exists.
     */
    private static boolean checkOldFileExist(String filename){
    	filename = filename.replace(cloneOracleHome, orgOracleHome);
		if (new File(filename).exists()){
			oldRegisterFile = filename;
			return true;
		}
		return false;
    }
    
    /**
     * Returns "" when arg is absent. Otherwise it returns the text after arg up to the next " -".
     * With "-patchHome /p/1 -pluginHome", "-patchHome" gives "/p/1".
     */
    private static String getValueFromCmd(String arg, String cmd){
    	String value = "";
    	if(cmd.indexOf(arg)!= -1){
    		String subStr = cmd.substring(cmd.indexOf(arg) + arg.length()).trim();
    		// With no later " -", the value runs to the end of the command. Only the first
    		// occurrence of arg counts, matched as plain text.
    		value =subStr.substring(0, subStr.indexOf(" -") != -1? subStr.indexOf(" -"): subStr.length()).trim();
    	}
    	return value;
    }
	
    /**
     * Filters a patch's rollback SQL list, dropping scripts that need no rollback. Scripts under
     * @&ORACLE_HOME or @&PLUGIN_HOME are dropped when missing from patch storage, and @&PATCH_HOME
     * scripts when named in unchanged_files.txt. The source list is moved to
     * rollback_files_bkp.sql, and the filtered lines are written back under the source name.
     */
    private static void calculateDelta(String oracleHomePath, String cmd){
    	String patchHome="";
    	String pluginHome="";
    	
    	patchHome = getValueFromCmd("-patchHome", cmd);
    	pluginHome = getValueFromCmd("-pluginHome", cmd);
    	
    	//rollback sql processing
		String predowntimerollbackScript = patchHome + File.separator + "rollback_files_predowntime.sql";
    	String rollbackScript = patchHome + File.separator + "rollback_files.sql";
    	String rollbackScriptBkp = patchHome + File.separator + "rollback_files_bkp.sql";
		
    	File rollbackScriptFile = new File(rollbackScript);
		File rollbackScriptBkpFile = new File(rollbackScriptBkp);
		File predowntimeRollbackScriptFile = new File(predowntimerollbackScript);
		// rollback_files.sql must exist even when the predowntime list is the one used.
		if (!rollbackScriptFile.exists())
		{
			OPatchOMSEnv.setOpatchExitCode(1);
			throw new RuntimeException("Could not find file to process rollback for sqls : " + rollbackScript);
		}
		
		// Any old backup is deleted first so the rename below has no existing target.
		if (rollbackScriptBkpFile.exists()&&!rollbackScriptBkpFile.delete())
		{
			throw new RuntimeException("Could not delete file while processing rollback sql ops: " + rollbackScriptBkp);
		}
		
		boolean predowntimeFlag=false;
		// The predowntime list takes precedence: it becomes the backup and the filtered result
		// goes back to its name, leaving rollback_files.sql unchanged.
		if(predowntimeRollbackScriptFile.exists()){
			System.out.println("The predowntime rollback sql file exists\n");
			predowntimeRollbackScriptFile.renameTo(rollbackScriptBkpFile);
			predowntimeFlag=true;
		}
		else if(!rollbackScriptFile.renameTo(rollbackScriptBkpFile)) {
			throw new RuntimeException("Internal error: Could not rename file during processing rollback sql ops: [" + rollbackScript + "] to [" + rollbackScriptBkp + "]");
		}
    	
    	String rollbackContent = OMSSessionHelper.readFile(rollbackScriptBkp);
    	String rollbackExcFiles = "";
    	String pluginPatchStorage = "";
    	String ohPatchStorage = "";
    	// Example: "/oh/.omspatcher_storage/123/original_patch" gives "/oh/.patch_storage/123/",
    	// which keeps a trailing separator.
    	String patchstorage = patchHome.replace(".omspatcher_storage", ".patch_storage").replace("original_patch", "").trim();

        if(OPatchOMSEnv.isWindows())
        {
            patchstorage = patchstorage.replace(File.separator, "/");
        }
        ohPatchStorage = patchstorage + File.separator + "files" + File.separator + "oracle.sysman.top.oms" + File.separator + 
        		"24.1.0.0.0"+ File.separator + "oracle.sysman.top.oms.symbol";

        if(OPatchOMSEnv.isWindows())
        {
            ohPatchStorage = patchstorage+ "files/oracle.sysman.top.oms/24.1.0.0.0/oracle.sysman.top.oms.symbol";
        }

    	if(!pluginHome.equals("")){
    		// 8 skips "plugins" plus the following separator. For "/m/plugins/abc_1.2" the symbol
    		// is "abc_1.2", and the storage path is
    		// ".../files/abc/_1.2/em.plugin.common.symbol/abc_1.2"; the second part keeps the
    		// underscore.
    		String plugin_symbol = pluginHome.substring(pluginHome.indexOf("plugins")+8);
    		pluginPatchStorage= patchstorage + File.separator + "files" + File.separator + plugin_symbol.substring(0, plugin_symbol.indexOf("_"))
    							+ File.separator + plugin_symbol.substring(plugin_symbol.indexOf("_")) + File.separator + "em.plugin.common.symbol" + File.separator + plugin_symbol;

            if(OPatchOMSEnv.isWindows())
            {
                pluginPatchStorage = patchstorage + "files/" + plugin_symbol.substring(0, plugin_symbol.indexOf("_")) + "/" + plugin_symbol.substring(plugin_symbol.indexOf("_")) + "/em.plugin.common.symbol/" + plugin_symbol;
            }
    	}
    	
    	// The whole file is searched as one string, so a match is a plain substring test.
    	String unChgFile = OMSSessionHelper.readFile(patchstorage+ File.separator +"unchanged_files.txt");

        if(OPatchOMSEnv.isWindows())
        {
            unChgFile = OMSSessionHelper.readFile(patchstorage + "/unchanged_files.txt");
        }

    	StringBuffer rollbackFileStr = new StringBuffer();
    	StringTokenizer st = new StringTokenizer(rollbackContent, System.lineSeparator());
		while (st.hasMoreTokens()) {
			boolean include = true;
			String sqlName = st.nextToken();
			String exactsql = sqlName;
			
			// Only the text before the first space is the script path; the full line is kept in
			// the output.
			if(sqlName.indexOf(" ")!= -1)
				exactsql= sqlName.substring(0, sqlName.indexOf(" ")).trim();
			
			// Scripts named admin_recompile_invalid or admin_cleanup_synonyms skip every check and
			// are always kept, as are lines with none of the three prefixes.
			if(!(exactsql.contains("admin_recompile_invalid") || exactsql.contains("admin_cleanup_synonyms")))
			if(exactsql.startsWith("@&ORACLE_HOME"))
			{
				// "@&ORACLE_HOME/sql/a.sql" is checked as ohPatchStorage + "/sql/a.sql"; it is
				// dropped if that file is missing.
				File sqlFile = new File(exactsql.replaceFirst("@&ORACLE_HOME", ohPatchStorage));
				if(!sqlFile.exists())			
					include = false;
			}else if(exactsql.startsWith("@&PLUGIN_HOME") )
			{
				File sqlFile = new File(exactsql.replaceFirst("@&PLUGIN_HOME", pluginPatchStorage));
				if(!sqlFile.exists())
					include = false;
			}else if (exactsql.startsWith("@&PATCH_HOME"))  //File in patch
			{
                // On Windows the leading "/" is stripped too, so "sql/a.sql" is looked up;
                // elsewhere "/sql/a.sql" is.
                if(OPatchOMSEnv.isWindows())
                {
                	 exactsql = exactsql.replaceFirst("@&PATCH_HOME/", "");
                }
                else
                {
                	exactsql = exactsql.replaceFirst("@&PATCH_HOME", "");
                }

				if(unChgFile.contains(exactsql))
					include = false;
			}
			
			if(include)
			{
				rollbackFileStr.append(sqlName);
				rollbackFileStr.append("\n");
			}else
				OPatchAutoLogger.println("----------Removing the file from rollback  "  + sqlName);
		}
    	
		// The result goes to whichever file was moved to the backup.
		if(predowntimeFlag){
			OMSUtil.writeRollbackFile(predowntimerollbackScript, rollbackFileStr);
		}else{
			OMSUtil.writeRollbackFile(rollbackScript, rollbackFileStr);
		}
    }
    
    /**
     * Runs the restore command file line by line, skipping any command whose text already appears
     * in the success record of an earlier run. Each command runs with inputs chosen by its kind.
     * Returns the commands that succeeded in this run, each followed by ";". On the first failure
     * it saves that list, writes a failed status and throws.
     */
    private static StringBuffer executeRestoreCmds(String oracleHomePath){
    	System.out.println("Inside the execute Restore cmd method");
    	
    	StringBuffer restoreSucCmd = new StringBuffer();
    	File restoreSucFile = new File(StringConstants.getRestoreCmdSucFile(oracleHomePath));
    	String sucCmd = "";
    	if(restoreSucFile.exists())
    		sucCmd = OMSSessionHelper.readFile(StringConstants.getRestoreCmdSucFile(oracleHomePath));
    	// An empty line is always skipped, since indexOf("") is 0.
    	StringBuffer cmdStrBuf = new StringBuffer(sucCmd);
    	try(BufferedReader br = new BufferedReader(new FileReader(StringConstants.getRestoreCmdFile(oracleHomePath))))
		{
    		for(String command; (command = br.readLine()) != null; )
  		  	{
    			if (cmdStrBuf.indexOf(command) !=-1)
    				continue; // command is already executed
    			else{
    				SystemCall.ExecReturn rs = null;
    				System.out.println("command " + command);
    				
    				if(command.indexOf("deregister oms")!= -1){
    					// The sysman password is passed to deregister commands.
    					rs = SystemCall.runtimeExec(new String[] { command }, null, null, OPatchOMSEnv.getSysmanPwd(), false) ;
    				}else if(command.indexOf("rollbackpatch")!= -1){
    					// check if dlf file and execute that first
    					String dlfFilePath = StringConstants.getCumulativeDlfFile(oracleHomePath);
    					File dlfFile = new File(dlfFilePath);
    					// When the cumulative DLF file exists, its rollback content runs before
    					// every rollbackpatch command that does not target ext_oms_home.
    					if(dlfFile.exists() && !command.toLowerCase().contains("ext_oms_home"))
    					{
    						OPatchAutoLogger.println("executing dlf content");
    						OMSSessionHelper.executeDLFContent(oracleHomePath, "rollback", repoConnStr);
    					}
    					
    					//rollback the patch
    					command= command + " -rpu true";
    					rs = SystemCall.runtimeExec(new String[] { command }, null, null, OPatchOMSEnv.getAllPwds(OPatchOMSEnv.getDbPassword()), false) ;
    				}else if(command.indexOf("opatch.bat")!= -1){
    					// opatch.bat receives an explicit copy of the current environment as
    					// "key=value" strings.
    					Map<String, String> envMap = System.getenv();
						// Convert the map to an array of key=value strings
						String[] envArray = envMap.entrySet().stream().flatMap(entry -> Stream.of(entry.getKey() + "=" + entry.getValue()))
									.toArray(String[]::new);
						rs = SystemCall.runtimeExec(new String[] { command }, envArray, null); 
    				}else
    					rs = SystemCall.runtimeExec(command);
    				
    				// Success needs a good result and no "FAILED" in the result text.
    				if(rs.isOK() && !rs.toString().contains("FAILED"))
    				{
    					String normalOutput = rs.getNormalMessage();
    					String successMsg = OLogger.getString(command + " is Successfully run" , new Object[]{normalOutput});
    					OLogger.printlnOnLog(successMsg);
    					OPatchAutoLogger.println(rs.toString());
    					restoreSucCmd.append(command);
    					restoreSucCmd.append(";");
                    } else {
    					String normalOutput = rs.getNormalMessage();
    					String errorOutput = rs.getErrorMessage();
    					// Null output is made empty so the message concatenation never shows
    					// "null".
    					if (normalOutput == null)
    						normalOutput = "";
    					if (errorOutput == null)
    						errorOutput = "";
    					
    					
    					String msg = normalOutput + errorOutput;
    					String errorMsg = OLogger.getString(command + " is failed to run" , new Object[]{msg});
    					OLogger.printlnOnLog(errorMsg);
    					OPatchAutoLogger.println(errorMsg);
    					
    					OPatchAutoLogger.println(rs.toString());
    					// Commands that succeeded so far are recorded before throwing, so a rerun
    					// skips them.
    					OMSUtil.writeRestoreCmdSucFile(oracleHomePath, restoreSucCmd);
                        OMSPatchingSession.endTime = OLogger.getStatusCurrentTimeString();
    					if(OMSPatchingSession.isStatusSupported)
    					{
    						OMSUtil.generateStatusJson(oracleHomePath, "rollback deploy", "Failed");
    						OMSPatchingSession.isStatusSupported= false;
    					}
    					OPatchOMSEnv.setOpatchExitCode(1);
    					throw new RuntimeException(errorMsg);
    				}
    			}
  		  	}
		}catch (IOException e) 
    	{
    		OMSPatchingSession.endTime = OLogger.getStatusCurrentTimeString();
    		if(OMSPatchingSession.isStatusSupported)
    		{
    			OMSUtil.generateStatusJson(oracleHomePath, "rollback deploy", "Failed");
    			OMSPatchingSession.isStatusSupported= false;
    		}
    		OPatchOMSEnv.setOpatchExitCode(1);
    		throw new RuntimeException(e.getMessage());
    	}catch (Exception e)
    	{
    		OMSPatchingSession.endTime = OLogger.getStatusCurrentTimeString();
    		if(OMSPatchingSession.isStatusSupported)
    		{
    			OMSUtil.generateStatusJson(oracleHomePath, "rollback deploy", "Failed");
    			OMSPatchingSession.isStatusSupported= false;
    		}
    		OPatchOMSEnv.setOpatchExitCode(1);
    		throw new RuntimeException(e.getMessage());
    	}
    	return restoreSucCmd;
    }
    
    /**
     * Builds one "opatch nrollback" command per clone home that has sub-patch IDs, joined by "\n".
     * With home "/oh", ID "123" and clone "/c" it gives "/oh/OPatch/opatch  nrollback -id 123 -oh
     * /c -silent ". It returns "" when neither home has IDs. An exception is printed and whatever
     * was built so far is returned.
     */
    private static String addRollbackCmd(String oracleHomePath){
    	
    	StringBuffer command = new StringBuffer();
    	try{
    		StringBuffer strCmd = new StringBuffer();
    		
    		String patchid = OMSUtil.getProperty(cloneOracleHome, subPatchesFile);
    		if(patchid!=null && !patchid.equals(""))
    		{
    			command.append(oracleHomePath);
    			command.append(File.separator);
    			command.append("OPatch");
    			command.append(File.separator);
    			if(OPatchOMSEnv.isWindows())
    				command.append("opatch.bat ");
    			else
    				command.append("opatch ");
    			command.append(" nrollback -id ");
    			strCmd.append(patchid.trim());
    			strCmd.append(" -oh ");
    			strCmd.append(cloneOracleHome);
    			strCmd.append(" -silent ");
    			
    			command.append(strCmd);
    			command.append("\n");
    		}
    		
    		patchid = OMSUtil.getProperty(cloneExtOracleHome, subPatchesFile);
    		if(patchid!=null && !patchid.equals(""))
    		{
    			command.append(oracleHomePath);
    			command.append(File.separator);
    			command.append("OPatch");
    			command.append(File.separator);
    			if(OPatchOMSEnv.isWindows())
    				command.append("opatch.bat ");
    			else
    				command.append("opatch ");
    			command.append(" nrollback -id ");
    			// A new buffer keeps the first home's ID and path out of the second command.
    			strCmd = new StringBuffer();
    			strCmd.append(patchid.trim());
    			strCmd.append(" -oh ");
    			strCmd.append(cloneExtOracleHome);
    			strCmd.append(" -silent ");
    			
    			command.append(strCmd);
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	return command.toString();
    }
}
