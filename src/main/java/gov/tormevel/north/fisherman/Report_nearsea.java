/*
 * Shows the near-sea forecast for one area, using the same sequence as the three-day report. The
 * KEY_AREAID extra selects a row of the near_sea table in the shared sea database file, and that
 * row's columns are written into single-day text views. onCreate must bind the bundle and views
 * before showData uses them. A missing database file ends the activity with a toast, and the
 * return button finishes it too.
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

public class Report_nearsea extends Activity {
	// Member variables
	private Intent intent;
	private Bundle bundle;
	
	/**
	 * Parsed integer id; concatenated into the near_sea WHERE clause, so only numeric text can
	 * reach the query.
	 */
	private int area_id;
	private File fn;
	private String dbpath;
	private SQLiteDatabase db;
	private Cursor cursor;

	// UI Controls
	private TextView tv_area;
	private TextView tv_published;
	private TextView tv_effective_time;
	private TextView tv_weather;
	private TextView tv_wind_direction;
	private TextView tv_wind;
	private TextView tv_wind_wave;
	private TextView tv_wave_height;
	private Button btn_return;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_nearsea);
			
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
		tv_area = (TextView) findViewById(R.id.tv_report_nearsea_area);
		tv_published = (TextView) findViewById(R.id.tv_report_nearsea_published);
		tv_effective_time = (TextView) findViewById(R.id.tv_report_nearsea_effective_time);
		tv_weather = (TextView) findViewById(R.id.tv_report_nearsea_weather);
		tv_wind_direction = (TextView) findViewById(R.id.tv_report_nearsea_wind_direction);
		tv_wind = (TextView) findViewById(R.id.tv_report_nearsea_wind);	
		tv_wind_wave = (TextView) findViewById(R.id.tv_report_nearsea_wind_wave);
		tv_wave_height = (TextView) findViewById(R.id.tv_report_nearsea_wave_height);
		btn_return = (Button) findViewById(R.id.btn_report_3sea_return);
		
	}
	
	private void setListener() {
		btn_return.setOnClickListener(returnClick);
	}
	
	private void showData() {
		// Throws NumberFormatException if KEY_AREAID is absent or not a decimal integer.
		area_id = Integer.parseInt(bundle.getString("KEY_AREAID"));
		dbpath = "/sdcard/CGAFisherman/fisherman_sea.abc";
		fn = new File(dbpath);
		if (fn.exists()) {
			db = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READWRITE);
			cursor = db.query("near_sea", null, "area_id=" + area_id, null, null, null, null);

			// Uses only the first row: columns 1-3 are area, published and effective time, and
			// columns 4-8 are the single day's weather fields, with the wind in column 6 reflowed
			// by transformWindStr.
			if (cursor.getCount() > 0) {				
				cursor.moveToFirst();
				tv_area.setText(cursor.getString(1));
				tv_published.setText(cursor.getString(2));
				tv_effective_time.setText(cursor.getString(3));
				tv_weather.setText(cursor.getString(4));
				tv_wind_direction.setText(cursor.getString(5));
				tv_wind.setText(transformWindStr(cursor.getString(6)));
				tv_wind_wave.setText(cursor.getString(7));
				tv_wave_height.setText(cursor.getString(8));				
			}
			// Reached whether or not a row matched, so both handles are released in the empty case
			// too.
			cursor.close();
			db.close();
		} else {
			// no data
			Toast.makeText(Report_nearsea.this, R.string.str_report_download_db_sea, Toast.LENGTH_SHORT).show();
			finish();
		}			
	}
	/**
	 * Splits like the three-day report: "X轉Y" shows as "X轉" above "Y". Only the first 轉 acts as
	 * the break, and a string without one is returned as is.
	 */
	private String transformWindStr(String data_str) {
		int n = data_str.indexOf("轉");
		String str;

		if (n >= 0) {
			str = data_str.subSequence(0, n + 1) + "\n" + data_str.subSequence(n + 1, data_str.length());
		} else {
			str = data_str;
		}
		
		return str;
	}
	
	private View.OnClickListener returnClick = new View.OnClickListener() {
		             @Override
		             public void onClick(View v) {
		                 finish();  
		             }
	};
		              
}
