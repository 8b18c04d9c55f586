/*
 * Shared settings and constants for the app: the server prefix, the local data folder, the file
 * names, the download type codes and the status codes. strServerPath and flgDataClear are mutable
 * statics that DataUpdate overwrites from preferences.
 */
package gov.tormevel.north.fisherman;

public class Fisherman {
	protected static String strServerPath = "http://update-server.example/fisherman/";
	protected static final String strDataFolder = "/sdcard/CGAFisherman";

	protected static Boolean flgDataClear = false;
	
	//server file
	protected static final String db_ver = "fisherman.xml";
	protected static final String db_sea = "fisherman_sea.abc";
	protected static final String db_shoot = "fisherman_shoot.abc";
	protected static final String db_travel = "fisherman_travel.abc";
	
	
	// download type
	protected static final int DOWNLOAD_VER = 0;
	protected static final int DOWNLOAD_SEA = 1;
	protected static final int DOWNLOAD_SHOOT = 2;
	protected static final int DOWNLOAD_TRAVEL = 3;
	
	
	//update status code
	protected static final int FILE_UPDATE_OK = 1;
	protected static final int FILE_NOT_EXIST = 2;
	protected static final int FILE_UPDATE_ERROR = 3;
	protected static final int FILE_URL_ERROR = 4;
	protected static final int FILE_DOWNLOAD_START = 5;
	protected static final int FILE_DOWNLOAD_STATUS = 6;
}
