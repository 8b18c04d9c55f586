/*
 * Shows a three-day sea forecast for one area. onCreate reads the area id from the launching
 * intent's extras and binds the layout's text views. It then opens the sea database file on
 * external storage and copies the first matching row of the three_sea table into those views. The
 * calls must run in the order createObjects, findViews, setListener, showData, because showData
 * reads the bundle and writes to the views the earlier calls fill in. If the database file is
 * absent it shows a toast and finishes instead.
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

public class Report_3sea extends Activity {
	// Member variables
	private Intent intent;
	private Bundle bundle;
	/**
	 * Parsed from the KEY_AREAID extra; because it is an int, only digits and a sign can reach the
	 * WHERE clause it is concatenated into.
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
	private TextView tv_date_1;
	private TextView tv_weather_1;
	private TextView tv_wind_direction_1;
	private TextView tv_wind_1;
	private TextView tv_wind_wave_1;
	private TextView tv_date_2;
	private TextView tv_weather_2;
	private TextView tv_wind_direction_2;
	private TextView tv_wind_2;
	private TextView tv_wind_wave_2;
	private TextView tv_date_3;
	private TextView tv_weather_3;
	private TextView tv_wind_direction_3;
	private TextView tv_wind_3;
	private TextView tv_wind_wave_3;
	private Button btn_return;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_3sea);
			
		createObjects();
		findViews();
		setListener();
		showData();
	}
	
	/**
	 * Must run before showData, which reads bundle; getExtras gives null when the launching intent
	 * carried no extras.
	 */
	private void createObjects() {
		intent = this.getIntent();
		bundle = intent.getExtras();
	}
	
	private void findViews() {
		tv_area = (TextView) findViewById(R.id.tv_report_3sea_area);
		tv_published = (TextView) findViewById(R.id.tv_report_3sea_published);
		tv_effective_time = (TextView) findViewById(R.id.tv_report_3sea_effective_time);
		tv_date_1 = (TextView) findViewById(R.id.tv_report_3sea_date_1);
		tv_weather_1 = (TextView) findViewById(R.id.tv_report_3sea_weather_1);
		tv_wind_direction_1 = (TextView) findViewById(R.id.tv_report_3sea_wind_direction_1);
		tv_wind_1 = (TextView) findViewById(R.id.tv_report_3sea_wind_1);	
		tv_wind_wave_1 = (TextView) findViewById(R.id.tv_report_3sea_wind_wave_1);
		tv_date_2 = (TextView) findViewById(R.id.tv_report_3sea_date_2);
		tv_weather_2 = (TextView) findViewById(R.id.tv_report_3sea_weather_2);
		tv_wind_direction_2 = (TextView) findViewById(R.id.tv_report_3sea_wind_direction_2);
		tv_wind_2 = (TextView) findViewById(R.id.tv_report_3sea_wind_2);	
		tv_wind_wave_2 = (TextView) findViewById(R.id.tv_report_3sea_wind_wave_2);
		tv_date_3 = (TextView) findViewById(R.id.tv_report_3sea_date_3);
		tv_weather_3 = (TextView) findViewById(R.id.tv_report_3sea_weather_3);
		tv_wind_direction_3 = (TextView) findViewById(R.id.tv_report_3sea_wind_direction_3);
		tv_wind_3 = (TextView) findViewById(R.id.tv_report_3sea_wind_3);	
		tv_wind_wave_3 = (TextView) findViewById(R.id.tv_report_3sea_wind_wave_3);
		btn_return = (Button) findViewById(R.id.btn_report_3sea_return);
		
	}
	
	private void setListener() {
		btn_return.setOnClickListener(returnOnClick);
	}
	
	private void showData() {
		// The extra must be a decimal string; a missing key or non-numeric text makes parseInt
		// throw NumberFormatException before the database is touched.
		area_id = Integer.parseInt(bundle.getString("KEY_AREAID"));
		dbpath = "/sdcard/CGAFisherman/fisherman_sea.abc";
		fn = new File(dbpath);
		// The file check decides between showing data and leaving: without the file the activity
		// shows the str_report_download_db_sea message and ends.
		if (fn.exists()) {
			db = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READWRITE);
			cursor = db.query("three_sea", null, "area_id=" + area_id, null, null, null, null);

			// Only the first row for the area is displayed; with no rows the views keep their
			// layout text, and the cursor and database are still closed below.
			if (cursor.getCount() > 0) {				
				cursor.moveToFirst();
				tv_area.setText(cursor.getString(1));
				tv_published.setText(cursor.getString(2));
				tv_effective_time.setText(cursor.getString(3));
				// Columns 4 to 18 hold three days of five values each (date, weather, wind
				// direction, wind, wind wave), so day k starts at column 5k - 1: 4, 9, 14.
				tv_date_1.setText(cursor.getString(4));
				tv_weather_1.setText(cursor.getString(5));
				tv_wind_direction_1.setText(cursor.getString(6));
				tv_wind_1.setText(transformWindStr(cursor.getString(7)));
				tv_wind_wave_1.setText(cursor.getString(8));
				tv_date_2.setText(cursor.getString(9));
				tv_weather_2.setText(cursor.getString(10));
				tv_wind_direction_2.setText(cursor.getString(11));
				tv_wind_2.setText(transformWindStr(cursor.getString(12)));
				tv_wind_wave_2.setText(cursor.getString(13));
				tv_date_3.setText(cursor.getString(14));
				tv_weather_3.setText(cursor.getString(15));
				tv_wind_direction_3.setText(cursor.getString(16));
				tv_wind_3.setText(transformWindStr(cursor.getString(17)));
				tv_wind_wave_3.setText(cursor.getString(18));
			}
			// Runs whether or not a row matched, so the empty case also releases both handles.
			cursor.close();
			db.close();
		} else {
			// no data
			Toast.makeText(Report_3sea.this, R.string.str_report_download_db_sea, Toast.LENGTH_SHORT).show();
			finish();
		}		
	}
	
	/**
	 * Breaks a wind text onto two lines right after the first 轉 character, keeping that character
	 * on the first line: "X轉Y" becomes "X轉", a newline, then "Y". Later occurrences stay on the
	 * second line, and text without the character is returned unchanged.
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
	
	/**
	 * Created by a field initializer, so it already exists when setListener attaches it during
	 * onCreate; a tap simply finishes the activity.
	 */
	private View.OnClickListener returnOnClick = new View.OnClickListener() {
		             @Override
		             public void onClick(View v) {
		                 finish();  
		             }
	};
		              
}
