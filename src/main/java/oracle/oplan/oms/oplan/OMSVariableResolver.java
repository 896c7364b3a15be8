package oracle.oplan.oms.oplan;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.oplan.sdk.oplan.OPlanInternalException;
import oracle.oplan.sdk.oplan.VariableResolver;

/**
 * This class resolves all variables in the value of an attribute.
 * 
 */

public class OMSVariableResolver extends VariableResolver {

	/**
	 * Pattern for OracleHome variable in commands
	 */
	public final static Pattern ORACLE_HOME_PATTERN = Pattern.compile("(.*)("
            + "%ORACLE_HOME%" + ")(.*)", Pattern.DOTALL);
	/**
	 * Pattern for BundlePatchLocation variable in commands
	 */
	public final static Pattern PATCH_LOCATION_PATTERN = Pattern.compile("(.*)("
            + "%PATCH_LOCATION%" + ")(.*)", Pattern.DOTALL);
	
	/**
     * Resolve {@code "OracleHome"} and {@code "BundlePatchLocation"} variables.
     * 
     * @param text the text to resolve, may be null
     * @return the resolved text, or null if text is null
     */
    public static String replaceGlobalGCContextProperties(String text)
    {
    	// Returning here skips the property lookups, so a null text never throws for a missing
    	// property.
    	if (null == text)
    	{
    		return null;
    	}
    	// Prepare OracleHome and BundlePatchLocation for properties and replace the text
        String oracleHomePath = resolveGlobalVariable("OracleHome");
        // Both properties are looked up before the text is examined, so either one being unset
        // throws even when the text has no token.
        String patchLocation = resolveGlobalVariable("BundlePatchLocation");
        Matcher m;
        
        // use the home of a patch whose key appears in the text
        for (Map.Entry<String, String> e : OPatchOMSEnv.getPatchDetails().entrySet())
        {
        	// Only the first matching entry is used, and an entry whose home equals the current
        	// one is passed over.
        	if (text.contains(e.getKey())
        			&& !oracleHomePath.equals(e.getValue()))
        	{
        		oracleHomePath = e.getValue();
        		break;
        	}
        }

        // The greedy first group makes each pass replace the last token. Re-matching repeats this
        // until none is left, so the replacement must not contain the token itself.
        for (m = ORACLE_HOME_PATTERN.matcher(text); m.find(); m = ORACLE_HOME_PATTERN.matcher(text))
        {
            String preText = m.group(1);
            String postText = m.group(3);
            text = preText + oracleHomePath + postText;
        }
        
        for (m = PATCH_LOCATION_PATTERN.matcher(text); m.find(); m = PATCH_LOCATION_PATTERN.matcher(text))
        {
            String preText = m.group(1);
            String postText = m.group(3);
            text = preText + patchLocation + postText;
        }
        
        return text; 
    }
	
	/**
	 * Throws OPlanInternalException rather than returning null when the property is unset.
	 */
	static String resolveGlobalVariable(String propName)
    {
        String property = OMSOPlanEnv.getProperty(propName);
        if (property == null)
            throw new OPlanInternalException("Unable to resolve property " + propName);

        return property;
    }

}
