/*
 * Turns a layout resource into list rows: row i shows the string ArrayAdapter holds at i in the
 * view with id to[0] and the drawable resource icons[i] in the view with id to[1], so icons needs
 * at least as many entries as texts.
 */
package gov.tormevel.north.fisherman;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * List rows of the given layout: row i shows texts[i] in the view to[0] and icons[i] in the
 * view to[1].
 */
public class IconAdapter extends ArrayAdapter<String> {
	private int resource;
	private int[] to;
	private int[] icons;

	public IconAdapter(Context context, int resource, int[] to, String[] texts, int[] icons) {
		super(context, resource, texts);
		this.resource = resource;
		this.to = to;
		this.icons = icons;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row already has the layout, so only a missing one is inflated; false leaves
		// attaching it to the list.
		if (v == null)
			v = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		((TextView) v.findViewById(to[0])).setText(getItem(position));
		((ImageView) v.findViewById(to[1])).setImageResource(icons[position]);
		return v;
	}
}
