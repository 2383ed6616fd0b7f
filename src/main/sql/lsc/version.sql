-- lsc_version: this data set's own version (compared with the installed copy at start and with
-- ACTUAL_DATABASE_VERSION of an update); next update time 0 = not yet set.
INSERT INTO lsc_version(ID, DATABASE_VERSION, DATABASE_NEXT_UPDATE) VALUES (1, 1, 0);
