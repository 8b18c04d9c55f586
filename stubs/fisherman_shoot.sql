-- Schema of fisherman_shoot.abc, the SQLite file of firing notices that the update server hands
-- out. CREATE TABLE only. Report_shoot reads the columns by index, so they stand in that order.
CREATE TABLE db_info (publiced TEXT);
-- shoot_id runs 1, 2, 3 ... in table order: the notice list sends its 1-based position as the id
CREATE TABLE shoot (shoot_id INTEGER, shoot_num TEXT, shoot_area TEXT, shoot_time TEXT);
