/*
 * Resumes a patching session that failed earlier, replaying its recorded steps against the Oracle
 * home. process restores the failed run's logger and checks that resume state exists, copying the
 * master resume file if needed. It then collects the missing credentials, recompiles invalid
 * repository objects, and calls executeResumeCmds. That method runs each line of the execution
 * text file and skips lines already recorded in its "_suc" companion file. On success process
 * deletes the resume state; on any failure the progress is written back, a Failed status may be
 * generated, the exit code becomes 1 and a RuntimeException is thrown. The static fields
 * masterExec and sessionType, plus the inherited static isStatusSupported and endTime, are set in
 * process and read by the static helpers, so process must run before them.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.stream.Stream;

import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * Session whose replay logic is driven entirely by files left in the Oracle home by the failed
 * run: resume properties, execution text, its "_suc" list, restore text and the logger-name file.
 */
@SuppressWarnings("all")
public class  OMSResumeSession extends OMSPatchingSession implements Help
{
    /**
     * Only ever set to true here, when the master resume property file exists; in
     * executeResumeCmds it causes opatch, checkApplicable and NZDT_PREDOWNTIME_CREATE_EDITION
     * lines to be marked done without being run.
     */
    private static boolean masterExec = false;
    /**
     * Trimmed oper_type resume property; "apply" and "rollback" select the post-resume cleanup in
     * process, and the value is passed to executeDLFContent.
     */
    private static String sessionType = "";
    protected OMSResumeSession(String sessionName, boolean readOnly)
    {
        super(sessionName,readOnly);
    }
    
    @Override
    protected void process(String oracleHomePath) throws RuntimeException, Error
    {
        // isStatusSupported stays false until credentials and execution steps are confirmed, so a
        // failure before that point produces no status json.
        OLogger.debug("OMSResumeSession::process()");
        isStatusSupported = false;
        startTime = OLogger.getStatusCurrentTimeString();     
        
        String opatchAutoLogFile = "";
        // Holds the logger name of the failed session; it is rewritten in the catch block on
        // failure and deleted on success, so consecutive failed resumes keep writing to one log.
        String opatchAutoLogFileName = oracleHomePath + File.separator + "resumeLogFile";
        
        try
        {
            // Reusing the stored logger name makes resumed output continue the failed session's
            // log; without the file a fresh SystemPatch logger is started.
            if(new File(opatchAutoLogFileName).exists())
            {
                //This is to get the logger name of the failed session
                opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath, OMSSessionHelper.readFile(opatchAutoLogFileName).trim());
            }
            else
            {
                opatchAutoLogFile = OPatchAutoLogger.initOPatchAutoLogger(oracleHomePath, "SystemPatch", null,true);
            }
            OLogger.println("OMSPatcher log file: "+opatchAutoLogFile+"\n");
            
            //Use the master resume file when no resume file is present
            File resumeFile = new File(StringConstants.getResumePropertyFile(oracleHomePath));
            File masterResumeFile = new File(StringConstants.getMasterResumePropertyFile(oracleHomePath));
            // Missing both resume files means there is nothing to resume and the JVM exits with
            // code 0; a missing resume file alone is rebuilt from the master copy.
            if(!resumeFile.exists())
            {
                if(!masterResumeFile.exists())
                {
                    OLogger.println("The resume cannot be executed as there is no failure");
                    // Exits the whole JVM immediately, so no status json, cleanup or exit code
                    // from OPatchOMSEnv is applied.
                    System.exit(0);
                }
                else
                {
                    SystemCall.copyFile(masterResumeFile, resumeFile);
                }
            }
            
            // Checked independently of the copy above, so masterExec is true whenever a master
            // file exists, even when a resume file was already present.
            if(masterResumeFile.exists())
            {
                masterExec=true;
            }

            
            // The execution_txt property names the step list, one command per line, that
            // executeResumeCmds replays.
            File executionTxt = new File(OMSUtil.getProperty("execution_txt", StringConstants.getResumePropertyFile(oracleHomePath)));
            if(!executionTxt.exists())
            {
                OLogger.println("The resume execution steps are not created");
                System.exit(0);
            }

            //Get the repository credentials if not set.
            if("".equals(OPatchOMSEnv.getDbUser()))
                OMSSessionHelper.getUserFromSessionFile();
            // Each credential is requested only when still empty, so values already set in
            // OPatchOMSEnv are not prompted for again.
            if("".equals(OPatchOMSEnv.getDbPassword()))
                OMSSessionHelper.getDbPwd();
            if("".equals(OPatchOMSEnv.getSysmanPwd()))
                OMSSessionHelper.getSysmanPwd();
            //the sys password is needed only when the execution steps contain UPDATE_LCM_USER
            String executionTxtFilePath = OMSUtil.getProperty("execution_txt", StringConstants.getResumePropertyFile(oracleHomePath));
            // The step file is scanned once here before being replayed; the sys password is
            // requested only if some line contains UPDATE_LCM_USER and no sys password is set yet.
            try(Stream<String> lines = Files.lines(Paths.get(executionTxtFilePath))){
                boolean found =  lines.anyMatch(line -> line.contains("UPDATE_LCM_USER"));
                if(found && "".equals(OPatchOMSEnv.getSysPassword()))
                    OMSSessionHelper.getSysPwd();

            }catch (Exception e){
                // Rethrowing lets the outer catch record the logger name and set exit code 1.
                throw e;
            }
            // From here on a failure writes a Failed status json; report and bit-only runs never
            // get one.
            if(!OPatchOMSEnv.isReport() && !OPatchOMSEnv.isBitOnly())
                isStatusSupported = true;

            String restoreFile = StringConstants.getRestoreTextFile(oracleHomePath);
            if(new File(restoreFile).exists())
            {
                // Previously recorded successful commands from the restore text are appended to
                // the success list before replay.
                OPatchOMSEnv.appendSuccessCmd(OMSSessionHelper.readFile(restoreFile));
            }
            
            // Must be set before executeResumeCmds because the DLF steps there read sessionType.
            sessionType = OMSUtil.getProperty("oper_type", StringConstants.getResumePropertyFile(oracleHomePath)).trim();
            OPatchOMSEnv.setOriginalHome(oracleHomePath);
            // Element 0 is the repository connection string and element 1 the repository user
            // whose objects are recompiled.
            Object repDetails[]= OMSSessionHelper.getReposConnectionDetails(oracleHomePath);      
    
            String conStr = (String)repDetails[0];
            String repUser = (String)repDetails[1];
            // Invalid objects are detected with the sysman account, but recompiling uses the
            // repository admin credentials; the finally block closes the connection even if the
            // recompile throws.
            if(OMSSessionHelper.hasInvalidObjectsInDB(conStr, "sysman", OPatchOMSEnv.getSysmanPwd(), false))
            {
                OPatchAutoLogger.println("There are invalid objects in the repository...recompiling now..");
                Connection conn  = null;
                try
                {
                    conn = OMSSessionHelper.getConnection(conStr, OPatchOMSEnv.getDbUser(),OPatchOMSEnv.getDbPassword());   
                    OMSSessionHelper.executeAdminRecompile(conn,repUser);
                }
                finally
                {
                    if(conn != null)
                        conn.close();                
                }
            }
            // Throws a RuntimeException on the first failing step, so everything below runs only
            // when every remaining step succeeded.
            executeResumeCmds(oracleHomePath);
            // The presence of the CloneHome marker selects the cloned-home flow over in-place
            // patching, both here and when building the omspatcher command.
            File cloneHomeFile = new File(oracleHomePath+File.separator+"CloneHome");
            String patchloc = OMSUtil.getProperty("patch_loc",StringConstants.getResumePropertyFile(oracleHomePath)).trim();
            if(sessionType.equalsIgnoreCase("apply"))
            {
                //on a successful apply, save the subpatches for a later rollback
                String patchLocation = patchloc;
                // Slashes are converted on Windows before the patch id is derived from the
                // location.
                if(OPatchOMSEnv.isWindows())
                    patchLocation = patchloc.replace("/", "\\");
                 // Subpatches are saved for rollback only for an in-place apply; a cloned-home
                 // apply skips this.
                 if(!cloneHomeFile.exists())
                 {
                        OMSUtil.saveSubpatchesForRollback(oracleHomePath, oracleHomePath, OMSUtil.getPatchIdFromLoc(patchLocation).trim());
                 }
            }

            if(cloneHomeFile.exists())
            {
                // In the cloned-home flow the predowntime_success marker is kept and receives the
                // edition name, and the restore file is rewritten.
                OMSUtil.writeRestoreFile(oracleHomePath);
                OMSSessionHelper.saveEditionName(oracleHomePath+File.separator+"predowntime_success", 
                        OMSUtil.getProperty("edition", StringConstants.getResumePropertyFile(oracleHomePath)));
            }
            else
            {
                // In-place rollback removes the patch folder from the system patches directory of
                // both this home and its sibling ext_oms_home.
                if(sessionType.equalsIgnoreCase("rollback"))
                {
                        String systemPatchesDirStr = StringConstants.getSystemPatchesFolder(oracleHomePath);
                        OMSSessionHelper.removeFile(systemPatchesDirStr + File.separator + patchloc);           

                        //delete folder from the ext_oms_home system patches dir if present
                        String extOracleHome = new File(oracleHomePath).getParent()+File.separator + "ext_oms_home";
                        systemPatchesDirStr = StringConstants.getSystemPatchesFolder(extOracleHome);
                        OMSSessionHelper.removeFile(systemPatchesDirStr + File.separator + patchloc);           
                }
                // Intermediate files of the predowntime phase are deleted only in the in-place
                // flow.
                OMSSessionHelper.removeFile(oracleHomePath+File.separator+"predowntime_success");            
                OMSSessionHelper.removeFile(oracleHomePath+File.separator+"tempFile");
                OMSSessionHelper.removeFile(oracleHomePath+File.separator+"subpatches_temp");
                OMSSessionHelper.removeFile(StringConstants.getCumulativeDowntimeSqlFilePath(oracleHomePath));            
            }

            // Removing both resume files and the logger-name file means a later resume run stops
            // at the "no failure" check.
            OMSSessionHelper.removeFile(StringConstants.getResumePropertyFile(oracleHomePath));
            OMSSessionHelper.removeFile(StringConstants.getMasterResumePropertyFile(oracleHomePath));
            OMSSessionHelper.removeFile(opatchAutoLogFileName);

            endTime = OLogger.getStatusCurrentTimeString();                    
            if(isStatusSupported)
            {
                OMSUtil.generateStatusJson(oracleHomePath, "resume", "Successful");
                // Reset after writing so the same run cannot emit a second status record.
                isStatusSupported = false;
            }
            OMSUtil.removeTempDir();
        }
        catch(Exception e)
        {
            // Saves the logger name so the next resume continues in the same log file.
            OMSUtil.writeIntoFile(opatchAutoLogFileName, opatchAutoLogFile);
            if(isStatusSupported)
            {
                OMSUtil.generateStatusJson(oracleHomePath, "resume", "Failed");
                isStatusSupported = false;
            }
            OPatchOMSEnv.setOpatchExitCode(1);
            // Only the message is kept; the original exception and its stack trace are not
            // chained.
            throw new RuntimeException(e.getMessage());
        }
    }
    
    

    /**
     * Persists progress before the caller throws: the "_suc" file gets every step done so far, the
     * restore file is rewritten, a Failed status is written if enabled, and the exit code becomes
     * 1.
     */
    private static void logFailures(String oracleHomePath, String executionTxtFile, StringBuffer resumeSucCmd)
    {
        OMSUtil.writeIntoFile(executionTxtFile+"_suc", resumeSucCmd.toString());
        OMSUtil.writeRestoreFile(oracleHomePath);
        if(isStatusSupported)
        {
            OMSUtil.generateStatusJson(oracleHomePath, "resume", "Failed");
            isStatusSupported = false;
        }
        OPatchOMSEnv.setOpatchExitCode(1);
    }
    
    /**
     * Builds the standard-input text for -cmdType steps: the sysman password, a newline, then the
     * repository password.
     */
    private static String getSensitiveInputString()
    {
        //Passwords are passed as input in the order sysman password, then repository password.
        StringBuffer inputStr = new StringBuffer(OPatchOMSEnv.getSysmanPwd());
        inputStr.append("\n");
        inputStr.append(OPatchOMSEnv.getDbPassword());

        return inputStr.toString();
    }
    /**
     * Replays the execution text file line by line, skipping lines found in the earlier "_suc"
     * content and dispatching the rest by substring tests in a fixed order. Some lines are handled
     * in-process, others run through SystemCall with the input or environment that kind of command
     * needs. Certain multi-OMS commands are followed by a monitoring-service check. Success
     * appends the line to resumeSucCmd; any failure writes resumeSucCmd to "_suc" and throws.
     */
    private static void executeResumeCmds(String oracleHomePath)
    {
        // Starts with the earlier "_suc" content and grows with each finished step; it is written
        // out only when a step fails.
        StringBuffer resumeSucCmd = new StringBuffer();
        boolean msCheckSuccess = true;
        String executionTxtFile = OMSUtil.getProperty("execution_txt", StringConstants.getResumePropertyFile(oracleHomePath));
        File resumeSucFile = new File(executionTxtFile+"_suc");
        // Holds the original opatch apply line while a rewritten omspatcher command runs, so the
        // original text is what gets recorded as done.
        String opatchCmd ="";
        String sucCmd="";
        String patchloc = OMSUtil.getProperty("patch_loc",StringConstants.getResumePropertyFile(oracleHomePath)).trim();
        if(resumeSucFile.exists())
            sucCmd = OMSSessionHelper.readFile(executionTxtFile+"_suc");

        // A fixed snapshot of earlier successes used for skipping; the test is a substring search,
        // so an empty line (indexOf returns 0) or a line contained in any recorded command is
        // skipped.
        StringBuffer cmdStrBuf = new StringBuffer(sucCmd);
        resumeSucCmd.append(sucCmd);
        
        try(BufferedReader br = new BufferedReader(new FileReader(executionTxtFile)))
        {
            SystemCall.ExecReturn rs = null;  
            // Loads the OMS batch lists; a non-empty batch2 list switches on multi-OMS handling
            // for the checks below.
            OMSUtil.readExecuteFile(oracleHomePath);
            if(OMSSessionHelper.getBatch2List().length() > 0)
                OPatchOMSEnv.setMultiOMSEnv(true);
            for(String command;(command = br.readLine()) != null;)
            {
                // Called for every line, including lines that are then skipped.
                OMSSessionHelper.promptEnterKey();
                
                if(cmdStrBuf.indexOf(command) == -1) //skip commands that already ran successfully
                {
                    rs = null;
                    System.out.println("command "+ command);
                    // Each line not skipped is added to the success commands before it runs, with
                    // -excute_dlf removed.
                    OPatchOMSEnv.appendSuccessCmd(command.replace("-excute_dlf",""));
                    // Branches test substrings in order, so a line containing "echo " is handled
                    // here whatever else it contains. Instead of running echo, the text after ">>"
                    // is taken as a file path that receives patch_loc; for "echo x >> /tmp/list"
                    // that path is "/tmp/list".
                    if(command.indexOf("echo ")!= -1)
                    {
                        String fileList = command.substring(command.indexOf(">>")+2).trim();
                        System.out.println(" The filelist is "+fileList);
                        OMSUtil.writeIntoFile(fileList, patchloc);
                        // Shortcut branches record the line without the ";" separator used after
                        // executed commands.
                        resumeSucCmd.append(command);
                        continue;
                    }
                    else if(command.indexOf("rm ")!= -1 || command.indexOf("checkApplicable") != -1)
                    {                    
                        resumeSucCmd.append(command);
                        continue;
                    }
                    else if(command.indexOf("cp -Rf ")!= -1)
                    {
                        // The index plus 6 leaves a leading space that trim removes; the first
                        // token is the source and the rest the destination, so "cp -Rf /a/b /c/d"
                        // copies /a/b to /c/d, and a source path with a space would be split
                        // wrongly.
                        String output = command.substring(command.indexOf("cp -Rf ")+6).trim();
                        String srcLoc = output.substring(0,output.indexOf(" ")).trim();
                        String destLoc = output.substring(output.indexOf(" ")).trim();
                        OMSUtil.copyDirectory(srcLoc, destLoc);
                        resumeSucCmd.append(command);
                        continue;
                    }
                    else
                    {
                        StringBuffer buff = new StringBuffer("");
                        // With a master resume file these steps count as already done by the
                        // master run.
                        if(masterExec && (command.indexOf("opatch") != -1 || command.indexOf("checkApplicable") != -1 || command.indexOf("NZDT_PREDOWNTIME_CREATE_EDITION") != -1))
                        {
                            resumeSucCmd.append(command);
                            continue; 
                        }
                        else if((command.indexOf("opatch") != -1)&& (command.indexOf("apply") != -1))
                        {
                            buff = new StringBuffer(oracleHomePath+File.separator+"OMSPatcher"+File.separator);
                            if(OPatchOMSEnv.isWindows())
                                buff.append("omspatcher.bat ");                        
                            else
                                buff.append("omspatcher ");
                            buff.append("apply ");                         
                            buff.append(OMSUtil.getProperty("patch_loc",StringConstants.getResumePropertyFile(oracleHomePath)).trim());
                            File cloneHomeFile = new File(oracleHomePath+File.separator+"CloneHome");
                            if(!cloneHomeFile.exists())
                            {
                                buff.append(" -bitonlyallow -oh "+oracleHomePath+ " -silent");
                            }  
                            else
                            {
                                buff.append(" -bitonlyallow -oh " + OMSUtil.getClonedHomePathForPatching(oracleHomePath)+" -silent");                        
                            }
                            opatchCmd = command ;
                            command = buff.toString();
                            OMSUtil.writeIntoFile(oracleHomePath + File.separator + ".skipResume", command);                                                     
                        }
                        // This is a substring test, so lines containing deregister also match
                        // here. The postop SQL and DLF flags are stripped and their work is done
                        // in-process before the command runs with the sysman password as input.
                        if(command.indexOf("register")!= -1)
                        {
                            if (command.contains("-excute_postop_sql")) {
                                command = command.replace("-excute_postop_sql", "");
                                OPatchAutoLogger.println("MRS command after removing execute_postop_sql is " + command);
                                OPatchAutoLogger.println("calling the postops sql  " + oracleHomePath + " " + patchloc);
                                OMSSessionHelper.executePostopSql(patchloc, oracleHomePath);
                            }
                            if (command.contains("-excute_dlf")) {
                                command = command.replace("-excute_dlf", "");
                                OPatchAutoLogger.println("MRS command after removing execute_dlf is " + command);
                                OPatchAutoLogger.println("executing dlf content");
                                Object repoConnDetails[] = OMSSessionHelper.getReposConnectionDetails(oracleHomePath);
                                String repoConnStr = (String) repoConnDetails[0];
                                OMSSessionHelper.executeDLFContent(oracleHomePath, sessionType, repoConnStr);
                            }
                            rs =  SystemCall.runtimeExec(new String[] {command},null,null,OPatchOMSEnv.getSysmanPwd(),false);
                        }else if(command.indexOf("-connected")!= -1 || command.indexOf("deregister")!= -1 || command.indexOf("-oms_name")!= -1)
                        {
                            rs =  SystemCall.runtimeExec(new String[] {command}, null,null,OPatchOMSEnv.getSysmanPwd(),false);
                        }
                        else if(command.indexOf("applypatch") != -1 || command.indexOf("rollbackpatch") != -1)
                        {
                            if (command.indexOf("rollbackpatch") != -1) {
                                if (command.contains("-excute_dlf")) {
                                    command = command.replace("-excute_dlf", "");
                                    OPatchAutoLogger.println("RCU command after removing execute_dlf is " + command);
                                    OPatchAutoLogger.println("executing dlf content");
                                    Object repoConnDetails[] = OMSSessionHelper.getReposConnectionDetails(oracleHomePath);
                                    String repoConnStr = (String) repoConnDetails[0];
                                    OMSSessionHelper.executeDLFContent(oracleHomePath, sessionType, repoConnStr);
                                }
                            }
                             String pwd = OPatchOMSEnv.getAllPwds(OPatchOMSEnv.getDbPassword());
                             rs =  SystemCall.runtimeExec(new String[] {command}, null, null, pwd, false);
                        }
                        else if(command.indexOf("-cmdType")!= -1)
                        {                        
                            // -cmdType commands read both the sysman and repository passwords from
                            // standard input.
                            rs =  SystemCall.runtimeExec( new String[] {command},null,null,getSensitiveInputString(),false);                       
                        }
                        else if(command.indexOf("deploy_library")!= -1)
                        {
                            String hostKeyCheck = OMSUtil.getProperty("OMSPatcher.OMS_DISABLE_HOST_CHECK",StringConstants.getResumePropertyFile(oracleHomePath));
                            if(!hostKeyCheck.equals("") )
                            {
                                // new Boolean is true only for "true" in any case, so any other
                                // non-empty value takes the plain runtimeExec path.
                                Boolean b = new Boolean (hostKeyCheck);
                                if(b)
                                {    
                                    String envp[]={"WLST_PROPERTIES=-Dweblogic.security.SSL.ignoreHostnameVerification=true -Dweblogic.security.SSL.enforceConstraints=off"};                                
                                    rs = SystemCall.runtimeExec(new String[] {command}, envp, null);
                                }
                                else
                                    rs =  SystemCall.runtimeExec(command);
                            }
                            else
                            {
                                rs =  SystemCall.runtimeExec(command);
                            }
                        }
                        else if(command.indexOf("apigatewayctl.bat")!= -1)
                        {
                            // apigatewayctl.bat is given ORACLE_HOME and a relative perl bin path
                            // in its environment.
                            String envp[]={"ORACLE_HOME="+oracleHomePath, "EMPERLOHBIN=perl"+File.separator+"bin"};
                            rs =  SystemCall.runtimeExec(new String[] {command}, envp, null);
                        }
                        else if(command.indexOf("opatch.bat")!= -1)
                        {
                            // opatch.bat receives a copy of the current environment as KEY=value
                            // strings; the flatMap over single-element streams acts as a plain
                            // map.
                            Map<String, String> envMap = System.getenv();
                            String[] envArray = envMap.entrySet().stream()
                                        .flatMap(entry -> Stream.of(entry.getKey() + "=" + entry.getValue()))
                                        .toArray(String[]::new);
                            rs =  SystemCall.runtimeExec( new String[] {command},envArray, null);
                        }
                        else
                        {
                            rs =  SystemCall.runtimeExec(command);
                        }
                        // Only the first matching check in this else-if chain runs. Each counts
                        // the comma-separated OMS names that must reach the expected state: batch2
                        // for -all and setzdtmode DOWNTIME, batch1 plus batch2 plus one for
                        // wls:zdt start, and batch1 plus one for setzdtmode NORMAL. With batch1
                        // "a,b" and batch2 "c", a wls:zdt start line expects 4.
                        if(command.contains("-all") && OPatchOMSEnv.isNZDTMode() && OPatchOMSEnv.isMultiOMSEnv())
                        {
                            StringTokenizer strToken = new StringTokenizer(OMSSessionHelper.getBatch2List(),",");
                            int size = strToken.countTokens();
                            msCheckSuccess = OMSSessionHelper.checkMSAppStatus(oracleHomePath,"NORMAL",size,0,1);
                            if(!msCheckSuccess)
                            {
                                String retMsg = " ------- \nOmspatcher detected that the monitoring service is not as expected in some OMS instances. To proceed, fix the error and retry patching.\n ------- \n";
                                OPatchAutoLogger.println(retMsg);
                                OLogger.println(retMsg);
                                // The check runs before rs is examined, so a failed check aborts
                                // even when the command itself succeeded, and this command is not
                                // recorded as done.
                                logFailures(oracleHomePath,executionTxtFile,resumeSucCmd);
                                throw new RuntimeException(retMsg);
                            }
                        }
                        else if (command.contains("setzdtmode") && command.contains("DOWNTIME") && OPatchOMSEnv.isMultiOMSEnv())
                        {
                            StringTokenizer strToken = new StringTokenizer(OMSSessionHelper.getBatch2List(),",");
                            int size = strToken.countTokens();
                            msCheckSuccess = OMSSessionHelper.checkMSAppStatus(oracleHomePath,"DOWNTIME",size,0,1);
                            if(!msCheckSuccess)
                            {
                                String retMsg = " ------- \nOmspatcher detected that the monitoring service is not as expected in some OMS instances. To proceed, fix the error and retry patching.\n ------- \n";
                                OPatchAutoLogger.println(retMsg);
                                OLogger.println(retMsg);
                                logFailures(oracleHomePath,executionTxtFile,resumeSucCmd);
                                throw new RuntimeException(retMsg);                                
                            }
                        }
                        else if(command.contains("wls:zdt") && command.contains("start") && !command.contains("-oms_name") )
                        {
                            StringTokenizer batch1Tokens = new StringTokenizer(OMSSessionHelper.getBatch1List(),",");
                            StringTokenizer batch2Tokens = new StringTokenizer(OMSSessionHelper.getBatch2List(),",");
                            int size = batch1Tokens.countTokens() + batch2Tokens.countTokens() + 1;
                            msCheckSuccess = OMSSessionHelper.checkMSAppStatus(oracleHomePath,"DOWNTIME",size,1,0);
                            if(!msCheckSuccess)
                            {
                                String retMsg = " ------- \nOmspatcher detected that the monitoring service is not as expected in some OMS instances. To proceed, fix the error and retry patching.\n ------- \n";
                                OPatchAutoLogger.println(retMsg);
                                OLogger.println(retMsg);
                                logFailures(oracleHomePath,executionTxtFile,resumeSucCmd);
                                throw new RuntimeException(retMsg);                                                                
                            }
                        }
                        else if(command.contains("setzdtmode") && command.contains("NORMAL") && OPatchOMSEnv.isMultiOMSEnv() )
                        {
                            StringTokenizer strToken = new StringTokenizer(OMSSessionHelper.getBatch1List(),",");
                            int size = strToken.countTokens()+1;
                            msCheckSuccess = OMSSessionHelper.checkMSAppStatus(oracleHomePath,"NORMAL",size,1,0);
                            if(!msCheckSuccess)
                            {
                                String retMsg = " ------- \nOmspatcher detected that the monitoring service is not as expected in some OMS instances. To proceed, fix the error and retry patching.\n ------- \n";
                                OPatchAutoLogger.println(retMsg);
                                OLogger.println(retMsg);
                                logFailures(oracleHomePath,executionTxtFile,resumeSucCmd);
                                throw new RuntimeException(retMsg);                
                            }
                        }
                        // Success needs an OK result and output without the text "FAILED"; every
                        // branch that reaches here has assigned rs.
                        if(rs.isOK() && !rs.toString().contains("FAILED"))
                        {
                            String normalOutput = rs.getNormalMessage();                        
                            String successMsg = OLogger.getString(command+" is Successfully run", new Object[]{normalOutput});
                            if(command.indexOf("MULTIOMS_SUBMIT_JOB") != -1)
                            {
                                // "of the job" is 10 characters long, so the printed text runs
                                // from the last job-name prefix to the end of that phrase.
                                String output = rs.toString().substring(rs.toString().lastIndexOf("The job name is MultiOMS_Patching_"), rs.toString().lastIndexOf("of the job")+10);
                                System.out.println("**********************\n"+output);
                                System.out.println("\n**********************\n");
                            }
                            System.out.println(successMsg+"\n");  
                            OPatchAutoLogger.println(rs.toString());
                            // When an opatch line was rewritten, the original line is recorded, so
                            // the next resume's skip test matches the line as it appears in the
                            // execution text.
                            if(opatchCmd.equals("")) //this is for the comand to write the restore.txt file
                                resumeSucCmd.append(command);
                            else                                
                                resumeSucCmd.append(opatchCmd);
                            
                            resumeSucCmd.append(";");
                            opatchCmd = "";
                            // The pending-command marker is removed once the rewritten command
                            // succeeds.
                            if(new File(oracleHomePath + File.separator + ".skipResume").exists())
                                OMSSessionHelper.removeFile(oracleHomePath + File.separator + ".skipResume");
                        }
                        else
                        {
                            // Null outputs become empty strings so the combined message can be
                            // formatted; progress is saved before the throw.
                            String normalOutput = rs.getNormalMessage();
                            String errorOutput = rs.getErrorMessage();
                            if(normalOutput == null)
                                normalOutput = "";
                            if(errorOutput == null)
                                errorOutput = "";
                            String msg = normalOutput + errorOutput;
                            String errorMsg = OLogger.getString(command+" is failed to run", new Object[]{msg});
                            System.out.println(errorMsg);
                            OPatchAutoLogger.println(errorMsg);
                            OPatchAutoLogger.println(rs.toString());
                            OMSUtil.writeIntoFile(executionTxtFile+"_suc", resumeSucCmd.toString());
                            OMSUtil.writeRestoreFile(oracleHomePath);
                            endTime = OLogger.getStatusCurrentTimeString();
                            if(isStatusSupported)
                            {
                                OMSUtil.generateStatusJson(oracleHomePath, "resume", "Failed");
                                isStatusSupported = false;
                            }
                            OPatchOMSEnv.setOpatchExitCode(1);
                            // This RuntimeException, like those from logFailures, lands in the
                            // catch(Exception) below, which rethrows only its message; status is
                            // not written twice because isStatusSupported is already false.
                            throw new RuntimeException(errorMsg);
                        }
                    }
                }
            }
        }
        catch(IOException e)
        {
            // Reached when the execution text file cannot be opened or read.
            endTime = OLogger.getStatusCurrentTimeString();
            if(isStatusSupported)
            {
                OMSUtil.generateStatusJson(oracleHomePath, "resume", "Failed");
                isStatusSupported = false;
            }
            OPatchOMSEnv.setOpatchExitCode(1);
            throw new RuntimeException(e.getMessage());
        }
        catch(Exception e)
        {
            endTime = OLogger.getStatusCurrentTimeString();
            if(isStatusSupported)
            {
                OMSUtil.generateStatusJson(oracleHomePath, "resume", "Failed");
                isStatusSupported = false;
            }
            OPatchOMSEnv.setOpatchExitCode(1);
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public boolean helpPresent()
    {
        // Always reports help as available, so displayHelp is used for this session.
        return true;
    }

    @Override
    public void displayHelp(String sessionType)
    {
        StringBuffer helpM  = new StringBuffer("\n");
        String helpFile = "oms_resume_help.txt";
        try
        {
            // The resource is resolved relative to this class's package; if it is missing, the
            // null stream makes InputStreamReader throw and the OUI-67108 message is printed.
            InputStream is  = getClass().getResourceAsStream(helpFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String thisLine;
            while((thisLine = br.readLine())!= null)
            {
                helpM.append(thisLine);
                helpM.append("\n");
            }
            // Help text goes to the logger at INFO level instead of being returned.
            OLogger.log(OLogger.INFO, helpM.toString());
            // Readers are closed only when reading succeeds; the catch path leaves them open.
            br.close();
            is.close();
        }catch(Exception e)
        {
            String msg = OLogger.getString("OUI-67108",new Object[]{helpFile});
            OLogger.println(msg);
            throw new RuntimeException(e.getMessage());
        }
    }
}
