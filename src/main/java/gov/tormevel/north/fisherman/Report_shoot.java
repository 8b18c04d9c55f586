/*
 * Shows one shooting notice chosen by the KEY_SHOOTID extra. It reads the matching row of the
 * shoot table from its own database file on external storage and fills three text views. The same
 * onCreate order of extras, views, listener and data applies, and a missing file ends the activity
 * with the str_report_download_db_shoot toast.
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

public class Report_shoot extends Activity {
	// Member variables
	private Intent intent;
	private Bundle bundle;
	private int shoot_id;
	private File fn;
	private String dbpath;
	private SQLiteDatabase db;
	private Cursor cursor;
	
	// UI Controls
	private TextView tv_shoot_num;
	private TextView tv_shoot_area;
	private TextView tv_shoot_time;
	private Button btn_return;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_shoot);
		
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
		tv_shoot_num = (TextView) findViewById(R.id.tv_report_shoot_num);
		tv_shoot_area = (TextView) findViewById(R.id.tv_report_shoot_area);
		tv_shoot_time = (TextView) findViewById(R.id.tv_report_shoot_time);
		btn_return = (Button) findViewById(R.id.btn_report_shoot_return);
	}
	
	private void setListener() {
		btn_return.setOnClickListener(returnOnClick);
	}
	
	private void showData() {
		// parseInt throws if the extra is missing or not numeric; the resulting int goes straight
		// into the WHERE clause.
		shoot_id = Integer.parseInt(bundle.getString("KEY_SHOOTID"));
		dbpath = "/sdcard/CGAFisherman/fisherman_shoot.abc";
		fn = new File(dbpath);
		if (fn.exists()) {
			db = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READWRITE);
			cursor = db.query("shoot", null, "shoot_id=" + shoot_id, null, null, null, null);

			if (cursor.getCount() > 0) {				
				cursor.moveToFirst();
				tv_shoot_num.setText(cursor.getString(1));
				// Area and time text may carry <br> tags, which become line breaks; the number in
				// column 1 is shown as stored.
				tv_shoot_area.setText(transformTagStr(cursor.getString(2)));
				tv_shoot_time.setText(transformTagStr(cursor.getString(3)));
			}
			cursor.close();
			db.close();
		} else {
			// no data
			Toast.makeText(Report_shoot.this, R.string.str_report_download_db_shoot, Toast.LENGTH_SHORT).show();
			finish();
		}	
	}
	
	/**
	 * replaceAll reads "<br>" as a regex, but it has no special characters, so it matches only
	 * that exact lowercase tag: "a<br>b" becomes "a", a newline, then "b", while "<BR>" is left as
	 * is.
	 */
	private String transformTagStr(String str) {
		
		return str.replaceAll("<br>", "\n");
	}
	
	private View.OnClickListener returnOnClick = new View.OnClickListener() {
		             @Override
		             public void onClick(View v) {
		                 finish();  
		             }
	};
		              

}
