-- Schema of fisherman_sea.abc, the SQLite file of sea data that the update server hands out:
-- three-day sea forecasts, near-sea forecasts and three-day tides. CREATE TABLE only. The
-- report classes read the columns by index, so they stand in that order.
CREATE TABLE db_info (publiced TEXT);
CREATE TABLE three_sea (area_id INTEGER, area TEXT, published TEXT, effective_time TEXT,
	date_1 TEXT, weather_1 TEXT, wind_direction_1 TEXT, wind_1 TEXT, wind_wave_1 TEXT,
	date_2 TEXT, weather_2 TEXT, wind_direction_2 TEXT, wind_2 TEXT, wind_wave_2 TEXT,
	date_3 TEXT, weather_3 TEXT, wind_direction_3 TEXT, wind_3 TEXT, wind_wave_3 TEXT);
CREATE TABLE near_sea (area_id INTEGER, area TEXT, published TEXT, effective_time TEXT,
	weather TEXT, wind_direction TEXT, wind TEXT, wind_wave TEXT, wave_height TEXT);
-- area_id: the station's place in its area list plus CGAFisherman.TIDE_OFFSET of the area
CREATE TABLE tide (area_id INTEGER, area TEXT, published TEXT, date_1 TEXT, date_2 TEXT, date_3 TEXT);
-- date_id 0 to 2 for the three days, up to four rows a day, order_id 1 to 4
CREATE TABLE tide_detail (area_id INTEGER, date_id INTEGER, order_id INTEGER,
	water_level TEXT, time TEXT, tidal_height TEXT);
