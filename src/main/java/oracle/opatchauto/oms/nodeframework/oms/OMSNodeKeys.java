/*
 * Holds the string keys that name the nodes and edges of the OMS patching graph, as public static
 * final constants with no methods and no state. Most names end in _NODE or _EDGE. Several checks
 * come as a node and edge pair that share a prefix, such as Admin_Server_Prerequisites. Every
 * value is a compile-time constant, so Java copies it into each class that reads it, and a changed
 * value reaches that class only after it is recompiled.
 */
package oracle.opatchauto.oms.nodeframework.oms;

//Keys used in the Graph for OMS
public class OMSNodeKeys
{
    //Post-Nzdt Related States
    public static final String NZDT_CREATE_EDITION_NODE = "NZDT_CREATE_EDITION_NODE";
    public static final String NZDT_SWITCH_EDITION_NODE = "NZDT_SWITCH_EDITION_NODE";
    public static final String NZDT_ACTIVATE_MRS_NODE = "NZDT_ACTIVATE_MRS_NODE";
    public static final String NZDT_RECOMPILE_NODE = "NZDT_RECOMPILE_NODE";
    public static final String NZDT_SUBMIT_JOB_NODE = "NZDT_SUBMIT_JOB_NODE";
    public static final String NZDT_ACQUIRE_LOCK_NODE = "NZDT_ACQUIRE_LOCK_NODE";
    public static final String NZDT_RELEASE_LOCK_NODE = "NZDT_RELEASE_LOCK_NODE";
    public static final String NZDT_PROMPT_BACKUP_NODE = "NZDT_PROMPT_BACKUP_NODE";
    public static final String START_BLACKOUT_TARGETS_NODE = "START_BLACKOUT_TARGETS_NODE";
    public static final String STOP_BLACKOUT_TARGETS_NODE =  "STOP_BLACKOUT_TARGETS_NODE";
    public static final String PATCH_POST_NZDT_ACTION_NODE = "PATCH_POST_NZDT_ACTION_NODE";
    public static final String PATCH_POST_DOWNTIME_ACTION_NODE = "PATCH_POST_DOWNTIME_ACTION_NODE";
    public static final String UPD_FLAG_VALUE_NODE = "UPD_FLAG_VALUE_NODE";
    public static final String RESET_FLAG_VALUE_NODE = "RESET_FLAG_VALUE_NODE";
    public static final String RESET_JOB_QUEUE_NODE = "RESET_JOB_QUEUE_NODE";
    public static final String NZDT_SET_JOB_QUEUE_TO_ZERO_NODE = "NZDT_SET_JOB_QUEUE_TO_ZERO_NODE";
    public static final String REGISTER_START_OP_NODE = "REGISTER_START_OP_NODE";
    public static final String REGISTER_END_OP_NODE = "REGISTER_END_OP_NODE";
    public static final String RUN_TMCLIENT_API_NODE = "RUN_TMCLIENT_API_NODE";
    public static final String CHECK_JOB_STATUS_NODE = "CHECK_JOB_STATUS_NODE";
    /**
     * Same spelling rule as the block above, but the name has no _NODE suffix even though it sits
     * among node keys.
     */
    public static final String UPDATE_LCM_USER  = "UPDATE_LCM_USER";

  /**
   * From here on the values no longer repeat the constant names. They use mixed case and different
   * wording, so finding a constant from a value in a log takes a search of the values rather than
   * the names.
   */
  public static final String TOP_LEVEL_GC_NODE = "Top_Level_GC_Node";
  public static final String OMS_LOCAL_NODE = "OMS_Local_Node";
  public static final String APPLY_PATCH_NODE = "Apply_Patch_Node";
  public static final String ROLLBACK_PATCH_NODE = "Rollback_Patch_Node";
  public static final String APPLY_PATCH_PREREQS_NODE = "Apply_Patch_Prerequisites_Node";
  public static final String ROLLBACK_PATCH_PREREQS_NODE = "Rollback_Patch_Prerequisites_Node";
  public static final String AUTO_ROLLBACKABLE_PREREQS_NODE = "AUTO_Rollbackable_Prerequisites_Node";
  public static final String APPLY_PATCH_CONFLICT_PREREQS_NODE = "Apply_Patch_Conflict_Prerequisites_Node";
  /**
   * The value ends in lower-case "_node", unlike its neighbours, which end in "_Node". The exact
   * case has to be kept wherever the value is matched.
   */
  public static final String ROLLBACK_PATCH_OH_MAP_COMMIT_NODE =  "Rollback_Patch_OH_Map_Commit_node";
  public static final String APPLY_PATCH_OH_MAP_COMMIT_NODE = "Apply_Patch_OH_Map_Commit_Node";
  public static final String APPLY_IDENTICAL_PATCHES_UPDATE_NODE = "Apply_Identical_Patches_Update_Node";

  /**
   * Edge keys from here to the matching node keys name the links between graph nodes rather than
   * the steps themselves.
   */
  public static final String OMS_EDGE = "OMS_Edge";
  /**
   * The value is identical to OMS_LOCAL_NODE's. Any lookup by value therefore sees the two
   * constants as one key, and changing one without the other splits them.
   */
  public static final String OMS_NODE = "OMS_Local_Node";
  /**
   * Both generic command keys end in lower case, "node" and "edge".
   */
  public static final String COMMAND_NODE = "Generic_Command_node";
  public static final String COMMAND_EDGE = "Generic_Command_edge";
  public static final String OMS_LOCAL_APPLY_NODE = "OMS_Local_Apply_Node";
  public static final String OMS_LOCAL_APPLY_PREREQ_NODE = "OMS_Local_Apply_Prerequisites_Node";
  public static final String OMS_REMOTE_APPLY_NODE = "OMS_Remote_Apply_Node";
  public static final String OMS_REMOTE_APPLY_PREREQ_NODE = "OMS_Remote_Apply_Prerequisites_Node";
  public static final String RCU_UPDATE_PREREQS_NODE = "Rcu_Update_Prerequisites_Node";
  public static final String RCU_UPDATE_NODE = "Rcu_Update_Node";
  public static final String MRS_UPDATE_PREREQS_NODE = "MRS_Update_Prerequisites_Node";
  public static final String MRS_UPDATE_NODE = "MRS_Update_Node";
  public static final String OMS_LIFECYCLE_NODE = "Oms_Lifecycle_Node";
  public static final String OMS_LIFECYCLE_PREREQ_NODE = "Oms_Lifecycle_Prerequisites_Node";
  public static final String INTERVIEW_NODE = "Interview_Node";
  public static final String INTERVIEW_REP_NODE = "Interview_Rep_Node";

  /**
   * Each prerequisite check from here on is declared as a node key and an edge key with the same
   * stem, so adding a check means adding both.
   */
  public static final String ADMIN_SERVER_PREREQ_NODE = "Admin_Server_Prerequisites_Node";
  public static final String ADMIN_SERVER_PREREQ_EDGE = "Admin_Server_Prerequisites_Edge";
  public static final String REPOS_PREREQ_NODE = "Repository_Prerequisites_Node";
  public static final String REPOS_PREREQ_EDGE = "Repository_Prerequisites_Edge";

  public static final String OMS_APPLY_EDGE = "OMS_Apply_Edge";
  public static final String EXTRA_EDGE = "Extra_Edge";
  public static final String OMS_LIFECYCLE_EDGE = "OMS_Lifecycle_Edge";
  public static final String RCU_UPDATE_EDGE = "OMS_Rcu_Update_Edge";
  public static final String MRS_UPDATE_EDGE = "OMS_MRS_Update_Edge";
  public static final String INTERVIEW_EDGE = "Interview_Edge";
  public static final String INTERVIEW_REP_EDGE = "Interview_Rep_Edge";

  public static final String OMS_LOCAL_ROLLBACK_NODE = "OMS_Local_Rollback_Node";
  public static final String OMS_REMOTE_ROLLBACK_NODE = "OMS_Remote_Rollback_Node";

  public static final String REP_MANAGER_NODE = "OMS_Rep_Manager_Node";
  public static final String REP_MANAGER_EDGE = "OMS_Rep_Manager_Edge";

  public static final String CHECK_SWLIB_NODE = "Check_Swlib_Configuration_Node";
  public static final String CHECK_SWLIB_EDGE = "Check_Swlib_Configuration_Edge";

  public static final String CHECK_PROCEDURES_NODE = "Check_Active_Procedures_Node";
  public static final String CHECK_PROCEDURES_EDGE = "Check_Active_Procedures_Edge";

  public static final String STAND_BY_OMS_PREREQ_NODE = "Check_Stand_By_OMS_Status_Node";
  public static final String STAND_BY_OMS_PREREQ_EDGE = "Check_Stand_By_OMS_Status_Edge";

  public static final String OMS_PREREQ_NODE = "OMS_Prereq_Node";
  /**
   * The value starts with "omS" in that mixed case, so it differs from the node key's "OMS"
   * prefix.
   */
  public static final String OMS_PREREQ_EDGE = "omS_Prereq_Edge";

  /**
   * The values carry "for_windows" even though the constant names do not mention a platform.
   */
  public static final String STOP_ADMIN_SERVER_NODE = "stop_admin_server_for_windows_Node";
  public static final String STOP_ADMIN_SERVER_EDGE = "stop_admin_server_for_windows_Edge";

  public static final String OMS_COPY_PATCH_NODE = "OMS_Copy_Patch_Node";
  public static final String OMS_COPY_PATCH_EDGE = "OMS_Copy_Patch_Edge";

  /**
   * These later NZDT keys go back to the first block's rule of value equals name. The "1" variants
   * are separate keys from NZDT_SUBMIT_JOB_NODE and NZDT_SET_DEFAULT_ED_OMS_NODE, so the graph can
   * hold each step twice.
   */
  public static final String NZDT_SET_JOB_QUEUE_TO_NONZERO_NODE = "NZDT_SET_JOB_QUEUE_TO_NONZERO_NODE";
  public static final String NZDT_SET_DEFAULT_ED_OMS_NODE = "NZDT_SET_DEFAULT_ED_OMS_NODE";
  public static final String NZDT_SUBMIT_JOB1_NODE = "NZDT_SUBMIT_JOB1_NODE";
  public static final String NZDT_SET_DEFAULT_ED_OMS1_NODE = "NZDT_SET_DEFAULT_ED_OMS1_NODE";
  public static final String NZDT_SET_ZDT_DOWNTIME_NODE = "NZDT_SET_ZDT_DOWNTIME_NODE";
  public static final String NZDT_SET_ZDT_NORMAL_NODE = "NZDT_SET_ZDT_NORMAL_NODE";
  /**
   * Like the NZDT keys, the SQL step keys use their own names as values.
   */
  public static final String POST_APPLY_SQL_NODE = "POST_APPLY_SQL_NODE"; 
  public static final String RUN_POST_MRS_SQL_NODE = "RUN_POST_MRS_SQL_NODE";
  public static final String RUN_NECUTOVER_SQL_NODE = "RUN_NECUTOVER_SQL_NODE";
}
