/*
 * Binds RootAppInfo entries to rows that show a name, a description, a Picasso-loaded icon and a
 * download button. The caller fills the adapter through setApps and passes an AppActionListener to
 * the constructor. A click on a row's button hands the app bound to that row back to the listener.
 * Rows are recycled through a CachedViewHolder kept as the view's tag.
 */
package com.jrummyapps.fontfix.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdaza.font.installer.R;
import com.jrummyapps.android.viewholder.CachedViewHolder;
import com.jrummyapps.fontfix.models.RootAppInfo;
import com.jrummyapps.fontfix.utils.ViewUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {

    private final ArrayList<RootAppInfo> items = new ArrayList<>();
    /**
     * Receives every download click and is set once, in the constructor.
     */
    private AppActionListener listener;

    public AppListAdapter(AppActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getApp(position);
    }

    public RootAppInfo getApp(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever setApps reorders or replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CachedViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
            holder = new CachedViewHolder(convertView);
        } else {
            // A recycled row is expected to carry its CachedViewHolder as its tag.
            holder = (CachedViewHolder) convertView.getTag();
        }

        final RootAppInfo app = getApp(position);

        ImageView icon = holder.findView(R.id.app_icon);
        TextView name = holder.findView(R.id.app_name);
        TextView info = holder.findView(R.id.app_info);

        name.setText(app.getName());
        info.setText(app.getDescription());

        Picasso.with(parent.getContext())
                .load(app.getIconUrl())
                .placeholder(R.drawable.ic_image_gray_50dp)
                .into(icon);

        TextView check = holder.findView(R.id.download_tv);
        // The listener is replaced on every bind, so a recycled row's button reports the app now
        // shown at this position, not the one the row was first created for.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAppAction(app);
            }
        });
        ViewUtils.setDrawableBackground(check, R.drawable.bg_button_effect_download, true);

        return convertView;
    }

    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not show up here. A null argument throws NullPointerException after the old items are
     * already cleared.
     */
    public void setApps(ArrayList<RootAppInfo> apps) {
        items.clear();
        items.addAll(apps);
    }

    public interface AppActionListener {
        /**
         * Called when the download button of an app in the list is clicked
         */
        void onAppAction(RootAppInfo app);
    }
}
