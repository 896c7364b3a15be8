Rem Clears the patching marks set by update_upgrade_flags_values.sql.
UPDATE SYSMAN.EM_UPGRADE_FLAGS SET FLAG_VALUE = CASE FLAG_NAME WHEN 'UPGRADE_IN_PROGRESS' THEN '0' END;
