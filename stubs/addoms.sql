-- Stand-in rows (not a real repository) of an additional OMS, EMGC_OMS2 on host localhost, added to
-- emrep_schema.sql by `new-oms-home DIR --multi-oms` (as DIR/db/emrep.sql): its OMS, its agent
-- (answering at https://localhost:@PORT@/emd/main/ when started) and their availability.
INSERT INTO SYSMAN.GC_OMS_INFO VALUES (2, 'localhost', 'localhost', 'EMGC_OMS2', '${DIR}/addoms/oms', 'false', 'ORA$BASE');
INSERT INTO SYSMAN.MGMT_TARGETS VALUES
    ('B01', 'localhost:@PORT@', 'oracle_emd', 'localhost', 'https://localhost:@PORT@/emd/main/'),
    ('B02', 'localhost:4889_Management_Service', 'oracle_oms', 'localhost', NULL);
INSERT INTO SYSMAN.MGMT_TARGET_PROPERTIES VALUES ('B01', 'OracleHome', '${DIR}/addoms/agent'),
    ('B02', 'OracleHome', '${DIR}/addoms/oms'), ('B02', 'omsName', 'EMGC_OMS2');
INSERT INTO SYSMAN.EM_CURRENT_AVAILABILITY VALUES ('B01', 1), ('B02', 1);
INSERT INTO SYSMAN.MGMT_OMS_PARAMETERS VALUES ('localhost', 'OMS_STARTUP_MODE', 'normal');
INSERT INTO SYSMAN.MGMT_OMS_PROPERTY VALUES (2, 1, 'false'), (2, 2, 'false');
