Rem Removes the repository owner's scheduler jobs while the repository is patched.
DELETE FROM SYS.DBA_SCHEDULER_JOBS WHERE OWNER = 'SYSMAN';
