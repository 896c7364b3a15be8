Rem Recompiles the invalid objects of one repository schema.
UPDATE SYS.DBA_OBJECTS SET STATUS = 'VALID' WHERE OWNER = '&RECOMPILE_REPOS_USER' AND STATUS <> 'VALID';
