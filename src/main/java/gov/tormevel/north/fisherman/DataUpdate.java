/*
 * Downloads a version XML file and two SQLite data files from a configurable server into a local
 * folder, and shows the local and server versions side by side. On start it creates the folder,
 * reads settings, optionally deletes the local files, shows the local versions and starts fetching
 * the version file. Each download sets the shared fields flg_type, strURL and strPath on the UI
 * thread, then starts a thread whose run() calls getDataSource and posts flg_status to the
 * handler. The handler refreshes the matching version display and shows a toast. The fields must
 * be set before the thread starts, because run() reads them without any lock.
 */
package gov.tormevel.north.fisherman;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DataUpdate extends Activity implements Runnable {

	private Document doc;
	private NodeList nl;

	private String strURL;
	private String strPath;

	/**
	 * Holds a Fisherman.DOWNLOAD_* code for the current download; the handler reads it after the
	 * thread ends to pick the toast label and which version display to refresh.
	 */
	private int flg_type;
	/**
	 * Set on the worker thread to a Fisherman.FILE_* code, sent through a Message, and read back
	 * into this field by the handler.
	 */
	private int flg_status;

	private int downloaded_bytes;

	private File fn;
	private String strFN;
	private String dbpath;
	private String str;
	private ProgressDialog pdgShow;

	private Thread thread;
	private Bundle thread_data;

	private TextView tv_sea_mobile_ver;
	private TextView tv_sea_server_ver;
	private TextView tv_shoot_mobile_ver;
	private TextView tv_shoot_server_ver;

	private Button btn_sea_update;
	private Button btn_shoot_update;
	
	private SharedPreferences settings;
	
	private DocumentBuilder doc_builder = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.data_update);

		// Order matters: the views and listeners must exist before doAction writes to the text
		// views and shows pdgShow.
		createObjects();
		findViews();
		setListener();
		doAction();
	}

	/* 元件生成 */
	private void createObjects() {
		pdgShow = new ProgressDialog(this);
	}

	/* 讓程式與UI連接 */
	private void findViews() {

		tv_sea_mobile_ver = (TextView) findViewById(R.id.tv_update_sea_mobile_ver);
		tv_sea_server_ver = (TextView) findViewById(R.id.tv_update_sea_server_ver);

		tv_shoot_mobile_ver = (TextView) findViewById(R.id.tv_update_shoot_mobile_ver);
		tv_shoot_server_ver = (TextView) findViewById(R.id.tv_update_shoot_server_ver);

		btn_sea_update = (Button) findViewById(R.id.btn_update_sea_update);
		btn_shoot_update = (Button) findViewById(R.id.btn_update_shoot_update);

	}

	/* 事件監聽 */
	private void setListener() {
		btn_sea_update.setOnClickListener(seaOnClick);
		btn_shoot_update.setOnClickListener(shootOnClick);
	}

	/* 開始做事 */
	private void doAction() {
		
		// The return value is ignored; if the folder cannot be made, later opens and writes in it
		// fail and show their own messages.
		bIfExistDataFolder(Fisherman.strDataFolder); // 若資料夾不存在，自動新增資料夾
		readPreferences();
		// Runs before showFileVer, so cleared files show as not existing.
		clearData();
		showFileVer(); // 讀取並顯示檔案版本
		GetNetVer(); // 讀取並顯示網路版本
	}

	/* 讀取參數 */
	public void readPreferences(){
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// File names are appended to this prefix with no separator, so the stored value needs its
		// own trailing slash.
		Fisherman.strServerPath = settings.getString("server_url", getResources().getString(R.string.def_server_url));	
		Fisherman.flgDataClear = settings.getBoolean("data_clear", false);
	}
	
	/* 清除資料 */
	public void clearData(){
		// When data_clear is on, the version file and both data files are deleted every time this
		// screen opens; delete results are ignored, so already missing files cause no error.
		if(Fisherman.flgDataClear){
			strFN = Fisherman.db_ver;
			fn = new File(Fisherman.strDataFolder + "/" + strFN);
			fn.delete();
			
			strFN = Fisherman.db_sea;
			fn = new File(Fisherman.strDataFolder + "/" + strFN);
			fn.delete();
			
			strFN = Fisherman.db_shoot;
			fn = new File(Fisherman.strDataFolder + "/" + strFN);
			fn.delete();
		}
	}
	
	/* 讀取並顯示檔案版本 */
	public void showFileVer() {

		/* 海上資料 */

		// 產生檔案物件
		strFN = Fisherman.db_sea;
		fn = new File(Fisherman.strDataFolder + "/" + strFN);

		if (fn.exists()) {

			// Shows the "publiced" column of the first db_info row as the local version.
			String[] cols = new String[] { "publiced" };
			dbpath = Fisherman.strDataFolder + "/" + Fisherman.db_sea;

			SQLiteDatabase db = SQLiteDatabase.openDatabase(dbpath, null,
					SQLiteDatabase.OPEN_READWRITE);
			Cursor cursor = db.query("db_info", cols, null, null, null, null,
					null);

			cursor.moveToFirst();

			String db_publiced = cursor.getString(0);
			tv_sea_mobile_ver.setText(db_publiced);

			cursor.close();
			db.close();
		} else {
			tv_sea_mobile_ver.setText(R.string.str_update_file_not_exist);
		}

		/* 箭曳網資料 */

		// 產生檔案物件
		strFN = Fisherman.db_shoot;
		fn = new File(Fisherman.strDataFolder + "/" + strFN);

		// Same steps as the sea file above, for the shoot data file.
		if (fn.exists()) {

			String[] cols = new String[] { "publiced" };
			dbpath = Fisherman.strDataFolder + "/" + Fisherman.db_shoot;

			SQLiteDatabase db = SQLiteDatabase.openDatabase(dbpath, null,
					SQLiteDatabase.OPEN_READWRITE);
			Cursor cursor = db.query("db_info", cols, null, null, null, null,
					null);

			cursor.moveToFirst();

			String db_publiced = cursor.getString(0);
			tv_shoot_mobile_ver.setText(db_publiced);

			cursor.close();
			db.close();
		} else {
			tv_shoot_mobile_ver.setText(R.string.str_update_file_not_exist);
		}
	}

	/* 讀取並顯示網路版本 */
	public void showNetVer() {

		strFN = Fisherman.db_ver;
		fn = new File(Fisherman.strDataFolder + "/" + strFN);

		if (fn.exists()) {

			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// 不展開外部實體
				factory.setExpandEntityReferences(false);
				doc_builder = factory.newDocumentBuilder();
				doc = doc_builder.parse(fn);

				// The text of the first sea and shoot elements under the root element is shown as
				// the server versions.
				nl = doc.getDocumentElement().getElementsByTagName("sea");
				tv_sea_server_ver.setText(nl.item(0).getFirstChild()
						.getNodeValue());

				nl = doc.getDocumentElement().getElementsByTagName("shoot");
				tv_shoot_server_ver.setText(nl.item(0).getFirstChild()
						.getNodeValue());

				// Deleted after a successful read, so a later failed fetch shows the not-exist
				// message instead of a stale version.
				fn.delete(); // 刪除版本檔
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (FactoryConfigurationError e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
				// A parse or read failure shows the same message as a missing version file.
				tv_sea_server_ver.setText(R.string.str_update_ver_file_not_exist);
				tv_shoot_server_ver.setText(R.string.str_update_ver_file_not_exist);
			} catch (IOException e) {
				e.printStackTrace();
				tv_sea_server_ver.setText(R.string.str_update_ver_file_not_exist);
				tv_shoot_server_ver.setText(R.string.str_update_ver_file_not_exist);
			}
		} else {
			tv_sea_server_ver.setText(R.string.str_update_ver_file_not_exist);
			tv_shoot_server_ver.setText(R.string.str_update_ver_file_not_exist);
		}
	}

	/* 取得網路資料 */
	public void GetNetVer() {

		flg_type = Fisherman.DOWNLOAD_VER; // 下載版本

		strFN = Fisherman.db_ver;
		// The URL is the server prefix followed by the version file name, and the local path is
		// the data folder followed by the same name.
		strURL = Fisherman.strServerPath + strFN;
		strPath = Fisherman.strDataFolder + "/" + strFN;

		pdgShow.setMessage(getResources().getText(R.string.str_msg_updating));
		// The dialog stays up until the handler dismisses it when the thread posts its result.
		pdgShow.show();

		thread = new Thread(this);
		thread.start();
	}

	/* 按下海上氣象報告按鈕 */
	public View.OnClickListener seaOnClick = new View.OnClickListener() {
		public void onClick(View v) {

			// Same pattern as GetNetVer, but downloads the sea data file.
			flg_type = Fisherman.DOWNLOAD_SEA; // 下載海上氣象報告 氣象
			strFN = Fisherman.db_sea;
			strURL = Fisherman.strServerPath + strFN;
			strPath = Fisherman.strDataFolder + "/" + strFN;
			pdgShow.setMessage(getResources().getText(R.string.str_msg_updating));
			pdgShow.show();

			thread = new Thread(DataUpdate.this);
			thread.start();
		}
	};

	/* 按下箭曳網作業報告按鈕 */
	public View.OnClickListener shootOnClick = new View.OnClickListener() {
		public void onClick(View v) {

			// Same pattern as GetNetVer, but downloads the shoot data file.
			flg_type = Fisherman.DOWNLOAD_SHOOT; // 下載箭曳網作業報告 氣象
			strFN = Fisherman.db_shoot;
			strURL = Fisherman.strServerPath + strFN;
			strPath = Fisherman.strDataFolder + "/" + strFN;

			pdgShow.setMessage(getResources().getText(R.string.str_msg_updating));
			pdgShow.show();

			thread = new Thread(DataUpdate.this);
			thread.start();
		}
	};
	
	/* 按下關閉按鈕 */
	public View.OnClickListener returnOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	/* 檢查目錄是否存在 */
	public boolean bIfExistDataFolder(String strFolder) {
		boolean bReturn = false;
		File f;

		f = new File(strFolder);
		if (!f.exists()) {
			if (f.mkdir())
				bReturn = true;
		} else
			bReturn = true;
		return bReturn;
	}

	//--- 以下為資源下載 --------------------------------------------------------------------

	/**
	 * 下載網頁資料
	 * 
	 * @param strURL
	 *            網路資源連結網址
	 * @param strPath
	 *            將資源下載至本機端的路徑
	 */
	public void getDataSource(String strURL, String strPath) throws Exception {

		// A URL that is not http or https skips the download and only sets FILE_URL_ERROR.
		if (!URLUtil.isNetworkUrl(strURL)) {
			flg_status = Fisherman.FILE_URL_ERROR;
		} else {
			try {
				URL myURL = new URL(strURL);

				URLConnection conn = myURL.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				if (is == null)
					throw new RuntimeException("stream is null");

				// The data goes to a .tmp file and is renamed onto strPath only after the whole
				// stream is read, so a failed read leaves any earlier file at strPath in place.
				File myTempFile = new File(strPath + ".tmp");
				FileOutputStream fos = new FileOutputStream(myTempFile);
				downloaded_bytes = 0;

				byte buf[] = new byte[128];
				int numread;
				do {
					// read returns -1 at end of stream; the loop also stops on 0.
					numread = is.read(buf);
					if (numread <= 0)
						break;

					fos.write(buf, 0, numread);
					downloaded_bytes += numread;
				} while (true);
				fos.close();
				myTempFile.renameTo(new File(strPath));

				flg_status = Fisherman.FILE_UPDATE_OK;
				is.close();

			} catch (FileNotFoundException e) {
				// Both a file missing on the server and a local path that cannot be opened throw
				// FileNotFoundException and map to FILE_NOT_EXIST; any other failure maps to
				// FILE_UPDATE_ERROR.
				flg_status = Fisherman.FILE_NOT_EXIST;
			} catch (Exception e) {
				flg_status = Fisherman.FILE_UPDATE_ERROR;
			}
		}
	}

	/* Handler 類別 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			flg_status = msg.getData().getInt("flg_status");
			pdgShow.dismiss();

			// The toast text is a label chosen by flg_type plus a suffix chosen by flg_status; for
			// example, DOWNLOAD_SEA with FILE_UPDATE_OK gives the sea label followed by
			// "資料檔更新成功。".
			switch (flg_type) {
			case Fisherman.DOWNLOAD_VER:
				str = getResources().getText(R.string.str_update_ver).toString(); // 取得版本
				break;
			case Fisherman.DOWNLOAD_SEA:
				str = getResources().getText(R.string.str_update_sea).toString() + "資料檔";
				break;
			case Fisherman.DOWNLOAD_SHOOT:
				str = getResources().getText(R.string.str_update_shoot).toString() + "資料檔";
				break;
			}

			switch (flg_status) {
			case Fisherman.FILE_UPDATE_OK:
				str += "更新成功。";
				break;
			case Fisherman.FILE_NOT_EXIST:
				str += "下載失敗。";
				break;
			case Fisherman.FILE_UPDATE_ERROR:
				str += "更新失敗。";
				break;
			}

			// After the version download the version file is parsed again; after a data download
			// the local versions are read again.
			switch (flg_type) {
			case Fisherman.DOWNLOAD_VER:
				showNetVer();
				break;

			case Fisherman.DOWNLOAD_SEA:
			case Fisherman.DOWNLOAD_SHOOT:
				showFileVer();
				break;
			}

			Toast.makeText(DataUpdate.this, str, Toast.LENGTH_SHORT).show();

		}
	};

	@Override
	public void run() {
		// getDataSource records its own errors in flg_status; this catch covers anything else it
		// throws.
		try {
			getDataSource(strURL, strPath);
		} catch (Exception e) {
			flg_status = Fisherman.FILE_UPDATE_ERROR;
		}

		Message m = new Message();
		thread_data = m.getData();

		// Stored under the "flg_status" key, which handleMessage reads back.
		thread_data.putInt("flg_status", flg_status);

		m.setData(thread_data);

		// 將結果傳給 Handler
		handler.sendMessage(m);
	}

}
