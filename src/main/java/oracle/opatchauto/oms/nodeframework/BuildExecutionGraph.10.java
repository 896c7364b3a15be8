package oracle.opatchauto.oms.nodeframework;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import oracle.opatchauto.core.graphlibrary.AdjacencyListGraph;
import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphEdge;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.OMSSessionHelper;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.StringConstants;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.generic.SimpleCommandOperation;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;

/**
 * Adds command vertices for an OMS home to the execution graph, each linked from src by an edge
 * carrying a dependency link number.
 */
public class BuildExecutionGraph
{

  /**
   * Set once a start_admin vertex has been added to a graph, not when the server has actually
   * started. Being static, it stays set for later calls in the same JVM.
   */
  private static boolean                 isAdminServerStarted = false;

  /**
   * Adds one undeploy_library vertex for each key in the properties file. Keys come from a
   * Hashtable, so the vertices follow hash order, not file order.
   */
  private static void addUndeployLibraryForOMSNode(String undeployLibFile,String container,StringBuffer commandBuf,String refOH,AdjacencyListGraph alg,GraphVertex src,int order,String host,Map<String,GraphVertex> allExtraNodes)
  {

    NodeExecuteVisitor nev = null;
    Attributes attr = null;
    Attributes edgeAttr = null;
    GraphEdge omsEdge = null;
    GraphVertex node = null;
    String command = "";
    
    try
    {
      Properties properties = new Properties();
      // A missing or unreadable file surfaces as a RuntimeException that carries only the message.
      properties.load(new FileInputStream(undeployLibFile));
      // the zdt container lives in the external OMS home
      if(container.equals("zdt"))
        refOH = StringConstants.getExtOMSHome(OPatchOMSEnv.getOracleHome());
      // An empty file adds no vertices.
      Enumeration keys = properties.keys();
      while (keys.hasMoreElements())
      {
        String library_name = (String)keys.nextElement();
        properties.getProperty(library_name);
        OPatchAutoLogger.println("************Adding the node to undeploy library "+container+"*********"+library_name);
        // The emctl path still comes from the home that was passed in. Only the attributes and the
        // OS user switch to the external home for zdt. Example: "<refOH>/bin/emctl  config oms
        // undeploy_library -library_name  libA -container monolith".
        command =commandBuf.toString()+" config oms undeploy_library -library_name  "+library_name+" -container "+container;

        nev = new SimpleCommandOperation();
        attr = AttributeMap.setSubmitAutomationNodes(refOH);

        attr.setAttribute("patchingPhase", "undeploy_library");
        attr.setAttribute("logUniqueID", "undeploy_library");
        attr.setAttribute("coreOracleHomePath", refOH);
        attr.setAttribute("msgOnScreen", "Undeploying Library  ....."+library_name);
        attr.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attr.setAttribute("auto", "true");
        attr.setAttribute("leafNode", "true");
        attr.setAttribute("actOnHost", host);

        attr.setAttribute("command", command);

        attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
        node = BuildExecutionGraphUtil.getNode(attr, nev, null, "Generic_Command_node");
        alg.insertVertex(node);
        edgeAttr = AttributeMap.setDependencyLinkNumber(order);
        omsEdge = BuildExecutionGraphUtil.getEdge(src, node, edgeAttr, "Generic_Command_edge");
        alg.insertDirectedEdge(src, node, omsEdge);
        // Every library is stored under the same key, so the map ends up holding only the last
        // vertex added.
        if (null!=allExtraNodes)
          allExtraNodes.put("undeploy_library", node);
        // Each library gets the next link number. Starting at 3 with three keys gives 3, 4 and 5.
        order++;
      }


    } catch (Exception e) {
      throw new RuntimeException(e.getMessage());
    }
  }
  
  /**
   * Adds a vertex that starts the OMS admin server only, then the library undeploy and deploy
   * vertices for the monolith and zdt containers.
   */
  private static void addDeployLibraryForOMSNode(String refOH,AdjacencyListGraph alg,GraphVertex src,int order,String host,Map<String,GraphVertex> allExtraNodes)
  {

    NodeExecuteVisitor nev = null;
    Attributes attr = null;
    Attributes edgeAttr = null;
    GraphEdge omsEdge = null;
    String command = "";

    // The helpers only read this buffer through toString(), so the shared prefix
    // "<refOH>/bin/emctl " stays unchanged for every command.
    StringBuffer commandBuf = new StringBuffer(refOH);
    commandBuf.append(File.separator);
    commandBuf.append("bin");
    commandBuf.append(File.separator);
    if(OMSUtil.isWindows())
      commandBuf.append("emctl.bat ");
    else
      commandBuf.append("emctl ");
    OPatchAutoLogger.println("************Adding the node to start the admin*********");
    command =commandBuf.toString()+" start oms -admin_only";
    {
      nev = new SimpleCommandOperation();
      attr = AttributeMap.setSubmitAutomationNodes(refOH);

      attr.setAttribute("patchingPhase", "start_admin");
      attr.setAttribute("logUniqueID", "start_admin");
      attr.setAttribute("coreOracleHomePath", refOH);
      attr.setAttribute("msgOnScreen", "Starting the ADMIN .....");
      attr.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
      attr.setAttribute("auto", "true");
      attr.setAttribute("leafNode", "true");
      attr.setAttribute("actOnHost", host);

      attr.setAttribute("command", command);

      attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
      GraphVertex node = BuildExecutionGraphUtil.getNode(attr, nev, null, "Generic_Command_node");
      alg.insertVertex(node);
      edgeAttr = AttributeMap.setDependencyLinkNumber(order);
      omsEdge = BuildExecutionGraphUtil.getEdge(src, node, edgeAttr, "Generic_Command_edge");
      alg.insertDirectedEdge(src, node, omsEdge);
      if (null != allExtraNodes)
      {
        allExtraNodes.put("start_admin", node);
      }
      order++;
    }
    // Set while the graph is being built, before any command runs.
    isAdminServerStarted = true;

    try
    {
      String undeployLibFile = StringConstants.getUnDeployLibraryFileForApply(OPatchOMSEnv.getPatchloc());
      String extUndeployLibFile = StringConstants.getExtUnDeployLibraryFileForApply(OPatchOMSEnv.getPatchloc());
      String deployLibFile = StringConstants.getDeployLibraryFileForApply(OPatchOMSEnv.getPatchloc()); 
      String extDeployLibFile = StringConstants.getExtDeployLibraryFileForApply(OPatchOMSEnv.getPatchloc());
      // An empty path means the patch has no such list, and that step is skipped.
      if(!undeployLibFile.equals(""))
        addUndeployLibraryForOMSNode(undeployLibFile,"monolith",commandBuf,refOH,alg,src,order,host, allExtraNodes);
      if(!extUndeployLibFile.equals(""))
        addUndeployLibraryForOMSNode(extUndeployLibFile,"zdt",commandBuf,refOH,alg,src,order,host, allExtraNodes);
      if(!deployLibFile.equals(""))
        addDeployLibraryForOMSNode(deployLibFile,"monolith",commandBuf,refOH,alg,src,order++,host,allExtraNodes); 
      if(!extDeployLibFile.equals(""))
        addDeployLibraryForOMSNode(extDeployLibFile,"zdt",commandBuf,refOH,alg,src,order++,host,allExtraNodes);
      
    }catch(Exception e){
      throw new RuntimeException(e.getMessage());
    }
  }
  


  /**
   * Adds one deploy_library vertex for each key in the properties file. The key is the library
   * name and the value is the jar path relative to the home.
   */
  private static void addDeployLibraryForOMSNode(String deployLibFile,String container,StringBuffer commandBuf,String refOH,AdjacencyListGraph alg,GraphVertex src,int order,String host,Map<String,GraphVertex> allExtraNodes)
  {

    NodeExecuteVisitor nev = null;
    Attributes attr = null;
    Attributes edgeAttr = null;
    GraphEdge omsEdge = null;
    GraphVertex node = null;
    String command = "";

    try
    {
      Properties properties = new Properties();
      properties.load(new FileInputStream(deployLibFile));
      // the zdt container lives in the external OMS home
      if(container.equals("zdt"))
        refOH = StringConstants.getExtOMSHome(OPatchOMSEnv.getOracleHome());
      Enumeration keys = properties.keys();
      while (keys.hasMoreElements())
      {
        String library_name = (String)keys.nextElement();
        String jar_name = properties.getProperty(library_name);
        OPatchAutoLogger.println("************Adding the node to deploy library "+container+"*********"+library_name);
        // The jar path is resolved against refOH, which is the external home for zdt. Example: key
        // libA with value lib/a.jar gives "-jar_name <refOH>/lib/a.jar".
        command =commandBuf.toString()+" config oms deploy_library -library_name "+library_name+" -jar_name "+refOH+File.separator+jar_name+" -container "+container;
        OPatchAutoLogger.println("**The command is "+ command);

        nev = new SimpleCommandOperation();
        attr = AttributeMap.setSubmitAutomationNodes(refOH);
        attr.setAttribute("patchingPhase", "deploy_library");
        attr.setAttribute("logUniqueID", "deploy_library");
        attr.setAttribute("coreOracleHomePath", refOH);
        attr.setAttribute("msgOnScreen", "Deploying Library  ....."+library_name);
        attr.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attr.setAttribute("auto", "true");
        attr.setAttribute("leafNode", "true");
        attr.setAttribute("actOnHost", host);

        attr.setAttribute("command", command);

        attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
        node = BuildExecutionGraphUtil.getNode(attr, nev, null, "Generic_Command_node");
        alg.insertVertex(node);
        edgeAttr = AttributeMap.setDependencyLinkNumber(order);
        omsEdge = BuildExecutionGraphUtil.getEdge(src, node, edgeAttr, "Generic_Command_edge");
        alg.insertDirectedEdge(src, node, omsEdge);
        // Every library is stored under the same key, so the map ends up holding only the last
        // vertex added.
        if (null!=allExtraNodes)
          allExtraNodes.put("deploy_library", node);
        order++;
      }


    } catch (Exception e) {
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * Adds a single vertex whose command line comes from OMSSessionHelper for this home.
   */
  private static void addApiGatewayConfigNode(String refOH, AdjacencyListGraph alg,GraphVertex src,int order,String host,Map<String,GraphVertex> allExtraNodes)
  {
    NodeExecuteVisitor nev = null;
    Attributes attr = null;
    Attributes edgeAttr = null;
    GraphEdge omsEdge = null;
    String command = "";


    try
      {
        // Any failure while building the command or the vertex is rethrown as a RuntimeException
        // with only its message.
        command = OMSSessionHelper.getApiGatewayConfigCmd(refOH);
        OPatchAutoLogger.println("************Adding the node to configure the API gateway *********" + command);
   
        nev = new SimpleCommandOperation();
        attr = AttributeMap.setSubmitAutomationNodes(refOH);
   
        attr.setAttribute("patchingPhase", "config_apigateway");
        attr.setAttribute("logUniqueID", "config_apigateway");
        attr.setAttribute("coreOracleHomePath", refOH);
        attr.setAttribute("msgOnScreen", "Configure API Gateway  .....");
        attr.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
        attr.setAttribute("auto", "true");
        attr.setAttribute("leafNode", "true");
        attr.setAttribute("actOnHost", host);
   
        attr.setAttribute("command", command);
   
        attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
        GraphVertex node = BuildExecutionGraphUtil.getNode(attr, nev, null, "Generic_Command_node");
    	alg.insertVertex(node);
     	edgeAttr = AttributeMap.setDependencyLinkNumber(order);
    	omsEdge = BuildExecutionGraphUtil.getEdge(src, node, edgeAttr, "Generic_Command_edge");
    	alg.insertDirectedEdge(src, node, omsEdge);
     	if (null!=allExtraNodes)
     	 allExtraNodes.put("config_apigateway", node);
     }catch (Exception e) {
      throw new RuntimeException(e.getMessage());
    }
    
    order++;
  }
  
  /**
   * Adds a single vertex that runs emctl's sync_config_in_wars in this home. On Unix this gives
   * "<refOH>/bin/emctl config oms sync_config_in_wars".
   */
  private static void addSyncWarsConfigNode(String refOH, AdjacencyListGraph alg,GraphVertex src,int order,String host,Map<String,GraphVertex> allExtraNodes)
  {

    StringBuffer commandBuf = new StringBuffer(refOH);
    commandBuf.append(File.separator);
    commandBuf.append("bin");
    commandBuf.append(File.separator);
    // Windows needs the batch wrapper. The trailing space separates the executable from the
    // subcommand.
    if(OMSUtil.isWindows())
      commandBuf.append("emctl.bat ");
    else
      commandBuf.append("emctl ");
    commandBuf.append("config oms sync_config_in_wars");

    NodeExecuteVisitor nev = null;
    Attributes attr = null;
    Attributes edgeAttr = null;
    GraphEdge omsEdge = null;
    String command = "";
 
    try
    {
      command = commandBuf.toString();
      OPatchAutoLogger.println("************Adding the node to sync the wars to configure *********" + command);   
      nev = new SimpleCommandOperation();
      attr = AttributeMap.setSubmitAutomationNodes(refOH);
      attr.setAttribute("patchingPhase", "config_syncwars");
      attr.setAttribute("logUniqueID", "config_syncwars");
      attr.setAttribute("coreOracleHomePath", refOH);
      attr.setAttribute("msgOnScreen", "Sync the Config in Wars  .....");
      attr.setAttribute("patchLoc", OPatchOMSEnv.getPatchloc());
      attr.setAttribute("auto", "true");
      attr.setAttribute("leafNode", "true");
      attr.setAttribute("actOnHost", host);
      attr.setAttribute("command", command);
      attr.setAttribute("user", ProductDriverWrapper.getOMSUser(refOH));
      GraphVertex node = BuildExecutionGraphUtil.getNode(attr, nev, null, "Generic_Command_node");
   	  alg.insertVertex(node);
      edgeAttr = AttributeMap.setDependencyLinkNumber(order);
      omsEdge = BuildExecutionGraphUtil.getEdge(src, node, edgeAttr, "Generic_Command_edge");
      alg.insertDirectedEdge(src, node, omsEdge);
      // Stored as config_syncwars so the caller can find this vertex later.
      if (null != allExtraNodes)
    	allExtraNodes.put("config_syncwars", node);
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage());
    }

    order++;
  }

}
