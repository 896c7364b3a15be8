/* Stand-in for the OPatch SDK's OPatchPatchPrereq (not the real library): the checks whose results
   OPatchTarget's apply/rollback reports hold. The product reads the first four by name; the
   stand-in cannot see running programs or services, so it never reports the first two. It computes
   the no-operation checks and its own component, prerequisite-patch, conflict and
   rollback-dependency checks from the home's patch registry. */
package oracle.opatch.opatchsdk;

public enum OPatchPatchPrereq {
    CHECK_ACTIVE_FILES_AND_EXECUTABLES,
    CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME,
    CHECK_IF_ALL_NO_OPERATION_PATCHES,
    CHECK_IF_SOME_NO_OPERATION_PATCHES,
    CHECK_COMPONENTS,
    CHECK_PREREQ_PATCHES,
    CHECK_CONFLICT_AGAINST_ORACLE_HOME,
    CHECK_ROLLBACK_DEPENDENTS
}
