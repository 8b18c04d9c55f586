/*
 * Each test starts a local HTTP server on a free port over an empty temporary folder and points
 * the server_url setting at it, so the app's update screen downloads from it. Tests put the
 * version file and data files there with serve, open screens through the app's own options menu
 * and wait for the toasts that background work shows. The folder and the server are removed after
 * each test, and AppTest handles the data folder.
 */
package gov.tormevel.north.fisherman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.PopupMenu;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.UpdateServer;

/** About, settings and the update screen, from the options menu, against the stand-in update server in stubs/. */
public class UpdateTest extends AppTest {
	private File served;
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		served = Files.createTempDirectory("served").toFile();
		server = UpdateServer.start(0, served);
		// commit() writes at once, so the app started later reads this URL. The /fisherman/ prefix
		// matters only to contexts a test adds, because the server answers by the last path part.
		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/fisherman/").commit();
	}

	@After
	public void stopServer() {
		server.stop(0);
		for (File f : served.listFiles())
			f.delete();
		served.delete();
	}

	private void serve(String sea, String shoot) throws Exception {
		// The version file lists both versions, and each data file's db_info row carries the same
		// one, so after a download the phone shows the server's version.
		Files.write(new File(served, Fisherman.db_ver).toPath(),
				("<fisherman><sea>" + sea + "</sea><shoot>" + shoot + "</shoot></fisherman>").getBytes("UTF-8"));
		dataFile(new File(served, Fisherman.db_sea), "fisherman_sea", sea).close();
		dataFile(new File(served, Fisherman.db_shoot), "fisherman_shoot", shoot).close();
	}

	/** Picks an item of the app's own options menu, as a user does. */
	private static void pick(Activity activity, int id) {
		// The PopupMenu serves only to get an empty Menu for the activity to fill; the chosen item
		// is then handed to onOptionsItemSelected as a tap would hand it.
		PopupMenu menu = new PopupMenu(activity, activity.getWindow().getDecorView());
		activity.onCreateOptionsMenu(menu.getMenu());
		activity.onOptionsItemSelected(menu.getMenu().findItem(id));
	}

	private DataUpdate openUpdateScreen() throws Exception {
		CGAFisherman app = startApp();
		pick(app, R.id.menu_update);
		return follow(app, DataUpdate.class);
	}

	@Test
	public void aboutShowsTheDialog() {
		pick(startApp(), R.id.menu_about);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(string(R.string.str_about_title), shadowOf(dialog).getTitle().toString());
		assertEquals(string(R.string.str_about_content), shadowOf(dialog).getMessage().toString());
		assertEquals(string(R.string.btn_close), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void settingsShowServerUrlAndDataClear() {
		// Clearing also drops the URL set in startServer, so the default string is expected.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().clear().commit();
		CGAFisherman app = startApp();
		pick(app, R.id.menu_setup);
		Preferences settings = follow(app, Preferences.class);
		assertEquals(string(R.string.def_server_url), ((EditTextPreference) settings.findPreference("server_url")).getText());
		assertFalse(((CheckBoxPreference) settings.findPreference("data_clear")).isChecked());
	}

	@Test
	public void updateScreenShowsPhoneAndServerVersions() throws Exception {
		serve("sea-v2", "shoot-v2");
		dataFile(new File(DATA, Fisherman.db_sea), "fisherman_sea", "sea-v1").close();
		DataUpdate update = openUpdateScreen();
		// The version check runs in the background and ends with one toast. Only the sea file
		// exists here, so shoot shows the not-exist text, and the fetched version file must not be
		// left in the data folder.
		assertEquals(string(R.string.str_update_ver) + "更新成功。", awaitToast(0));
		assertEquals("sea-v1", text(update, R.id.tv_update_sea_mobile_ver));
		assertEquals(string(R.string.str_update_file_not_exist), text(update, R.id.tv_update_shoot_mobile_ver));
		assertEquals("sea-v2", text(update, R.id.tv_update_sea_server_ver));
		assertEquals("shoot-v2", text(update, R.id.tv_update_shoot_server_ver));
		assertFalse(new File(DATA, Fisherman.db_ver).exists());
	}

	@Test
	public void downloadsFetchSeaAndShootFiles() throws Exception {
		serve("sea-v2", "shoot-v2");
		DataUpdate update = openUpdateScreen();
		awaitToast(0);
		update.findViewById(R.id.btn_update_sea_update).performClick();
		// The count includes the toast of the version check, so the first download's toast is
		// number 2.
		assertEquals(string(R.string.str_update_sea) + "資料檔更新成功。", awaitToast(1));
		assertEquals("sea-v2", text(update, R.id.tv_update_sea_mobile_ver));
		update.findViewById(R.id.btn_update_shoot_update).performClick();
		assertEquals(string(R.string.str_update_shoot) + "資料檔更新成功。", awaitToast(2));
		assertEquals("shoot-v2", text(update, R.id.tv_update_shoot_mobile_ver));
	}

	@Test
	public void aDownloadThatBreaksOffKeepsThePhonesFile() throws Exception {
		serve("sea-v2", "shoot-v2");
		final byte[] part = new byte[4096];
		// Only the first 4096 bytes of the real file are kept, which needs that file to be at
		// least that long.
		System.arraycopy(Files.readAllBytes(new File(served, Fisherman.db_sea).toPath()), 0, part, 0, part.length);
		// HttpServer picks the context with the longest matching path, so this one wins over the
		// stub's "/" for the sea file. Length 0 sends a chunked body, and the throw ends the
		// exchange partway through.
		server.createContext("/fisherman/" + Fisherman.db_sea, exchange -> {
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			out.write(part);
			out.flush();
			throw new IOException("the connection drops");
		});
		dataFile(new File(DATA, Fisherman.db_sea), "fisherman_sea", "sea-v1").close();
		DataUpdate update = openUpdateScreen();
		awaitToast(0);
		update.findViewById(R.id.btn_update_sea_update).performClick();
		assertEquals(string(R.string.str_update_sea) + "資料檔更新失敗。", awaitToast(1));
		// The broken download must leave the phone's sea-v1 file in place.
		assertEquals("sea-v1", text(update, R.id.tv_update_sea_mobile_ver));
	}

	@Test
	public void dataClearDeletesTheFilesFirst() throws Exception {
		dataFile(new File(DATA, Fisherman.db_sea), "fisherman_sea", "sea-v1").close();
		dataFile(new File(DATA, Fisherman.db_shoot), "fisherman_shoot", "shoot-v1").close();
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("data_clear", true).commit();
		DataUpdate update = openUpdateScreen();
		// No toast is awaited: with data_clear set, both files are gone as soon as the screen
		// opens.
		assertFalse(new File(DATA, Fisherman.db_sea).exists());
		assertFalse(new File(DATA, Fisherman.db_shoot).exists());
		assertEquals(string(R.string.str_update_file_not_exist), text(update, R.id.tv_update_sea_mobile_ver));
		assertEquals(string(R.string.str_update_file_not_exist), text(update, R.id.tv_update_shoot_mobile_ver));
	}

	@Test
	public void filesTheServerLacksAreNotShown() throws Exception {
		// Nothing was served, so every request gets 404.
		DataUpdate update = openUpdateScreen();
		assertEquals(string(R.string.str_update_ver) + "下載失敗。", awaitToast(0));
		assertEquals(string(R.string.str_update_ver_file_not_exist), text(update, R.id.tv_update_sea_server_ver));
		assertEquals(string(R.string.str_update_ver_file_not_exist), text(update, R.id.tv_update_shoot_server_ver));
		update.findViewById(R.id.btn_update_sea_update).performClick();
		assertEquals(string(R.string.str_update_sea) + "資料檔下載失敗。", awaitToast(1));
		assertEquals(string(R.string.str_update_file_not_exist), text(update, R.id.tv_update_sea_mobile_ver));
		assertFalse(new File(DATA, Fisherman.db_sea).exists());
	}
}
