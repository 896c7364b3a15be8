Rem Sets the LCM context of the repository: LCM on, its mode, edition, version and upgrade action.
UPDATE SYSMAN.EM_LCM_CONTEXT SET LCM_ON = &LCM_ON, LCM_MODE = '&LCM_MODE', EDITION_NAME = '&LCM_EDITION_NAME',
    LCM_VERSION = '&LCM_VERSION', UPGRADE_ACTION = '&UPGRADE_ACTION';
