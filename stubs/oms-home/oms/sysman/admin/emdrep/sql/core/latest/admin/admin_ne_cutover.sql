Rem Run by rcu (neCutover): makes the repository owner's editioned synonyms non-editioned.
UPDATE SYS.DBA_OBJECTS SET EDITION_NAME = NULL
    WHERE OWNER = '&EM_REPOS_USER' AND OBJECT_TYPE = 'SYNONYM' AND EDITION_NAME IS NOT NULL;
