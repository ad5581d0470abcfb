/*
 * Turns a list of asset names into rows that each show a label and an image. The count comes from
 * the list size. Each getView call inflates a new asset_item row, colors its label from
 * VpnSettings, and sets the label to the item with two decoded substrings removed. It then loads
 * the image from an asset path built around the item. If any step throws, the label shows the
 * exception message instead.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

public class AssetImageAdapter extends BaseAdapter {
    /**
     * This is a raw list: getView casts each element to String for the label and uses toString for
     * the asset path.
     */
    public ArrayList items;
    public Context context;
    public VpnSettings themeHelper;

    /**
     * These hold the views of the most recently built row, and each getView call overwrites them.
     */
    public TextView textView;
    public ImageView imageView;

    public AssetImageAdapter(Context c, ArrayList items) {
        context = c;
        this.items = items;
        themeHelper = VpnSettings.getInstance(context);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        // Returns the position itself rather than the list element.
        return position;
    }

    public long getItemId(int position) {
        return 0;
    }

    // Inflates a row showing the item's label and its image loaded from the assets
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(R.layout.asset_item, parent, false);

        textView = convertView.findViewById(R.id.asset_label);
        imageView = convertView.findViewById(R.id.asset_img);

        textView.setTextColor(themeHelper.getIconAlt2());

        try {
            InputStream stream = null;
            textView.setText(((String) items.get(position)).replace(StringDecoder.decode("", ""), "").replace(StringDecoder.decode("", ""), ""));
            // The asset path is two decoded prefix pieces, then the item text, then a decoded
            // suffix, joined in that order.
            stream = context.getAssets().open(StringDecoder.decode("", "") + StringDecoder.decode("", "") + items.get(position).toString() + StringDecoder.decode("", ""));
            imageView.setImageDrawable(Drawable.createFromStream(stream, null));
            // If open throws, control jumps to the catch before a stream exists, so only a
            // successfully opened stream reaches this close.
            if(stream != null) {
                stream.close();
            }
        }
        catch (Exception ex) {

            // For a missing asset or a non-String item, the label shows the error text and the
            // image keeps the layout's default.
            textView.setText(ex.getMessage());

        }


        return convertView;
    }

}
