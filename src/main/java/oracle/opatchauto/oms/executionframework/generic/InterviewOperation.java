/*
 * Asks the user for one value described by a graph vertex's attributes and stores the answer as an
 * interview variable in the OMS environment. The vertex supplies the key, the prompt text and a
 * secured flag, and two keys get a computed default. An absent or empty answer sets error code 231
 * and stops the run with a RuntimeException.
 */
package oracle.opatchauto.oms.executionframework.generic;

import oracle.opatchauto.core.graphlibrary.Attributes;
import oracle.opatchauto.core.graphlibrary.GraphVertex;
import oracle.opatchauto.oms.FmwHelper;
import oracle.opatchauto.oms.OPatchAutoStateManagerFactory;
import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.executionframework.NodeExecuteVisitor;
import oracle.opatchauto.oms.executionframework.OperationErrorHandler;
import oracle.opatchauto.oms.nzdtfwk.OMSUtil;
import oracle.opatchauto.oms.opatchomslogger.OLogger;
import oracle.opatchauto.oms.opatchutil.OPatchOMSSessionHelper;

public class InterviewOperation extends OperationErrorHandler implements NodeExecuteVisitor
{
  public InterviewOperation()
  {
    super("Interview");
  }

  public void visit(Object v1, Object v2)
  {
    if ((v1 instanceof GraphVertex))
    {
      GraphVertex gv = (GraphVertex)v1;

      Attributes attr = gv.getAttributes();

      String interviewKey = (String)attr.getAttribute("key");
      String interviewPrompt = (String)attr.getAttribute("prompt");
      String secured = (String)attr.getAttribute("secured");
      String required = (String)attr.getAttribute("required");

      OLogger.debug("[OPATCH-OMS] InterviewOperation try to read input from user for key \"" + interviewKey + "\"");

      String[] keys = { interviewKey };
      String[] prompts = { interviewPrompt };
      // The answer is echoed only when the "secured" attribute is exactly the string "false"; any
      // other value, including "true", hides the input.
      boolean[] visible = { secured.equals("false") };
      String[] defaultValue = { "" };
      // Only these two keys get a computed default; every other key passes null, so no default is
      // offered.
      if ("AdminServerURL".equals(interviewKey)) {
        defaultValue[0] = FmwHelper.getAdminURL(OMSUtil.readEmDomainName());
      }
      else if ("AdminConfigFile".equals(interviewKey))
        defaultValue[0] = FmwHelper.getDefaultAdminServerUserName();
      else {
        defaultValue[0] = null;
      }
      String[] result = new String[0];

      result = OPatchOMSSessionHelper.interviewUser(keys, prompts, visible, defaultValue);
      // Only the first element is checked because exactly one key is asked for.
      if ((result == null) || ("".equals(result[0]))) {
        OPatchAutoStateManagerFactory.getInstance().setErrorCode(231);

        throw new RuntimeException("Empty value of variable \"" + interviewKey + "\" entered.");
      }

      // The log never shows a real answer: for a secured key it shows one asterisk per character
      // (a 6-character password logs "******"), and for any other key it logs an empty string.
      String value = "";
      if (secured.equals("true"))
      {
        for (int i = 0; i < result[0].length(); i++)
          value = value + "*";
      }
      OLogger.debug("[OPATCH-OMS] Get value for key \"" + interviewKey + "\" as \"" + value + "\"");

      // The unmasked answer is what gets stored.
      OPatchOMSEnv.addInterviewVariable(interviewKey, result[0]);
    }
  }
}
