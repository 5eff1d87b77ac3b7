-- publicEvents.db (PublicEventsDbHelper, version 1): the sound catalogue AzanLoader and WarningLoader read,
-- the same Azan and Hoshdar tables and rows as religion.db.
.read src/main/sql/religion.db.sql
