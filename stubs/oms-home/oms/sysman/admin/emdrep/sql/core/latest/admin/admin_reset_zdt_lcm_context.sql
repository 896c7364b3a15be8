Rem Clears the LCM context set by admin_set_zdt_lcm_context.sql.
UPDATE SYSMAN.EM_LCM_CONTEXT SET LCM_ON = 0, LCM_MODE = NULL, EDITION_NAME = NULL, LCM_VERSION = NULL,
    UPGRADE_ACTION = NULL;
