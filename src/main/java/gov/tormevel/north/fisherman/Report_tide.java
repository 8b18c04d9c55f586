/*
 * Shows three days of tide data for one area. showData turns the KEY_AREATYPE and KEY_AREAID
 * extras into a tide area id and reads the area name and three dates from the tide table. It then
 * runs one tide_detail query per day and writes up to four entries per day into a grid of views.
 * The single cursor field is reused for every query and closed before each reassignment. As in the
 * other reports, onCreate must bind the bundle and views before showData runs, and a missing
 * database file ends the activity with a toast.
 */
package gov.tormevel.north.fisherman;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class Report_tide extends Activity {
	// Member variables
	private Intent intent;
	private Bundle bundle;
	
	/**
	 * A 1-based type from KEY_AREATYPE; it selects the CGAFisherman.TIDE_OFFSET entry added to
	 * area_id, so it must lie between 1 and that array's length.
	 */
	private int area_type;
	private int area_id;
	private File fn;
	private String dbpath;
	private SQLiteDatabase db;
	/**
	 * Holds the tide row first, then each day's detail rows in turn; every reassignment in
	 * showData is preceded by a close.
	 */
	private Cursor cursor;

	// UI Controls
	private TextView tv_area;
	
	/**
	 * Grid fields are named by day then slot, so tv_time_23 is day 2, slot 3; each slot shows a
	 * water level, a time and a tidal height.
	 */
	private TextView tv_date_1;
	private TextView tv_water_level_11;
	private TextView tv_time_11;
	private TextView tv_tidal_height_11;
	private TextView tv_water_level_12;
	private TextView tv_time_12;
	private TextView tv_tidal_height_12;
	private TextView tv_water_level_13;
	private TextView tv_time_13;
	private TextView tv_tidal_height_13;
	private TextView tv_water_level_14;
	private TextView tv_time_14;
	private TextView tv_tidal_height_14;
	
	private TextView tv_date_2;
	private TextView tv_water_level_21;
	private TextView tv_time_21;
	private TextView tv_tidal_height_21;
	private TextView tv_water_level_22;
	private TextView tv_time_22;
	private TextView tv_tidal_height_22;
	private TextView tv_water_level_23;
	private TextView tv_time_23;
	private TextView tv_tidal_height_23;
	private TextView tv_water_level_24;
	private TextView tv_time_24;
	private TextView tv_tidal_height_24;
	
	private TextView tv_date_3;
	private TextView tv_water_level_31;
	private TextView tv_time_31;
	private TextView tv_tidal_height_31;
	private TextView tv_water_level_32;
	private TextView tv_time_32;
	private TextView tv_tidal_height_32;
	private TextView tv_water_level_33;
	private TextView tv_time_33;
	private TextView tv_tidal_height_33;
	private TextView tv_water_level_34;
	private TextView tv_time_34;
	private TextView tv_tidal_height_34;	
	
	private Button btn_return;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_tide);
			
		createObjects();
		findViews();
		setListener();
		showData();
	}
	
	private void createObjects() {
		intent = this.getIntent();
		bundle = intent.getExtras();
	}
	
	private void findViews() {
		tv_area = (TextView) findViewById(R.id.tv_report_tide_area);
		tv_date_1 = (TextView) findViewById(R.id.tv_report_tide_date_1);
		tv_water_level_11 = (TextView) findViewById(R.id.tv_report_tide_water_level_11);
		tv_water_level_12 = (TextView) findViewById(R.id.tv_report_tide_water_level_12);
		tv_water_level_13 = (TextView) findViewById(R.id.tv_report_tide_water_level_13);
		tv_water_level_14 = (TextView) findViewById(R.id.tv_report_tide_water_level_14);
		tv_time_11 = (TextView) findViewById(R.id.tv_report_tide_time_11);
		tv_time_12 = (TextView) findViewById(R.id.tv_report_tide_time_12);
		tv_time_13 = (TextView) findViewById(R.id.tv_report_tide_time_13);
		tv_time_14 = (TextView) findViewById(R.id.tv_report_tide_time_14);
		tv_tidal_height_11 = (TextView) findViewById(R.id.tv_report_tide_tidal_height_11);
		tv_tidal_height_12 = (TextView) findViewById(R.id.tv_report_tide_tidal_height_12);
		tv_tidal_height_13 = (TextView) findViewById(R.id.tv_report_tide_tidal_height_13);
		tv_tidal_height_14 = (TextView) findViewById(R.id.tv_report_tide_tidal_height_14);
		
		tv_date_2 = (TextView) findViewById(R.id.tv_report_tide_date_2);
		tv_water_level_21 = (TextView) findViewById(R.id.tv_report_tide_water_level_21);
		tv_water_level_22 = (TextView) findViewById(R.id.tv_report_tide_water_level_22);
		tv_water_level_23 = (TextView) findViewById(R.id.tv_report_tide_water_level_23);
		tv_water_level_24 = (TextView) findViewById(R.id.tv_report_tide_water_level_24);
		tv_time_21 = (TextView) findViewById(R.id.tv_report_tide_time_21);
		tv_time_22 = (TextView) findViewById(R.id.tv_report_tide_time_22);
		tv_time_23 = (TextView) findViewById(R.id.tv_report_tide_time_23);
		tv_time_24 = (TextView) findViewById(R.id.tv_report_tide_time_24);
		tv_tidal_height_21 = (TextView) findViewById(R.id.tv_report_tide_tidal_height_21);
		tv_tidal_height_22 = (TextView) findViewById(R.id.tv_report_tide_tidal_height_22);
		tv_tidal_height_23 = (TextView) findViewById(R.id.tv_report_tide_tidal_height_23);
		tv_tidal_height_24 = (TextView) findViewById(R.id.tv_report_tide_tidal_height_24);
		
		tv_date_3 = (TextView) findViewById(R.id.tv_report_tide_date_3);
		tv_water_level_31 = (TextView) findViewById(R.id.tv_report_tide_water_level_31);
		tv_water_level_32 = (TextView) findViewById(R.id.tv_report_tide_water_level_32);
		tv_water_level_33 = (TextView) findViewById(R.id.tv_report_tide_water_level_33);
		tv_water_level_34 = (TextView) findViewById(R.id.tv_report_tide_water_level_34);
		tv_time_31 = (TextView) findViewById(R.id.tv_report_tide_time_31);
		tv_time_32 = (TextView) findViewById(R.id.tv_report_tide_time_32);
		tv_time_33 = (TextView) findViewById(R.id.tv_report_tide_time_33);
		tv_time_34 = (TextView) findViewById(R.id.tv_report_tide_time_34);
		tv_tidal_height_31 = (TextView) findViewById(R.id.tv_report_tide_tidal_height_31);
		tv_tidal_height_32 = (TextView) findViewById(R.id.tv_report_tide_tidal_height_32);
		tv_tidal_height_33 = (TextView) findViewById(R.id.tv_report_tide_tidal_height_33);
		tv_tidal_height_34 = (TextView) findViewById(R.id.tv_report_tide_tidal_height_34);
		
		btn_return = (Button) findViewById(R.id.btn_report_tide_return);
		
	}
	
	private void setListener() {
		btn_return.setOnClickListener(returnClick);
	}
	
	private void showData() {
		// Both extras must be decimal strings, otherwise parseInt throws before the file check.
		area_type = Integer.parseInt( bundle.getString("KEY_AREATYPE"));
		area_id = Integer.parseInt(bundle.getString("KEY_AREAID"));
		dbpath = "/sdcard/CGAFisherman/fisherman_sea.abc";
		fn = new File(dbpath);
		if (fn.exists()) {
			db = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READWRITE);
			// Adds the offset for the area type: with area_type 2, the id becomes area_id +
			// TIDE_OFFSET[1]. The shifted value overwrites area_id and is reused by every
			// tide_detail query below.
			area_id = area_id + CGAFisherman.TIDE_OFFSET[area_type -1];
			cursor = db.query("tide", null, "area_id=" + Integer.toString(area_id), null, null, null, null);

			if (cursor.getCount() > 0) {				
				cursor.moveToFirst();
				// Column 1 is the area name and columns 3-5 are the three dates; all are read
				// before the loop, because the loop's first pass closes this cursor.
				tv_area.setText(cursor.getString(1));
				tv_date_1.setText(transformDateStr(cursor.getString(3)));
				tv_date_2.setText(transformDateStr(cursor.getString(4)));
				tv_date_3.setText(transformDateStr(cursor.getString(5)));
				
				//show date details
				for (int d = 0; d < 3; d++) {
					// Closes the previous cursor (the tide row on the first pass, the prior day's
					// details afterwards) before the field is replaced.
					cursor.close();
					// The where clause already fixes date_id, so the sort effectively orders rows
					// by descending order_id, which the switch below relies on.
					cursor = db.query("tide_detail", null, "area_id=" + area_id + " AND date_id=" + d, null, null, null, "date_id, order_id DESC");
					cursor.moveToFirst();					
					
					switch(d) {
					case 0:
						// Deliberate fall-through: the row count picks the starting slot, and each
						// case advances to the next row and drops into the slot below. With 3 rows
						// read as order_id 3, 2, 1, slot 3 gets order_id 3, slot 2 gets 2 and slot
						// 1 gets 1, so slot n holds the n-th smallest order_id. Counts of 0 or
						// above 4 match no case and leave that day's views untouched.
						switch(cursor.getCount()) {							
						case 4:
							// Columns 3, 4 and 5 of a detail row feed the water level, time and
							// tidal height views, the same mapping in every slot.
							tv_water_level_14.setText(cursor.getString(3));
							tv_time_14.setText(cursor.getString(4));
							tv_tidal_height_14.setText(cursor.getString(5));
							cursor.moveToNext();
						case 3:
							tv_water_level_13.setText(cursor.getString(3));
							tv_time_13.setText(cursor.getString(4));
							tv_tidal_height_13.setText(cursor.getString(5));
							cursor.moveToNext();
						case 2:
							tv_water_level_12.setText(cursor.getString(3));
							tv_time_12.setText(cursor.getString(4));
							tv_tidal_height_12.setText(cursor.getString(5));
							cursor.moveToNext();
						case 1:
							tv_water_level_11.setText(cursor.getString(3));
							tv_time_11.setText(cursor.getString(4));
							tv_tidal_height_11.setText(cursor.getString(5));
						}
						break;
					case 1:
						// Same descending fill for the second day's views.
						switch(cursor.getCount()) {
						case 4:
							tv_water_level_24.setText(cursor.getString(3));
							tv_time_24.setText(cursor.getString(4));
							tv_tidal_height_24.setText(cursor.getString(5));
							cursor.moveToNext();
						case 3:
							tv_water_level_23.setText(cursor.getString(3));
							tv_time_23.setText(cursor.getString(4));
							tv_tidal_height_23.setText(cursor.getString(5));
							cursor.moveToNext();
						case 2:
							tv_water_level_22.setText(cursor.getString(3));
							tv_time_22.setText(cursor.getString(4));
							tv_tidal_height_22.setText(cursor.getString(5));
							cursor.moveToNext();
						case 1:
							tv_water_level_21.setText(cursor.getString(3));
							tv_time_21.setText(cursor.getString(4));
							tv_tidal_height_21.setText(cursor.getString(5));
						}
						break;
					case 2:							
						// Same descending fill for the third day's views.
						switch(cursor.getCount()) {
							case 4:
								tv_water_level_34.setText(cursor.getString(3));
								tv_time_34.setText(cursor.getString(4));
								tv_tidal_height_34.setText(cursor.getString(5));
								cursor.moveToNext();
							case 3:
								tv_water_level_33.setText(cursor.getString(3));
								tv_time_33.setText(cursor.getString(4));
								tv_tidal_height_33.setText(cursor.getString(5));
								cursor.moveToNext();
							case 2:
								tv_water_level_32.setText(cursor.getString(3));
								tv_time_32.setText(cursor.getString(4));
								tv_tidal_height_32.setText(cursor.getString(5));
								cursor.moveToNext();
							case 1:
								tv_water_level_31.setText(cursor.getString(3));
								tv_time_31.setText(cursor.getString(4));
								tv_tidal_height_31.setText(cursor.getString(5));
							}
							break;
						}
				}
			}
			// Closes the last cursor opened: the tide row cursor if it had no rows, otherwise the
			// third day's detail cursor.
			cursor.close();
			db.close();
		} else {
			// no data
			Toast.makeText(Report_tide.this, R.string.str_report_download_db_sea, Toast.LENGTH_SHORT).show();
			finish();
		}	
	}
	
	private String transformDateStr(String data_str) {
		int n = data_str.indexOf("\u8fb2");
		String str = data_str.subSequence(0, n) + "\n" + data_str.subSequence(n, data_str.length());
		
		return str;
	}
	
	/**
	 * Field-initialized listener, ready before setListener attaches it; a tap finishes the
	 * activity.
	 */
	private View.OnClickListener returnClick = new View.OnClickListener() {
		             @Override
		             public void onClick(View v) {
		                 finish();  
		             }
	};
		              
}
