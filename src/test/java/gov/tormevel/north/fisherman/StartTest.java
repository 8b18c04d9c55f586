/*
 * Starts the app as its launcher does and checks each top-list row for the text TOP_MENU and the
 * icon resource TOP_MENU_ICON at the same index, printing every row so a run shows the list.
 */
package gov.tormevel.north.fisherman;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** The README's start command: the top list as the app shows it after its start. */
public class StartTest extends AppTest {

	@Test
	public void startShowsTopListWithIcons() {
		ListView list = startApp().getListView();
		assertEquals(CGAFisherman.TOP_MENU.length, list.getAdapter().getCount());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String text = ((TextView) row.findViewById(R.id.text)).getText().toString();
			// The shadow keeps the resource id the drawable was made from, so the icon is compared
			// by id.
			int icon = shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
			System.out.println("row " + i + ": " + text + "  [icon " + context().getResources().getResourceEntryName(icon) + "]");
			assertEquals(CGAFisherman.TOP_MENU[i], text);
			assertEquals(CGAFisherman.TOP_MENU_ICON[i], icon);
		}
	}
}
