package oracle.opatchauto.oms;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import model.patchmodel.PatchPackage;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatchauto.oms.nodeframework.OPatchAutoLogger;
import oracle.opatchauto.oms.nodeframework.ProductDriverWrapper;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.osysmodel.patchsdk.PatchPackageException;

public class OMSSessionHelper {
    private static Connection connection = null;

    public static boolean isAddOms = false;

    public static boolean isFirstOMS(String oracleHomePath) throws IOException
    {
        boolean retVal = false;

        String confFile = StringConstants.getEmInstanceMappingProperties(oracleHomePath);
        if(!(new File(confFile).exists()))
        {
            return false;
        }
        //get value of the first OMS entry from the instance mapping properties file
        FileInputStream fis = new FileInputStream(new File(confFile));
        Properties props = new Properties();
        props.load(fis);

        // A non-empty EMGC_OMS1 entry marks this as the first OMS. Otherwise isAddOms is set and
        // stays set. When the mapping file is missing the method returns false and leaves isAddOms
        // untouched.
        String emgcProperties = props.getProperty("EMGC_OMS1");
        if (emgcProperties != null && !"".equals(emgcProperties)) {
            retVal = true;
        } else {
            retVal = false;
            isAddOms = true;
        }
        return retVal;
    }

    public static StringBuffer executeQuery(String query)
    {
        // ':' is the default separator between returned values.
        return executeQuery(query, ":");
    }

    public static StringBuffer executeQuery(String query, String seperator)
    {
        return OMSUtil.executeQuery(query,seperator);
    }


    public static ResultSet executeQuery(String query,String username, String pwd)
    {
        return OMSUtil.executeQuery(query,username,pwd);
    }

    public static ResultSet executeQuery(Connection conn, String query)
    {
        return OMSUtil.executeQuery(conn,query);
    }

    /**
     * Method to check whether the agent URL answers with HTTP 200
     *
     * @return true if the agent URL responds with 200, false otherwise or if it cannot be reached
     * @throws Exception
     */

    public static boolean isAgentUp(String urlString) throws Exception {

        try {
            // The explicit https handler makes the cast to HttpsURLConnection hold. Only a refused
            // connection maps to false; other I/O errors propagate.
            URL url = new URL(null, urlString, new sun.net.www.protocol.https.Handler());
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                return true;
            } else {
                return false;
            }

        } catch (ConnectException e) {
            OLogger.printStackTrace(e);
            return false;
        }
    }

    public static void executeAgentPrereqs() throws Exception {

        Connection conn = getConnection(ProductDriverWrapper.getEMReposConnectionString(), ProductDriverWrapper.getReposUsername(), ProductDriverWrapper.getReposPassword());
        // The right outer join returns every OMS host, even one with no agent target. Such a row
        // has a null agent home.
        ResultSet rs = getQueryRS(conn, "select target_props.property_value agent_oracle_home, target_props.emd_url, g.host_name oms_host, g.is_first_oms from (select t.emd_url, t.host_name, p.property_value from mgmt_targets t, mgmt_target_properties p where p.target_guid = t.target_guid and t.target_type = 'oracle_emd' and p.property_name = 'OracleHome') target_props right outer join gc_oms_info g on target_props.host_name = g.host_name");
            /*
                There are two prereqs to be run: 1. Agent home not discoverable, 2. Agent monitoring status not running
             */


        List<String> agentHomeNotFoundHosts = new ArrayList<>();
        List<String> agentNotRunningList = new ArrayList<>();

        while (rs.next()) {
            String agentHome = rs.getString(1);
            String emdUrl = rs.getString(2);
            String omsHost = rs.getString(3);
            // parseBoolean is true only for "true" in any letter case, so a null or any other
            // value counts as an additional OMS.
            boolean isPrimaryOms = Boolean.parseBoolean(rs.getString(4));

            if (agentHome == null) {
                agentHomeNotFoundHosts.add(omsHost);
            } else if (!isPrimaryOms){
                if(OPatchOMSEnv.isSkipAutoPatchAddOMS()) {
                    //skip
                } else if(!isAgentUp(emdUrl)) {
                    agentNotRunningList.add(emdUrl);
                }
            }
        }

        //print error message
        boolean isPrereqFailure = false;
        if (agentHomeNotFoundHosts.size() > 0) {
            String message = StringConstants.getAgentHomeNotFoundErrorMessage(agentHomeNotFoundHosts);
            OLogger.println(message);
            OPatchAutoLogger.println(message);
            isPrereqFailure = true;
        }

        if (agentNotRunningList.size() > 0) {
            String message = StringConstants.getAgentStatusNotRunningErrorMessage(agentNotRunningList);
            OLogger.println(message);
            OPatchAutoLogger.println(message);
            isPrereqFailure = true;
        }

        // In report mode failures are only logged, so the run goes on.
        if (!OPatchOMSEnv.isReport() && isPrereqFailure) {
            throw new RuntimeException("Agent prereqs failed");
        }
    }

    public static void printJobDetails(String jobID)
    {
        OPatchAutoLogger.println("\nMulti-OMS Patching Job successfully submitted. Job details below:");
        OPatchAutoLogger.println("\n*******************************************************");
        OPatchAutoLogger.println("The job name is "+ jobID);
        OPatchAutoLogger.println("Execute the command : emcli get_jobs -name=\""+ jobID + "\" to check the status of the job");
        OPatchAutoLogger.println("\n*******************************************************\n\n");

        OLogger.log(OLogger.INFO,"\nMulti-OMS Patching Job successfully submitted. Job details below:");
        OLogger.log(OLogger.INFO,"\n*******************************************************");
        OLogger.log(OLogger.INFO,"The job name is "+ jobID);
        OLogger.log(OLogger.INFO,"Execute the command : emcli get_jobs -name=\""+ jobID + "\" to check the status of the job");
        OLogger.log(OLogger.INFO,"\n*******************************************************\n\n");
    }

    public static void mergePluginFile(){
        StringBuffer tempBuf = new StringBuffer();

        tempBuf.append(OPatchOMSEnv.getOracleHome());
        tempBuf.append(File.separator);
        tempBuf.append(".omspatcher_storage");
        tempBuf.append(File.separator);
        tempBuf.append("registerFile");
        tempBuf.append(File.separator);
        tempBuf.append(OPatchOMSEnv.getESysPatchID());
        tempBuf.append(File.separator);

        //split the file list into lines

        String fileList = OPatchOMSEnv.getFileList();
        // Accepts both "\n" and "\r\n" endings. An empty file list still gives one empty line.
        String[] lines = fileList.split("\\r?\\n");
        StringTokenizer strToken=null;
        //Temp variables
        String mrsPluginFile ="";
        String serviceName = "";
        String pluginName = "";
        String fileName = "";
        String mrsPluginFileTmp = "";

        List<String>list = new ArrayList<String>();

        try{
            //Write pluginDep.txt file.
            StringBuffer fileStrBuf = new StringBuffer(OPatchOMSEnv.getOracleHome());
            fileStrBuf.append(File.separator);
            fileStrBuf.append(".omspatcher_storage");
            fileStrBuf.append(File.separator);
            fileStrBuf.append("registerFile");
            fileStrBuf.append(File.separator);
            fileStrBuf.append("pluginDep.txt");

            // pluginDep.txt is rewritten on every call. An empty file list leaves it empty.
            FileWriter fL = new FileWriter(new File(fileStrBuf.toString()));
            if(!fileList.equals("")){
                fL.write(fileList);
            }
            fL.close();

            //For each entry, copy the matching lines of the parent file into a tmp parent file
            for(int i = 0;i<lines.length;i++){
                // Each line is expected as "service:plugin:file", and the last three tokens of the
                // line win. A non-empty line with fewer than three tokens throws
                // NoSuchElementException, which the outer catch logs, ending the whole merge. An
                // empty line keeps the previous line's values.
                strToken = new StringTokenizer(lines[i],":");
                while(strToken.hasMoreTokens()){
                    serviceName= strToken.nextToken().trim();
                    pluginName = strToken.nextToken().trim();
                    fileName =strToken.nextToken().trim();
                }


                // tempBuf already ends with a separator. This gives
                // <home>/.omspatcher_storage/registerFile/<patchId>/<service>_<plugin>_parent.txt.
                mrsPluginFile = tempBuf.toString() +serviceName+"_"+pluginName+ "_parent" + ".txt";
                // Each service/plugin pair is merged only once in the second loop, however many
                // lines name it.
                if(!list.contains(serviceName +"_"+pluginName)){
                    list.add(serviceName +"_"+pluginName);
                }
                mrsPluginFileTmp  = tempBuf.toString() +serviceName+"_"+pluginName+ "_parent"+"tmp" +".txt";
                if(new File(mrsPluginFile).exists()){
                    try{
                        // The tmp file is opened for append, so several lines for the same pair
                        // collect all their matching parent lines. A failure is logged and the
                        // loop goes on with the next line.
                        processFile(mrsPluginFileTmp, mrsPluginFile, fileName);
                    }
                    catch(Exception e){
                        OPatchAutoLogger.println("The exception occured in mergePluginFile -- processFile"+e.getMessage());
                    }
                }
            }//For loop

            //Merge the tmp parent and child files into the original file

            for(int counter = 0;counter<list.size();counter++){
                mrsPluginFile = list.get(counter);
                String parentFile = tempBuf.toString() +mrsPluginFile +"_parent"+"tmp"+".txt";
                String childFile = tempBuf.toString() +mrsPluginFile +"_child"+".txt";
                String orginalFile = tempBuf.toString() +mrsPluginFile+".txt";
                boolean fileExist = false;
                //Read parent and child file  and save  it
                String parentFileContent ="";
                // Parent lines go first and child lines after them. The tmp parent and the
                // original parent file are both removed once read.
                if(new File(parentFile).exists()){
                    parentFileContent = readFile(parentFile);
                    new File(parentFile).delete();
                    parentFile = tempBuf.toString() +mrsPluginFile +"_parent"+".txt";
                    new File(parentFile).delete();
                    fileExist = true;
                }
                String childFileContent="";
                if(new File(childFile).exists()){
                    childFileContent = readFile(childFile);
                    new File(childFile).delete();
                    fileExist = true;
                }
                File file = new File(orginalFile);
                // The original is replaced only when a parent or child file was found. When
                // neither exists, opening the writer empties the original file, and it is then
                // deleted.
                if(fileExist){
                    file.delete();
                }
                FileWriter fw = new FileWriter(file);
                if(!parentFileContent.equals("")){
                    fw.write(parentFileContent);
                }
                if(!childFileContent.equals("")){
                    fw.write(childFileContent);
                }

                fw.close();
                if(!fileExist){
                    file.delete();
                }

            }


        }
        catch(Exception e){
            OPatchAutoLogger.println("The exception occured in mergePluginFile"+e.getMessage());
        }
    }

    private static void processFile(String outputfile, String inputFile, String searchFile){

        try{
            // Append mode keeps lines written for earlier entries of the same pair.
            FileWriter fw = new FileWriter(outputfile,true);

            Stream<String> lines =  Files.lines(Paths.get(inputFile));
            // Matches any line that contains the file name anywhere, not only exact matches.
            lines.filter(line -> line.contains(searchFile))
                    .forEach(pack -> writeToFile(fw, pack));
            lines.close();
            fw.close();
        }
        catch(Exception e){
            OPatchAutoLogger.println( e.getMessage());
        }
    }

    private static void writeToFile(FileWriter fw, String pack){

        try {
            fw.write(String.format("%s%n", pack));

        } catch (Exception e) {
            OPatchAutoLogger.println(e.getMessage());
        }
    }

    public static String readFile(String FileName){
        String data = "";
        try{
            data = new String(Files.readAllBytes(Paths.get(FileName)));
        }
        catch(Exception e){OPatchAutoLogger.println(e.getMessage());}
        return data;
    }

    public static void createEditionFile(){
        String editionFileName = StringConstants.getEditionFilePath(OPatchOMSEnv.getOriginalHome());
        String prevEditionFileName = StringConstants.getPrevEditionFilePath(OPatchOMSEnv.getOriginalHome());
        String editionName="EM241RPU1";
        String dbEdition = getEditionFromDB();

        OPatchOMSEnv.setPreviousEdition(dbEdition);

        OPatchAutoLogger.println("The dbEdition from db is "+dbEdition);
        if(dbEdition.equals("ORA$BASE") || dbEdition.startsWith("EM135RU5RPU")){ ;
        }else {
            // The next edition number is the digits after the "EM241RPU" prefix plus one, so
            // "EM241RPU3" gives "EM241RPU4". "ORA$BASE" and any "EM135RU5RPU" name keep the
            // default "EM241RPU1". Any other name must be that prefix followed by an integer, or
            // parseInt throws.
            int i = Integer.parseInt(dbEdition.substring("EM241RPU".length()));
            i++;
            editionName = "EM241RPU"+i;
        }
        OPatchAutoLogger.println("The working edition is "+editionName);



        // An edition that already exists stops patching with an exception; no edition files are
        // written in that case.
        if(checkIfEditionExist(editionName)){ //if same edition exist then fail
            System.out.println("Not able to create the edition, As it already exist.");
            throw new RuntimeException("Not able to create the edition, As it already exist.");
            }else{//if have to create the edition add it to the file
            OPatchOMSEnv.setCreateEdition(true);
            OPatchAutoLogger.println("The new edition is added into the edition file");
            try {
                    saveEditionName(editionFileName,editionName);
                    // The previous-edition file records the edition the session started in, and
                    // the edition file records the one about to be created.
                    saveEditionName(prevEditionFileName, dbEdition);
                } catch(Exception e){
                OPatchAutoLogger.println(e.getMessage());
            }

        }
        OPatchOMSEnv.setPatchingEditionName(editionName);
    }

    private static String getEditionFromDB(){
        String editionName = executeQuery("select sys_context('USERENV','SESSION_EDITION_NAME') from dual").toString();
        // Keeps the text before the last ':' separator, so "ORA$BASE:" gives "ORA$BASE". A result
        // with no ':' makes substring throw.
        editionName = editionName.substring(0, editionName.lastIndexOf(":"));
        return editionName;
    }

    private static boolean checkIfEditionExist(String editionName){
        String checkEdition = "select count(*) from all_editions where edition_name = '"+editionName+"'";
        OPatchAutoLogger.println("The query executing is " + checkEdition);
        String editionExist = executeQuery(checkEdition).toString();
        OPatchAutoLogger.println("The edition count is "+editionExist);
        // The count is compared as text, so only exactly "0" counts as absent.
        editionExist = editionExist.substring(0, editionExist.lastIndexOf(":"));
        if(editionExist.equals("0")){ //if same edition does not exist then can proceed
            return false;
        }else{//otherwise duplicate edition exist
            return true;
        }
    }

    public static void createCloneFile(String omspatcherPropFile) throws IOException
    {
        // The file is created or overwritten and written as UTF-8.
        PrintWriter pw = new PrintWriter(omspatcherPropFile, "UTF-8");
        pw.println("CLONED_HOME_PATH="+OPatchOMSEnv.getClonedHome());
        pw.println("CLONED_EXT_HOME_PATH="+OPatchOMSEnv.getExtClonedHome());
        pw.close();
    }

    private static String allAddOmsNames = "";

    public static String getAddOmsNames(Connection connection) throws SQLException {
        return allAddOmsNames;
    }
    public static String getAddOmsNames()
    {
        return allAddOmsNames;
    }
    public static void setAddOmsNames(String addOmsNames)
    {
        allAddOmsNames = addOmsNames;
    }

    /**
     * function to check for additional OMSes and split them into patching batches
     * @return boolean
     * true if additional OMSes exist
     * false otherwise
     * @throws SQLException
     */
    public static boolean checkIfMultiOMS() throws SQLException
    {

        String allAddOmsesNames = executeQuery("SELECT host_url FROM gc_oms_info WHERE LOWER(is_first_oms) = 'false'","|").toString();
        StringBuffer batch1List = new StringBuffer();
        StringBuffer batch2List = new StringBuffer();

        if(allAddOmsesNames.length() > 0 )
        {
            // The stored names change only when the result ends with '|'. For example, "h1|h2|" is
            // stored as "h1|h2".
            if(allAddOmsesNames.lastIndexOf("|") == allAddOmsesNames.length() - 1) {
                setAddOmsNames(allAddOmsesNames.substring(0,allAddOmsesNames.lastIndexOf("|")));
            }
            OPatchOMSEnv.setMultiOMSEnv(true);
            StringTokenizer strToken = new StringTokenizer(allAddOmsesNames, "|");
            if(!OPatchOMSEnv.isNZDTMode())
            {
                while(strToken.hasMoreTokens())
                {
                    batch2List.append(strToken.nextToken()+",");
                }
            }
            else
            {
                int tokenSize = strToken.countTokens();
                int batch1size = 0;
                //This case will be for only single add_oms
                if( tokenSize == 1 )
                {
                     batch2List.append(strToken.nextToken()+",");
                }
                else
                {
                    // In NZDT mode the first half, rounded down, goes to batch 1 and the rest to
                    // batch 2. With 5 hosts, 2 go to batch 1 and 3 to batch 2. A single host goes
                    // only to batch 2, and outside NZDT mode every host goes to batch 2.
                    batch1size = tokenSize/2;
                    int i = 0;
                    String comma = ",";
                    while(strToken.hasMoreTokens())
                    {
                        if(i < batch1size)
                        {
                            batch1List.append(strToken.nextToken()+comma);
                        }
                        else
                        {
                            batch2List.append(strToken.nextToken()+comma);
                        }
                        i++;
                    }
                }
            }
            // Drops the trailing comma, so "h1,h2," becomes "h1,h2". An empty batch leaves the
            // list set by an earlier call unchanged.
            if(batch1List.length() > 0 && batch1List.indexOf(",") != -1) {
                OPatchAutoLogger.println("The BATCH1 is : "+ batch1List.toString());
                setBatch1List(batch1List.toString().substring(0,batch1List.length() - 1));
            }
            if(batch2List.length() > 0 && batch2List.indexOf(",") != -1)
            {
                OPatchAutoLogger.println("The BATCH2 is : "+ batch2List.toString());
                setBatch2List(batch2List.toString().substring(0,batch2List.length() - 1));
            }
            return true;
        }
        else
        {
            return false;
        }

    }

    private static String batch1List = "";
    public static String getBatch1List(){
        return batch1List;
    }
    public static void setBatch1List(String list){
        batch1List = list;
    }

    private static String batch2List = "";
    public static String getBatch2List(){
        return batch2List;
    }
    public static void setBatch2List(String list){
        batch2List = list;
    }

    public static void commitPatch(String patchLoc, String oracleHomePath) {
        PatchPackage patchInstance = null;
        try {
            patchInstance = ESysPatchSDKHandler.getPatchInstance(patchLoc);
        } catch (PatchPackageException e1) {
            String errorMsg = "Error occurred while retrieving patch objects from patch location: " + patchLoc;
            OPatchAutoLogger.error(errorMsg);
            OLogger.printlnOnLog(errorMsg);
            // Keeps the original stack trace on the unchecked wrapper.
            RuntimeException re = new RuntimeException(e1);
            re.setStackTrace(e1.getStackTrace());
            throw re;
        }

        List<OPatchPatch> patchObjs = ESysPatchSDKHandler.getPatchObjects(patchInstance);
        // A null or empty list ends the commit before any metadata is written.
        if(patchObjs == null || patchObjs.size() == 0) {
            String errorMsg = "Unable to retrieve patch objects from this system patch location: " + patchLoc;
            OPatchAutoLogger.error(errorMsg);
            throw new RuntimeException(errorMsg);
        }

        OPatchPatch patches[] = new OPatchPatch[patchObjs.size()];
        patches = (OPatchPatch[]) patchObjs.toArray(patches);
        List<String> patchIds = new ArrayList<String>(patches.length);
        StringBuffer applyPatchBuff = new StringBuffer();
        for(OPatchPatch op: patches){
            applyPatchBuff.append(op.getPatchLocation());
            applyPatchBuff.append(" ");
            patchIds.add(((OPatchPatch)op).getPatchId());
        }
        // Patch IDs are passed in the order the SDK returned the patches.
        ESysPatchMetadataCommit.commitPatch(patchIds.iterator(), oracleHomePath);
    }

    public static boolean isSupportedDBHasObj(String dbSubVersion) throws SQLException{
        ResultSet rs = null;
        Connection conn = null;
        try {
            conn = getConnection(ProductDriverWrapper.getEMReposConnectionString(),OPatchOMSEnv.getDbUser(),OPatchOMSEnv.getDbPassword());
            rs = getQueryRS(conn, "SELECT count(*) FROM ALL_OBJECTS WHERE OBJECT_NAME='DBA_EDITION_INHERITED_OBJECTS'");
            // A null result, an empty result or a zero count all mean the required object is
            // absent. The connection and result set are closed on every path.
            if(rs == null || !rs.next() || rs.getInt(1) == 0){
                throw new RuntimeException("The current repository database Release Update "+dbSubVersion+" is missing the database one-off patch 17777718 that is required for applying the OMS patch. Update the repository database with the one-off patch 17777718  and retry the OMS patching.");
            }
            return true;
        } finally {
            if(rs != null) {
                rs.close();
            }
            if(conn !=null) {
                conn.close();
            }
        }
    }


    public static int compareVersions(String version1,String version2){
        try {
            version1 = version1.trim();
            version2 = version2.trim();
            String[] levels1 = version1.split("\\.");
            String[] levels2 = version2.split("\\.");

            int length = Math.max(levels1.length, levels2.length);
            for (int i = 0; i < length; i++) {
                Integer v1 = (i < levels1.length) ? Integer.parseInt(levels1[i]) : 0;
                Integer v2 = (i < levels2.length) ? Integer.parseInt(levels2[i]) : 0;
                int compare = v1.compareTo(v2);
                if (compare != 0) {
                    return compare;
                }
             }
        } catch (Exception e) {
            OPatchAutoLogger.println(e.getMessage());
            throw e;
        }

        return 0;
    }
    /**
     * The caller owns the returned ResultSet and the statement behind it.
     */
    public static ResultSet getQueryRS(Connection conn, String query) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(query);
        ResultSet rs = ps.executeQuery();
        return rs;
    }

    public static boolean startBlackoutTargets(String oracleHomePath) throws SQLException, FileNotFoundException, IOException{

        String agentHome = OMSUtil.getProperty("AGENT_BASE_DIR", StringConstants.getEmInstallInfoFile(oracleHomePath));
        // On Windows the .bat script is used instead. The agent base comes from the install info
        // file.
        String command = agentHome + File.separator + "agent_inst" + File.separator + "bin" + File.separator + "emctl stop agent";
        if (OMSUtil.isWindows()) {
            command = agentHome + File.separator + "agent_inst" + File.separator + "bin" + File.separator + "emctl.bat stop agent";
        }
        OPatchAutoLogger.println("The command executed is " + command);
        SystemCall.ExecReturn ret = SystemCall.runtimeExec(command);

        //LOG OUTPUT

        OPatchAutoLogger.println("###### .getNormalMessage " + ret.getNormalMessage());
        OPatchAutoLogger.println("******** getErrorMessage " + ret.getErrorMessage());

        // Returns true only on success; a failed stop throws instead of returning false.
        if (ret.isOK()) {
            OPatchAutoLogger.println("Successfully run the stop agent ");
            return true;
        }else{
            OPatchAutoLogger.println("Failed to stop agent");
            throw new RuntimeException("Failed to  stop agent");
        }
    }
}
