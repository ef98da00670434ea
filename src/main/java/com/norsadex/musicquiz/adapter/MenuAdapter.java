/*
 * Binds MenuItem entries to rows inflated from item_menu, showing a title, an optional icon, a
 * price and a divider line. Each new row caches its child views in a ViewHolder stored as the
 * view's tag, so recycled rows skip the view lookups.
 */
package com.norsadex.musicquiz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsadex.musicquiz.R;
import com.norsadex.musicquiz.model.MenuItem;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<MenuItem> {

  private List<MenuItem> items;
  private LayoutInflater inflater;

  public MenuAdapter(Context context, List<MenuItem> objects) {
    super(context, android.R.layout.simple_list_item_1, objects);
    this.items = objects;
    inflater = LayoutInflater.from(context);
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    ViewHolder holder;

    // Inflates and looks up children only for a new row; a recycled row brings its holder back
    // from its tag.
    if (view == null) {
      view = inflater.inflate(R.layout.item_menu, parent, false);
      holder = new ViewHolder();

      holder.icon = (ImageView) view.findViewById(R.id.img_icon);
      holder.title = (TextView) view.findViewById(R.id.tv_title);
      holder.coin = (TextView) view.findViewById(R.id.tv_coin);
      holder.button = (LinearLayout) view.findViewById(R.id.lnl_button);
      holder.line = (ImageView) view.findViewById(R.id.img_line);

      view.setTag(holder);

    } else {
      holder = (ViewHolder) view.getTag();
    }

    MenuItem mi = items.get(position);
    holder.title.setText(mi.getTitle());

    // Icon id 0 means no icon, so a recycled row drops the image it showed before.
    if (mi.getIcon() != 0) {
      holder.icon.setImageResource(mi.getIcon());
    } else {
      holder.icon.setImageDrawable(null);
    }
    // Appending an empty string passes a String, because setText with a bare int would treat the
    // price as a string resource id.
    holder.coin.setText(mi.getPrice() + "");

    // Only the last row hides its divider; the else branch shows it again, because a recycled last
    // row may reappear at another position.
    if (position == items.size() - 1) {
    holder.line.setVisibility(View.GONE);
    } else {
      holder.line.setVisibility(View.VISIBLE);
    }
    return view;
  }

  /**
   * Per-row cache of child views, filled once when the row is inflated.
   */
  class ViewHolder {

    LinearLayout button;
    ImageView icon;
    TextView title;
    TextView coin;
    ImageView line;
  }
}
