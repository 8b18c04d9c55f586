/*
 * Each test writes the data files the app reads into the emptied data folder, starts the app, taps
 * through its lists and checks the report screen the last tap opens. Every table holds rows at
 * chosen ids, so the row tapped must be the one shown, and a decoy tide row checks the shifted
 * station lookup. The last tests take files away: lists must stay put and report screens must
 * close with a toast.
 */
package gov.tormevel.north.fisherman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The reports read from the data files, and going back, all from the start. */
public class ReportsTest extends AppTest {
	/**
	 * The reports are expected to break WIND after its first 轉 and keep the second 轉 on the same
	 * line.
	 */
	static final String WIND = "東北風4至5級轉6級轉7級";
	static final String WIND_SHOWN = "東北風4至5級轉\n6級轉7級";

	private void makeSeaFile() throws Exception {
		SQLiteDatabase db = dataFile(new File(DATA, Fisherman.db_sea), "fisherman_sea", "sea-v1");
		// There are nineteen columns. Column 0 is the id 2, which row 2 of the three-day list
		// opens, and columns 1 to 18 hold "sea i", so each checked view names its source column,
		// for example wind_2 showing column 12.
		Object[] sea = new Object[19];
		for (int i = 1; i < 19; i++)
			sea[i] = "sea " + i;
		sea[0] = 2;
		sea[7] = WIND;
		db.execSQL("INSERT INTO three_sea VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", sea);
		db.execSQL("INSERT INTO near_sea VALUES (?,?,?,?,?,?,?,?,?)",
				new Object[] { 3, "near area", "near published", "near effective", "cloudy", "NE", WIND, "1m", "2m" });
		// Station 3 of area 2 is area_id 3 + TIDE_OFFSET[1]; the row at plain id 3 must not be shown.
		db.execSQL("INSERT INTO tide VALUES (?,?,?,?,?,?)", new Object[] { 3, "wrong station", "", "d農", "d農", "d農" });
		// Dates are expected to break before 農, so "12/14農11/5" shows as "12/14\n農11/5".
		db.execSQL("INSERT INTO tide VALUES (?,?,?,?,?,?)",
				new Object[] { 11, "station 11", "", "12/14農11/5", "12/15農11/6", "12/16農11/7" });
		// Day 0 gets orders 1 to 4 and day 1 only 1 to 3, so the test can check that a short day
		// leaves its fourth slot empty and that a third day with no rows is blank.
		for (int order = 1; order <= 4; order++) {
			db.execSQL("INSERT INTO tide_detail VALUES (?,?,?,?,?,?)", new Object[] { 11, 0, order, "level " + order, "time " + order, "height " + order });
			if (order < 4)
				db.execSQL("INSERT INTO tide_detail VALUES (?,?,?,?,?,?)", new Object[] { 11, 1, order, "day2 level " + order, "day2 time " + order, "day2 height " + order });
		}
		db.close();
	}

	private void makeShootFile() throws Exception {
		SQLiteDatabase db = dataFile(new File(DATA, Fisherman.db_shoot), "fisherman_shoot", "shoot-v1");
		// The <br> in the area and time columns is expected to become a line break.
		db.execSQL("INSERT INTO shoot VALUES (?,?,?,?)", new Object[] { 1, "N-101", "north<br>of the cape", "08:00<br>17:00" });
		db.execSQL("INSERT INTO shoot VALUES (?,?,?,?)", new Object[] { 2, "N-102", "south", "09:00" });
		db.close();
	}

	@Test
	public void threeDaySeaShowsTheAreaRow() throws Exception {
		makeSeaFile();
		CGAFisherman app = startApp();
		tap(app, 0);
		assertList(app, CGAFisherman.THREE_SEA);
		tap(app, 2);
		Activity report = follow(app, Report_3sea.class);
		assertEquals("sea 1", text(report, R.id.tv_report_3sea_area));
		assertEquals("sea 4", text(report, R.id.tv_report_3sea_date_1));
		assertEquals(WIND_SHOWN, text(report, R.id.tv_report_3sea_wind_1));
		assertEquals("sea 12", text(report, R.id.tv_report_3sea_wind_2));
		assertEquals("sea 18", text(report, R.id.tv_report_3sea_wind_wave_3));
	}

	@Test
	public void nearSeaShowsTheAreaRow() throws Exception {
		makeSeaFile();
		CGAFisherman app = startApp();
		tap(app, 1);
		assertList(app, CGAFisherman.NEAR_SEA);
		tap(app, 3);
		Activity report = follow(app, Report_nearsea.class);
		assertEquals("near area", text(report, R.id.tv_report_nearsea_area));
		assertEquals(WIND_SHOWN, text(report, R.id.tv_report_nearsea_wind));
		assertEquals("2m", text(report, R.id.tv_report_nearsea_wave_height));
	}

	@Test
	public void tideShowsTheShiftedStationAndItsSlots() throws Exception {
		makeSeaFile();
		CGAFisherman app = startApp();
		tap(app, 2);
		assertList(app, CGAFisherman.AREA);
		// Row 2 of the area list leads to TIDE2, and row 3 there leads to station 3 of area 2,
		// stored at id 11 = 3 + TIDE_OFFSET[1], so the test takes that offset to be 8.
		tap(app, 2);
		assertList(app, CGAFisherman.TIDE2);
		tap(app, 3);
		Activity report = follow(app, Report_tide.class);
		assertEquals("station 11", text(report, R.id.tv_report_tide_area));
		assertEquals("12/14\n農11/5", text(report, R.id.tv_report_tide_date_1));
		assertEquals("level 1", text(report, R.id.tv_report_tide_water_level_11));
		assertEquals("time 4", text(report, R.id.tv_report_tide_time_14));
		assertEquals("height 2", text(report, R.id.tv_report_tide_tidal_height_12));
		// a day of three rows fills slots 1 to 3, the lowest order_id in slot 1
		assertEquals("day2 level 1", text(report, R.id.tv_report_tide_water_level_21));
		assertEquals("day2 time 3", text(report, R.id.tv_report_tide_time_23));
		assertEquals("", text(report, R.id.tv_report_tide_time_24));
		assertEquals("", text(report, R.id.tv_report_tide_time_31));
	}

	@Test
	public void firingNoticesListAndShowOne() throws Exception {
		makeShootFile();
		CGAFisherman app = startApp();
		tap(app, 3);
		// The shoot list begins with the text THREE_SEA[0], then one row per notice, its id padded
		// to three digits.
		assertList(app, new String[] { CGAFisherman.THREE_SEA[0], "(001) N-101", "(002) N-102" });
		tap(app, 1);
		Activity report = follow(app, Report_shoot.class);
		assertEquals("N-101", text(report, R.id.tv_report_shoot_num));
		assertEquals("north\nof the cape", text(report, R.id.tv_report_shoot_area));
		assertEquals("08:00\n17:00", text(report, R.id.tv_report_shoot_time));
	}

	@Test
	public void goingBackStepsUpOneLevelAndEndsOnTheTopList() throws Exception {
		makeSeaFile();
		CGAFisherman app = startApp();
		// Row 0 of the three-day list leads back to the top list.
		tap(app, 0);
		tap(app, 0);
		assertList(app, CGAFisherman.TOP_MENU);
		tap(app, 2);
		tap(app, 1);
		assertList(app, CGAFisherman.TIDE1);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		app.dispatchKeyEvent(back);
		assertList(app, CGAFisherman.AREA);
		app.dispatchKeyEvent(back);
		assertList(app, CGAFisherman.TOP_MENU);
		// Two back presses stepped up two levels; only the third, on the top list, finishes the
		// activity.
		assertTrue(!app.isFinishing());
		app.dispatchKeyEvent(back);
		assertTrue(app.isFinishing());

		CGAFisherman again = startApp();
		// Row 4 of the top list also ends the app.
		tap(again, 4);
		assertTrue(again.isFinishing());
	}

	@Test
	public void withoutTheSeaFileTheTopListStays() {
		CGAFisherman app = startApp();
		// Rows 0 to 2 all need the sea file; with none, each tap only toasts, three toasts in all.
		for (int row = 0; row < 3; row++) {
			tap(app, row);
			assertEquals(string(R.string.str_report_download_db_sea), ShadowToast.getTextOfLatestToast());
			assertList(app, CGAFisherman.TOP_MENU);
		}
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void withoutTheShootFileTheTopListStays() throws Exception {
		makeSeaFile();
		CGAFisherman app = startApp();
		tap(app, 3);
		assertEquals(string(R.string.str_report_download_db_shoot), ShadowToast.getTextOfLatestToast());
		assertList(app, CGAFisherman.TOP_MENU);
		tap(app, 0);
		assertList(app, CGAFisherman.THREE_SEA);
	}

	@Test
	public void aReportScreenWithoutItsFileCloses() {
		Class<?>[] reports = { Report_3sea.class, Report_nearsea.class, Report_tide.class, Report_shoot.class };
		for (Class<?> c : reports) {
			// Every report gets all three extras as strings, so each finds the keys it reads. With
			// no data file, create() alone must finish it and toast which file to download.
			Intent intent = new Intent(context(), c).putExtra("KEY_AREATYPE", "1").putExtra("KEY_AREAID", "1").putExtra("KEY_SHOOTID", "1");
			Activity report = Robolectric.buildActivity(c.asSubclass(Activity.class), intent).create().get();
			assertTrue(report.isFinishing());
			assertEquals(string(c == Report_shoot.class ? R.string.str_report_download_db_shoot : R.string.str_report_download_db_sea),
					ShadowToast.getTextOfLatestToast());
		}
	}
}
