/*
 * Shows a list of Uid entries in an alert dialog and reports the tapped entry over the default
 * EventBus instead of returning it to the caller. The static show method puts the list and an
 * ownership int into the fragment arguments. onCreateDialog reads the list back into the uids
 * field, which the inner adapter reads for its count and rows. A tap posts a UidSelectedEvent that
 * carries the ownership value unchanged, with the chosen Uid, and then dismisses the dialog.
 * Cancel closes it without posting anything, so subscribers hear only about real picks.
 */
package com.jrummyapps.android.fileproperties.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.jrummyapps.android.fileproperties.R;
import com.jrummyapps.android.fileproperties.models.Uid;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.views.ViewHolder;
import com.jrummyapps.android.widget.jazzylistview.JazzyListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class UidPickerDialog extends DialogFragment {

  /**
   * Filled only in onCreateDialog, before the adapter is created; the adapter reads it on every
   * call, so it must not be used earlier.
   */
  private ArrayList<Uid> uids;

  /**
   * The ownership value is never interpreted here; it is kept in the arguments so it survives
   * re-creation of the fragment and is copied into the event.
   */
  public static void show(Activity activity, ArrayList<Uid> uids, int ownership) {
    UidPickerDialog dialog = new UidPickerDialog();
    Bundle args = new Bundle();
    args.putParcelableArrayList("uids", uids);
    args.putInt("ownership", ownership);
    dialog.setArguments(args);
    dialog.show(activity.getFragmentManager(), "UidPickerDialog");
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Read from the arguments rather than kept from show, so a dialog rebuilt by the framework
    // after re-creation still has its list.
    uids = getArguments().getParcelableArrayList("uids");
    View view = getActivity().getLayoutInflater().inflate(R.layout.fileproperties__dialog_uid_picker, null, false);
    JazzyListView listView = (JazzyListView) view.findViewById(android.R.id.list);
    listView.setAdapter(new UidAdapter());
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Uid uid = (Uid) parent.getAdapter().getItem(position);
        // Read at click time from the arguments, not from a field, so it stays correct after the
        // fragment is re-created.
        int ownership = getArguments().getInt("ownership");
        EventBus.getDefault().post(new UidSelectedEvent(ownership, uid));
        dismiss();
      }
    });
    return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.owner_and_group)
        .setView(view)
        .setNegativeButton(android.R.string.cancel, null)
        .create();
  }

  private final class UidAdapter extends BaseAdapter {

    private final Drawable icon;

    public UidAdapter() {
      icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_settings_white_24dp);
      // Mutating first gives this drawable its own state, so the colour filter does not tint other
      // users of the same resource.
      icon.mutate();
      icon.setColorFilter(ThemeManager.getInstance(getActivity()).getIconColor(), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public int getCount() {
      return uids.size();
    }

    @Override
    public Object getItem(int position) {
      return getUid(position);
    }

    public Uid getUid(int position) {
      return uids.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Row ids are just positions; the list has no stable ids.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        convertView = getActivity().getLayoutInflater().inflate(R.layout.fileproperties__dialog_uid_picker_item, parent, false);
        holder = new ViewHolder(convertView);
      } else {
        // A recycled row is expected to carry the ViewHolder from its first inflation as its tag.
        holder = (ViewHolder) convertView.getTag();
      }
      Uid uid = getUid(position);
      if (uid.uri != null) {
        // load the uid's own image, showing the tinted default icon meanwhile
        Picasso.with(getActivity())
            .load(uid.uri)
            .a(icon)
            .into(holder.getImageView(R.id.image));
      } else {
        // Every row without an image shares this one tinted drawable instance.
        holder.setImageDrawable(R.id.image, icon);
      }
      holder.setText(R.id.title, uid.name);
      holder.setText(R.id.subtitle, String.valueOf(uid.uid));
      return convertView;
    }
  }

  /**
   * Its constructor is private, so only this dialog creates these events; subscribers use
   * ownership to tell which pick the Uid answers.
   */
  public static final class UidSelectedEvent {

    public final int ownership;
    public final Uid uid;

    private UidSelectedEvent(int ownership, Uid uid) {
      this.ownership = ownership;
      this.uid = uid;
    }
  }
}
