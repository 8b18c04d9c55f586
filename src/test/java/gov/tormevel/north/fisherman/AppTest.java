/*
 * Before each test the real data folder is renamed aside and an empty one made; after it the
 * test's files are deleted and the saved folder is renamed back, so no test sees another's data.
 * The static helpers act as a user would: start through the launch intent, tap rows, follow the
 * started activity, then check lists, texts and toasts.
 */
package gov.tormevel.north.fisherman;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests share: the data folder set aside and given back as it was, the app started from
 * the manifest's launcher activity, taps, and data files made from the schemas in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final File DATA = new File(Fisherman.strDataFolder);
	static final File SAVED = new File(Fisherman.strDataFolder + ".saved-by-tests");

	@Before
	public void setDataAside() {
		if (DATA.exists())
			DATA.renameTo(SAVED);
		DATA.mkdirs();
	}

	@After
	public void giveDataBack() {
		// Plain files go first, because File.delete removes a folder only when it is empty.
		for (File f : DATA.listFiles())
			f.delete();
		DATA.delete();
		// Only a folder that setDataAside moved is renamed back; if none existed before, DATA is
		// simply gone.
		if (SAVED.exists())
			SAVED.renameTo(DATA);
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the activity that the manifest names for the launcher, as the host does. */
	static CGAFisherman startApp() {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		// Fails early if the manifest's launcher is not CGAFisherman; setup() then runs create,
		// start and resume.
		assertEquals(CGAFisherman.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(CGAFisherman.class, launch).setup().get();
	}

	static void tap(ListActivity activity, int position) {
		activity.getListView().performItemClick(null, position, position);
	}

	/** Opens the activity that `from` started, which must be of class c. */
	static <T extends Activity> T follow(Activity from, Class<T> c) {
		// The shadow hands out each started intent once, so a second follow sees the next start.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(c, next).setup().get();
	}

	static void assertList(ListActivity activity, String[] items) {
		ListAdapter adapter = activity.getListAdapter();
		assertEquals(items.length, adapter.getCount());
		for (int i = 0; i < items.length; i++)
			assertEquals(items[i], adapter.getItem(i));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String string(int id) {
		return context().getString(id);
	}

	/** Runs the main looper until more than `shown` toasts were shown, and returns the last one. */
	static String awaitToast(int shown) throws InterruptedException {
		// Up to 250 rounds of 20 ms: sleeping lets background work finish, and idle() runs what it
		// posted to the main looper. Exactly one new toast must then exist.
		for (int i = 0; i < 250 && ShadowToast.shownToastCount() <= shown; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(shown + 1, ShadowToast.shownToastCount());
		return ShadowToast.getTextOfLatestToast().toString();
	}

	/** A data file with the tables of stubs/NAME.sql and its db_info row; the caller closes it. */
	static SQLiteDatabase dataFile(File file, String name, String publiced) throws Exception {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// Each ;-separated piece of stubs/NAME.sql, read as UTF-8 relative to the working
		// directory, runs as one statement; the blank piece after the last ; is skipped.
		for (String statement : new String(Files.readAllBytes(Paths.get("stubs", name + ".sql")), "UTF-8").split(";"))
			if (statement.trim().length() > 0)
				db.execSQL(statement);
		db.execSQL("INSERT INTO db_info VALUES (?)", new Object[] { publiced });
		return db;
	}
}
