/*
 * Presents a list-based menu for marine reports by switching one ListView between fixed adapters,
 * and starts a report activity with string extras when a leaf item is picked. The integer fields
 * flag_menu and flag_menu_level record which list is showing. selectItem reads them to decide both
 * what a click means and which list comes next, and the Back key reuses that path by selecting
 * position 0. Three branches need a sea database file on external storage before their list opens,
 * and the shoot branch builds its list from a SQLite table in a second file. Options menu items
 * open an about dialog or start the settings and data update screens.
 */
package gov.tormevel.north.fisherman;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;

public class CGAFisherman extends ListActivity {
	
	/**
	 * Path and File from the most recent existence check; both are overwritten on each top-menu
	 * pick and hold nothing needed between branches.
	 */
	private File fn;
	private String dbpath;
	/**
	 * Opened and closed inside the shoot branch of selectItem, so they are not left open between
	 * clicks.
	 */
	private SQLiteDatabase db;
	private Cursor cursor;
	/**
	 * Row count of the shoot table at the last build; SHOOT holds one more entry than this, with
	 * index 0 returning to the top menu, so a list position equals the row number sent as
	 * KEY_SHOOTID.
	 */
	private int shoot_count;
	private String[] SHOOT;

	private ListView lv;
	private ListAdapter mTopMenu;
	private ListAdapter mThreeSea;
	private ListAdapter mNearSea;
	private ListAdapter mArea;
	private ListAdapter mShoot;
	private ListAdapter mTide1;
	private ListAdapter mTide2;
	private ListAdapter mTide3;
	private ListAdapter mTide4;
	private ListAdapter mTide5;
	private Bundle bundle;
	private Intent intent;
	private AlertDialog.Builder dlgBuilder;
	private AlertDialog aboutDialog;
	
	/**
	 * Which list is showing: 0 the top menu, 1 THREE_SEA, 2 NEAR_SEA, 3 the tide branch (AREA or a
	 * TIDE list), 4 the shoot list.
	 */
	private int flag_menu=0;
	/**
	 * Depth within the current branch: 0 at the top menu, 1 in a first-level list, 2 only inside a
	 * TIDE list of the tide branch.
	 */
	private int flag_menu_level=0;
	/**
	 * Position picked in AREA, 1 to 5, which chooses the TIDE list shown and is later sent as
	 * KEY_AREATYPE together with the station position.
	 */
	private int area_type=0;
	
	/**
	 * View ids passed to IconAdapter along with TOP_MENU and TOP_MENU_ICON, which have five
	 * entries each, one for each top-menu position 0 to 4 handled in selectItem.
	 */
	static final int[] TOP_MENU_CONVERT=new int[] {
		R.id.text,
		R.id.icon
	};
	
	static final String[] TOP_MENU=new String[] {
		"3\u5929\u6f01\u696d",
		"\u53f0\u7063\u8fd1\u6d77",
		"3\u5929\u6f6e\u6c50",
		"\u5c04\u64ca\u901a\u5831",
		"\u96e2\u958b\u7a0b\u5f0f"
	};
	
	static final int[] TOP_MENU_ICON=new int[] {
		R.drawable.ia_browser,
		R.drawable.ia_weather,
		R.drawable.ia_graph,
		R.drawable.ia_notes,
		R.drawable.ia_winterboard
	};
	
	/**
	 * Every submenu array starts with the same first entry, which selectItem treats as going up a
	 * level, so the ids sent onward start at 1.
	 */
	static final String[] THREE_SEA=new String[] {
		"\u56de\u4e0a\u9801",
		"\u53f0\u7063\u5317\u90e8\u6d77\u9762",
		"\u53f0\u7063\u6771\u5317\u90e8\u6d77\u9762",
		"\u53f0\u7063\u6771\u5357\u90e8\u6d77\u9762",
		"\u53f0\u7063\u6d77\u5cfd\u5317\u90e8",
		"\u53f0\u7063\u6d77\u5cfd\u5357\u90e8",
		"\u6d59\u6c5f\u6d77\u9762",
		"\u6771\u6d77\u5357\u90e8\u6d77\u9762",
		"\u6771\u6d77\u5317\u90e8\u6d77\u9762",
		"\u82b1\u9ce5\u5c71\u6d77\u9762",
		"\u9ec3\u6d77\u5357\u90e8\u6d77\u9762",
		"\u5df4\u58eb\u6d77\u5cfd",
		"\u5ee3\u6771\u6d77\u9762",
		"\u6771\u6c99\u5cf6\u6d77\u9762",
		"\u4e2d\u897f\u6c99\u5cf6\u6d77\u9762",
		"\u5357\u6c99\u5cf6\u6d77\u9762"
	};
	
	static final String[] NEAR_SEA=new String[] {
		"\u56de\u4e0a\u9801",
		"\u5f6d\u4f73\u5dbc\u57fa\u9686\u6d77\u9762",
		"\u91e3\u9b5a\u53f0\u6d77\u9762",
		"\u65b0\u7af9\u9e7f\u6e2f\u6cbf\u6d77",
		"\u9e7f\u6e2f\u6771\u77f3\u6cbf\u6d77",
		"\u6771\u77f3\u5b89\u5e73\u6cbf\u6d77",
		"\u5b89\u5e73\u9ad8\u96c4\u6cbf\u6d77",
		"\u9ad8\u96c4\u678b\u5bee\u6cbf\u6d77",
		"\u678b\u5bee\u6046\u6625\u6cbf\u6d77",
		"\u9d5d\u9e1e\u9f3b\u6cbf\u6d77",
		"\u6210\u529f\u5927\u6b66\u6cbf\u6d77",
		"\u7da0\u5cf6\u862d\u5dbc\u6d77\u9762",
		"\u82b1\u84ee\u6cbf\u6d77",
		"\u5b9c\u862d\u8607\u6fb3\u6cbf\u6d77",
		"\u6f8e\u6e56\u6d77\u9762",
		"\u91d1\u9580\u6d77\u9762",
		"\u99ac\u7956\u6d77\u9762"
	};
	
	static final String[] AREA=new String[] {
		"\u56de\u4e0a\u9801",
		"\u5317\u90e8",
		"\u4e2d\u90e8",
		"\u5357\u90e8",
		"\u6771\u90e8",
		"\u5916\u5cf6"
	};
	
	static final String[] TIDE1=new String[] {
		"\u56de\u4e0a\u9801",
		"\u57fa\u9686",
		"\u798f\u9686",
		"\u9f3b\u982d\u89d2",
		"\u77f3\u9580",
		"\u6de1\u6c34",
		"\u5927\u5712",
		"\u65b0\u7af9",
		"\u82d7\u6817"
	};
	
	static final String[] TIDE2=new String[] {
		"\u56de\u4e0a\u9801",
		"\u68a7\u68f2",
		"\u738b\u529f",
		"\u53f0\u897f",
		"\u6771\u77f3"
	};
	
	static final String[] TIDE3=new String[] {
		"\u56de\u4e0a\u9801",
		"\u5c07\u8ecd",
		"\u5b89\u5e73",
		"\u9ad8\u96c4",
		"\u6771\u6e2f",
		"\u5357\u7063"
	};
	
	static final String[] TIDE4=new String[] {
		"\u56de\u4e0a\u9801",
		"\u8607\u6fb3",
		"\u982d\u57ce",
		"\u82b1\u84ee",
		"\u53f0\u6771",
		"\u6210\u529f"
	};
	
	static final String[] TIDE5=new String[] {
		"\u56de\u4e0a\u9801",
		"\u6f8e\u6e56",
		"\u862d\u5dbc",
		"\u99ac\u7956",
		"\u91d1\u9580"
	};

	
	/**
	 * Running totals of the station entries, not counting the first entry, in TIDE1 to TIDE4: 0,
	 * then 0+8=8, 8+4=12, 12+5=17, 17+5=22.
	 */
	static final int[] TIDE_OFFSET=new int[] {
		0,
		8,
		12,
		17,
		22		
	};
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		createObjects();
		findViews();
		// setListener needs lv, which findViews sets, so the two calls must stay in this order.
		setListener();
	}
	
	private void createObjects() {
		
		dlgBuilder=new AlertDialog.Builder(this);
		intent=new Intent();
		bundle=new Bundle();

	}

	private void findViews() {

		lv=getListView();
		lv.setTextFilterEnabled(true);
		
		mTopMenu=new IconAdapter(this, R.layout.list_icon_item, TOP_MENU_CONVERT, TOP_MENU, TOP_MENU_ICON);
		
		mThreeSea=new ArrayAdapter<String>(this, R.layout.list_item, THREE_SEA);
		mNearSea=new ArrayAdapter<String>(this, R.layout.list_item, NEAR_SEA);
		mArea=new ArrayAdapter<String>(this, R.layout.list_item, AREA);
		mTide1=new ArrayAdapter<String>(this, R.layout.list_item, TIDE1);
		mTide2=new ArrayAdapter<String>(this, R.layout.list_item, TIDE2);
		mTide3=new ArrayAdapter<String>(this, R.layout.list_item, TIDE3);
		mTide4=new ArrayAdapter<String>(this, R.layout.list_item, TIDE4);
		mTide5=new ArrayAdapter<String>(this, R.layout.list_item, TIDE5);
		// Starts on the top menu, which matches the initial flag_menu and flag_menu_level of 0.
		setListAdapter(mTopMenu);

	}

	private void setListener() {

		lv.setOnItemClickListener(lvClick);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		
		return true;
		
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// All three items reuse the shared intent and change only its target class; the method
		// returns true for any item id.
		switch(item.getItemId()) {
		case R.id.menu_about:
			openAboutDialog();
			break;
		case R.id.menu_setup:
			intent.setClass(this, Preferences.class);
			startActivity(intent);
			break;
		case R.id.menu_update:
			intent.setClass(this, DataUpdate.class);
			startActivity(intent);
			break;
		}
		
		return true;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		Log.e("CGA", Integer.toString(keyCode));
		
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back on the top menu closes the activity; on a submenu it goes through selectItem so
			// the same back rules apply, e.g. inside a TIDE list it returns to AREA rather than
			// the top menu.
			switch(flag_menu) {
			case 0:
				finish();
				return true;
			default:
				// Back on a submenu behaves like picking its first ("back") item
				selectItem(0);
				return true;
			}
		}
		
		// Keys other than Back are reported as not handled.
		return false;
	}

	private AdapterView.OnItemClickListener lvClick=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> av, View v, int position,
				long id) {
			selectItem(position);
		}
	};

	/**
	 * Reads a list position according to flag_menu and, in the tide branch, flag_menu_level, then
	 * either swaps the adapter and updates those flags or starts a report activity; the flags must
	 * always match the adapter shown, since both Back and clicks depend on them.
	 */
	private void selectItem(int position) {

		switch(flag_menu) {
		case 0:
			// Set before the file check; each missing-file path resets both flags to 0 so they
			// match the top menu, which stays on screen.
			flag_menu_level=1;
			switch(position) {
			case 0:
				// The first three branches all require the same sea file but show different lists.
				dbpath="/sdcard/CGAFisherman/fisherman_sea.abc";
				fn=new File(dbpath);
				if(fn.exists()) {
					flag_menu=1;
					setListAdapter(mThreeSea);
				}
				else {
					flag_menu=0;
					flag_menu_level=0;
					Toast.makeText(this, R.string.str_report_download_db_sea, Toast.LENGTH_SHORT).show();
				}
				break;
			case 1:
				dbpath="/sdcard/CGAFisherman/fisherman_sea.abc";
				fn=new File(dbpath);
				if(fn.exists()) {
					flag_menu=2;
					setListAdapter(mNearSea);
				}
				else {
					flag_menu=0;
					flag_menu_level=0;
					Toast.makeText(this, R.string.str_report_download_db_sea, Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				dbpath="/sdcard/CGAFisherman/fisherman_sea.abc";
				fn=new File(dbpath);
				if(fn.exists()) {
					flag_menu=3;
					setListAdapter(mArea);
				}
				else {
					flag_menu=0;
					flag_menu_level=0;
					Toast.makeText(this, R.string.str_report_download_db_sea, Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				flag_menu=4;
				dbpath="/sdcard/CGAFisherman/fisherman_shoot.abc";
				fn=new File(dbpath);
				if(fn.exists()) {
					// Opens the shoot file, reads every row's shoot_num and stores the values
					// after the first entry; with an empty table SHOOT has only that entry and the
					// loop does not run.
					db=SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READWRITE);
					String[] COLUMN_SHOOT_NAME= {
						"shoot_num"	
					};
					cursor=db.query("shoot", COLUMN_SHOOT_NAME, null, null, null, null, null);
					cursor.moveToFirst();
					shoot_count=cursor.getCount();
					SHOOT=new String[shoot_count+1];
					SHOOT[0]="\u56de\u4e0a\u9801";
					for(int i=1; i<shoot_count+1; i++) {
						// Each label is the one-based row number padded to three digits plus the
						// column text, e.g. the seventh row becomes "(007) " followed by its
						// value.
						SHOOT[i]="("+IntToStrFormat(i, 3)+") "+cursor.getString(0);
						cursor.moveToNext();
					}
					// Closed once the array is built; the adapter only needs the strings.
					cursor.close();
					db.close();
					// The adapter is rebuilt on every visit, so changes to the file show up the
					// next time the branch is entered.
					mShoot=new ArrayAdapter<String>(this, R.layout.list_item, SHOOT);
					setListAdapter(mShoot);
				}
				else {
					flag_menu=0;
					flag_menu_level=0;
					Toast.makeText(this, R.string.str_report_download_db_shoot, Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				finish();
				break;
			}
			break;
		case 1:
			if(position==0) {
				flag_menu=0;
				flag_menu_level=0;
				setListAdapter(mTopMenu);
			}
			else {
				intent.setClass(this, Report_3sea.class);
				// Cleared first so that keys from an earlier selection are not carried in the
				// bundle.
				bundle.clear();
				bundle.putString("KEY_AREAID", Integer.toString(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case 2:
			if(position==0) {
				flag_menu=0;
				flag_menu_level=0;
				setListAdapter(mTopMenu);
			}
			else {
				intent.setClass(this, Report_nearsea.class);
				bundle.clear();
				bundle.putString("KEY_AREAID", Integer.toString(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case 3:
			switch(flag_menu_level) {
			case 1:
				// Stored before the switch so the later station pick can send it; position 0 also
				// stores 0 but leaves the branch.
				area_type=position;
				switch(position) {
				case 0:
					flag_menu=0;
					flag_menu_level=0;
					setListAdapter(mTopMenu);
					break;
				case 1:
					flag_menu_level=2;
					setListAdapter(mTide1);
					break;
				case 2:
					flag_menu_level=2;
					setListAdapter(mTide2);
					break;
				case 3:
					flag_menu_level=2;
					setListAdapter(mTide3);
					break;
				case 4:
					flag_menu_level=2;
					setListAdapter(mTide4);
					break;
				case 5:
					flag_menu_level=2;
					setListAdapter(mTide5);
					break;
				}
				break;
			case 2:
				// Position 0 in a TIDE list steps back one level to AREA and keeps flag_menu at 3.
				if(position==0) {
					flag_menu_level=1;
					setListAdapter(mArea);
				}
				else {
					intent.setClass(this, Report_tide.class);
					bundle.clear();
					// Both values are list positions as strings; for example, area 3 followed by
					// the second station sends KEY_AREATYPE "3" and KEY_AREAID "2".
					bundle.putString("KEY_AREATYPE", Integer.toString(area_type));
					bundle.putString("KEY_AREAID", Integer.toString(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			}
			break;
		case 4:
			if(position==0) {
				flag_menu=0;
				flag_menu_level=0;
				setListAdapter(mTopMenu);
			}
			else {
				intent.setClass(this, Report_shoot.class);
				bundle.clear();
				bundle.putString("KEY_SHOOTID", Integer.toString(position));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	private DialogInterface.OnClickListener aboutCloseClick=new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
		}
	};
	
	/**
	 * Reconfigures the shared builder and creates a new dialog on each call.
	 */
	private void openAboutDialog() {
		
		dlgBuilder.setTitle(R.string.str_about_title);
		dlgBuilder.setMessage(R.string.str_about_content);
		dlgBuilder.setPositiveButton(R.string.btn_close, aboutCloseClick);
		dlgBuilder.setIcon(R.drawable.flashlight);
		aboutDialog=dlgBuilder.create();
		aboutDialog.show();
		
	}
	
	// Left-pads n with zeros to b digits
	private String IntToStrFormat(int n, int b) {
		
		// c takes the values 1, 10, 100 and so on, and one zero is added for each of them that n
		// is below: n=7, b=3 is not below 1 but is below 10 and 100, giving "007"; n=12 gives
		// "012"; n with b or more digits comes back unpadded.
		int c=1;
		String str="";
		
		for(int m=0; m<b; m++) {
			if(n<c)
				str=str+"0";
			c=c*10;
		}
		str=str+Integer.toString(n);
		
		return str;
	}
	
}
