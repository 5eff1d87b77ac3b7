-- religion.db (ReligionDbHelper, version 1): the azan sounds (AzanDao) and warning sounds (AzanDao2).
-- Azan: id 0 none, 1 silent, 2 vibrate, 3 the built-in raw azan1, above 3 downloadable (url under the azan
-- address, saved as files/Azan/<filename>); time = where each recited line starts, m:ss, 7 or 9 marks.
-- Hoshdar: id 1 the built-in raw rabbana, above 1 downloadable (files/PreAzan/<fileName>).
PRAGMA user_version = 1;
BEGIN;
CREATE TABLE Azan (id INTEGER PRIMARY KEY, title TEXT, type INTEGER, url TEXT, installed INTEGER, time TEXT, filename TEXT);
CREATE TABLE Hoshdar (id INTEGER PRIMARY KEY, title TEXT, url TEXT, fileName TEXT, installed INTEGER);
INSERT INTO Azan VALUES (0,'بدون اذان',0,NULL,1,NULL,NULL),(1,'بی صدا',1,NULL,1,NULL,NULL),(2,'لرزش',2,NULL,1,NULL,NULL),
(3,'اذان پیش فرض',3,NULL,1,'0:00,0:02,0:04,0:06,0:08,0:10,0:12,0:14,0:16','azan1'),
(4,'اذان کوتاه',3,'azan2.mp3',0,'0:00,0:03,0:06,0:09,0:12,0:15,0:18','azan2.mp3'),
(5,'اذان کامل',3,'azan3.mp3',0,'0:00,0:03,0:06,0:09,0:12,0:15,0:18,0:21,0:24','azan3.mp3');
INSERT INTO Hoshdar VALUES (1,'ربنا',NULL,'rabbana',1),(2,'صلوات','salavat.mp3','salavat.mp3',0),(3,'زنگ آرام','bell.mp3','bell.mp3',0);
COMMIT;
