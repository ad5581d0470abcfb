/*
 * Feeds a string array to a spinner. The closed spinner shows a small label derived from the
 * selected item, and the open list shows each item unchanged, both colored from VpnSettings. Each
 * view call inflates a new row instead of reusing convertView.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class StringSpinnerAdapter extends BaseAdapter {
    public Context context;
    public TextView textView;
    public String[] items;
    public VpnSettings themeHelper;

    public StringSpinnerAdapter(Context c, String[] items) {
        context = c;
        this.items = items;
        themeHelper = VpnSettings.getInstance(context);
    }

    public int getCount() {
        return items.length;
    }

    public Object getItem(int position) {
        // Returns the position rather than the string at it.
        return position;

    }

    public long getItemId(int position) {
        return 0;

    }

    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(R.layout.dropdown_item, parent, false);
        textView = convertView.findViewById(R.id.output);
        textView.setTextColor(themeHelper.getIconAlt2());

        // One decoded value is replaced by a decoded label, and any other item is shown after a
        // decoded prefix.
        textView.setText(items[position].equals(StringDecoder.decode("", ""))?StringDecoder.decode("", ""):StringDecoder.decode("", "") + items[position]);
        // The size is in dip, so it scales with screen density but ignores the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);

        return convertView;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false);
        textView = convertView.findViewById(R.id.spinner_item);
        textView.setTextColor(themeHelper.getIconAlt2());

        // Dropdown rows show the raw item, without the prefix or substitution used for the closed
        // view.
        textView.setText(items[position]);
        return convertView;
    }

}
