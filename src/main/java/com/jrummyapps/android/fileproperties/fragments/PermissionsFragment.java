/*
 * Lets the user edit a file's mode bits and its owner and group, and shows the mode both as a
 * symbolic string and as an octal string. The starting permissions, owner and group come from the
 * file or from saved state, and they are written onto freshly found views. Each checkbox change
 * rebuilds the symbolic and octal texts. The apply buttons run RootFileTask or
 * RootFileOptionsTask, and a matching RootCommandResult arriving on the EventBus shows the
 * outcome. The uid list for the owner and group pickers is built by LoadUidsTask and also arrives
 * over the EventBus, as does the picked uid.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.fileproperties.R;
import com.jrummyapps.android.fileproperties.dialogs.UidPickerDialog;
import com.jrummyapps.android.fileproperties.models.Uid;
import com.jrummyapps.android.fileproperties.tasks.RootCommandTask;
import com.jrummyapps.android.fileproperties.tasks.RootFileOptionsTask;
import com.jrummyapps.android.fileproperties.tasks.RootFileTask;
import com.jrummyapps.android.files.FilePermission;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.files.PermissionFormat;
import com.jrummyapps.android.materialviewpager.MaterialViewPagerHelper;
import com.jrummyapps.android.ui.fragments.ThemedFragment;
import com.jrummyapps.android.util.ToastUtils;
import com.jrummyapps.android.widget.observablescrollview.ObservableScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PermissionsFragment extends ThemedFragment
    implements View.OnClickListener, CheckBox.OnCheckedChangeListener {

  /**
   * Each special box combines with its execute box to produce s/S for owner and group, or t/T for
   * others.
   */
  private CheckBox ownerSpecial;
  private CheckBox ownerRead;
  private CheckBox ownerWrite;
  private CheckBox ownerExecute;
  private CheckBox groupSpecial;
  private CheckBox groupRead;
  private CheckBox groupWrite;
  private CheckBox groupExecute;
  private CheckBox othersSpecial;
  private CheckBox othersRead;
  private CheckBox othersWrite;
  private CheckBox othersExecute;
  /**
   * The two recursive boxes are shown only when the file is a directory.
   */
  private CheckBox recursiveChmodBox;
  private CheckBox recursiveChownBox;
  private Button applyChmodButton;
  private Button applyChownButton;
  private Button ownerButton;
  private Button groupButton;
  private TextView octalText;
  private TextView permText;
  private TextView ownerText;
  private TextView groupText;

  private LocalFile file;
  /**
   * Stays null until LoadUidsTask posts its list or a saved list is restored; until then the owner
   * and group buttons do nothing.
   */
  private ArrayList<Uid> uids;
  /**
   * A 9- or 10-character symbolic mode, used once in onViewCreated to set the checkboxes.
   */
  private String permissions;
  /**
   * Holds the value from getOwnerOctal at first, and the picked uid's name after a pick; it is
   * passed unchanged to RootFileOptionsTask.
   */
  private String owner;
  private String group;

  public static PermissionsFragment newInstance(LocalFile file) {
    PermissionsFragment fragment = new PermissionsFragment();

    Bundle args = new Bundle();
    args.putParcelable("file", file);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fileproperties__permissions, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Must be set before restoreState, which reads the file's permission when there is no saved
    // state.
    file = getArguments().getParcelable("file");

    // Only fills fields here; the views are found below and are given these values at the end of
    // the method.
    restoreState(savedInstanceState);

    ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(R.id.observablescrollview);
    MaterialViewPagerHelper.registerScrollView(getActivity(), scrollView, null);

    ownerSpecial = (CheckBox) view.findViewById(R.id.permissions_owner_special);
    ownerRead = (CheckBox) view.findViewById(R.id.permissions_owner_read);
    ownerWrite = (CheckBox) view.findViewById(R.id.permissions_owner_write);
    ownerExecute = (CheckBox) view.findViewById(R.id.permissions_owner_execute);

    groupSpecial = (CheckBox) view.findViewById(R.id.permissions_group_special);
    groupRead = (CheckBox) view.findViewById(R.id.permissions_group_read);
    groupWrite = (CheckBox) view.findViewById(R.id.permissions_group_write);
    groupExecute = (CheckBox) view.findViewById(R.id.permissions_group_execute);

    othersSpecial = (CheckBox) view.findViewById(R.id.permissions_others_special);
    othersRead = (CheckBox) view.findViewById(R.id.permissions_others_read);
    othersWrite = (CheckBox) view.findViewById(R.id.permissions_others_write);
    othersExecute = (CheckBox) view.findViewById(R.id.permissions_others_execute);

    recursiveChmodBox = (CheckBox) view.findViewById(R.id.cb_recursive_chmod);
    recursiveChownBox = (CheckBox) view.findViewById(R.id.cb_recursive_chown);

    applyChmodButton = (Button) view.findViewById(R.id.button_apply_chmod);
    applyChownButton = (Button) view.findViewById(R.id.button_apply_chown);
    ownerButton = (Button) view.findViewById(R.id.button_owner);
    groupButton = (Button) view.findViewById(R.id.button_group);

    octalText = (TextView) view.findViewById(R.id.text_octal);
    permText = (TextView) view.findViewById(R.id.text_perm);
    ownerText = (TextView) view.findViewById(R.id.text_owner);
    groupText = (TextView) view.findViewById(R.id.text_group);


    recursiveChmodBox.setVisibility(file.isDirectory() ? View.VISIBLE : View.GONE);
    recursiveChownBox.setVisibility(file.isDirectory() ? View.VISIBLE : View.GONE);

    // Listeners are attached before applyPermissionString, so every setChecked call there also
    // runs onCheckedChanged.
    ownerSpecial.setOnCheckedChangeListener(this);
    ownerRead.setOnCheckedChangeListener(this);
    ownerWrite.setOnCheckedChangeListener(this);
    ownerExecute.setOnCheckedChangeListener(this);
    groupSpecial.setOnCheckedChangeListener(this);
    groupRead.setOnCheckedChangeListener(this);
    groupWrite.setOnCheckedChangeListener(this);
    groupExecute.setOnCheckedChangeListener(this);
    othersSpecial.setOnCheckedChangeListener(this);
    othersRead.setOnCheckedChangeListener(this);
    othersWrite.setOnCheckedChangeListener(this);
    othersExecute.setOnCheckedChangeListener(this);

    ownerButton.setOnClickListener(this);
    groupButton.setOnClickListener(this);
    applyChmodButton.setOnClickListener(this);
    applyChownButton.setOnClickListener(this);

    permText.setTypeface(Typeface.MONOSPACE);
    octalText.setTypeface(Typeface.MONOSPACE);

    // applyPermissionString throws IllegalArgumentException unless the string is 9 or 10 allowed
    // characters.
    applyPermissionString(permissions);
    setOwner(owner);
    setGroup(group);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the current checkbox state rather than the permissions field, so edits that were not
    // applied survive recreation; the 9-character result passes applyPermissionString's length
    // check.
    outState.putString("permissions", buildPermissionString());
    outState.putString("owner", owner);
    outState.putString("group", group);
    // This may be null if the list had not arrived yet.
    outState.putParcelableArrayList("uids", uids);
  }

  public void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState == null) {
      // The background load only starts when there is no saved state; its result comes back
      // through onEvent(ArrayList<Uid>).
      new LoadUidsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      FilePermission permission = file.getPermission();
      permissions = permission.permissions;
      owner = permission.getOwnerOctal();
      group = permission.getGroupOctal();
    } else {
      permissions = savedInstanceState.getString("permissions");
      owner = savedInstanceState.getString("owner");
      group = savedInstanceState.getString("group");
      uids = savedInstanceState.getParcelableArrayList("uids");
    }
  }

  /*
   * Event Listeners
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The octal text is computed from the 9-character string; the file type character is prepended
    // only for the symbolic display.
    String permString = buildPermissionString();
    String octalString = FilePermission.toNumericMode(permString);
    permString = file.getPermission().type + permString;
    permText.setText(permString);
    octalText.setText(octalString);
  }

  /**
   * Click event for buttons button_owner, button_group, button_apply_chmod, button_apply_chown
   */
  @Override
  public void onClick(View v) {
    if (v == ownerButton) {
      if (uids != null) {
        // The 'u' or 'g' tag comes back in UidSelectedEvent.ownership and decides which field the
        // picked name replaces.
        UidPickerDialog.show(getActivity(), uids, 'u');
      }
    } else if (v == groupButton) {
      if (uids != null) {
        UidPickerDialog.show(getActivity(), uids, 'g');
      }
    } else if (v == applyChmodButton) {
      // The octal string is read from the screen, which onCheckedChanged and applyPermissionString
      // keep in step with the checkboxes.
      String octal = octalText.getText().toString();
      boolean isRecursive = recursiveChmodBox.isChecked();
      new RootFileTask(file, octal, isRecursive).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else if (v == applyChownButton) {
      boolean isRecursive = recursiveChownBox.isChecked();
      new RootFileOptionsTask(file, isRecursive, owner, group).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  /*
   * Event Bus Listeners
   */

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(ArrayList<Uid> uids) {
    // EventBus matches events by class, so any ArrayList posted on the default bus is delivered
    // here and stored as the uid list.
    this.uids = uids;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(RootCommandTask.RootCommandResult event) {
    // Results for other files are ignored.
    if (!file.equals(event.file)) {
      return;
    }
    if (event.succeeded) {
      // If building or showing the Snackbar throws, a toast with the same string is shown instead.
      try {
        Snackbar snackbar = Snackbar.make(getView(), R.string.changes_applied_successfully, Snackbar.LENGTH_LONG);
        TextView text = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        text.setTextColor(Color.WHITE);
        snackbar.show();
      } catch (Exception e) {
        ToastUtils.showResToast(R.string.changes_applied_successfully);
      }
    } else {
      try {
        Snackbar snackbar = Snackbar.make(getView(), R.string.error_changing_permissions, Snackbar.LENGTH_LONG);
        TextView text = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        text.setTextColor(Color.WHITE);
        snackbar.show();
      } catch (Exception e) {
        ToastUtils.showResToast(R.string.error_changing_permissions);
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(UidPickerDialog.UidSelectedEvent event) {
    if (event.ownership == 'u') {
      setOwner(event.uid.name);
    } else if (event.ownership == 'g') {
      setGroup(event.uid.name);
    }
  }

  /**
   * Stores the owner and shows it; it is called with the restored value in onViewCreated and with
   * a name after a pick.
   */
  public void setOwner(String owner) {
    this.owner = owner;
    ownerText.setText(owner);
  }

  public void setGroup(String group) {
    this.group = group;
    groupText.setText(group);
  }

  /**
   * Builds the 9-character owner, group and others string from the boxes. For example, owner
   * read/write/execute plus special, with group and others read/execute, gives "rwsr-xr-x".
   */
  private String buildPermissionString() {
    StringBuilder builder = new StringBuilder();

    if (ownerRead.isChecked()) {
      builder.append('r');
    } else {
      builder.append('-');
    }
    if (ownerWrite.isChecked()) {
      builder.append('w');
    } else {
      builder.append('-');
    }
    // In the execute slot, a checked special box gives 's' with execute or 'S' without it; without
    // special the slot is 'x' or '-'.
    if (ownerExecute.isChecked()) {
      if (ownerSpecial.isChecked()) {
        builder.append('s');
      } else {
        builder.append('x');
      }
    } else {
      if (ownerSpecial.isChecked()) {
        builder.append('S');
      } else {
        builder.append('-');
      }
    }

    if (groupRead.isChecked()) {
      builder.append('r');
    } else {
      builder.append('-');
    }
    if (groupWrite.isChecked()) {
      builder.append('w');
    } else {
      builder.append('-');
    }
    if (groupExecute.isChecked()) {
      if (groupSpecial.isChecked()) {
        builder.append('s');
      } else {
        builder.append('x');
      }
    } else {
      if (groupSpecial.isChecked()) {
        builder.append('S');
      } else {
        builder.append('-');
      }
    }

    if (othersRead.isChecked()) {
      builder.append('r');
    } else {
      builder.append('-');
    }
    if (othersWrite.isChecked()) {
      builder.append('w');
    } else {
      builder.append('-');
    }
    // Others use 't' and 'T' in place of 's' and 'S'.
    if (othersExecute.isChecked()) {
      if (othersSpecial.isChecked()) {
        builder.append('t');
      } else {
        builder.append('x');
      }
    } else {
      if (othersSpecial.isChecked()) {
        builder.append('T');
      } else {
        builder.append('-');
      }
    }

    return builder.toString();
  }

  /*
   * Data Processing Functions
   */

  private void applyPermissionString(String permStr) {
    // Type letters such as d, l, p and ? are accepted so that a 10-character string with a leading
    // type character passes.
    if (!permStr.matches("[rwxSTstdcb\\-lp?]+")) {
      throw new IllegalArgumentException("Invalid characters in string " + permStr);
    }
    int length = permStr.length();
    // A 10-character string loses its first, type character; any other length except 9 throws.
    if (length == 10) {
      permStr = permStr.substring(1); // Drop first character
    } else if (length != 9) {
      throw new IllegalArgumentException("Invalid length. Expected 9 or 10, got " + length + " '" + permStr + "'");
    }

    // The box order matches the string positions 0 to 8, so positions 2, 5 and 8 are the execute
    // slots.
    CheckBox[] boxes = {ownerRead, ownerWrite, ownerExecute, groupRead, groupWrite, groupExecute, othersRead, othersWrite, othersExecute};
    for (int i = 0; i < 9; i++) {
      int permChar = permStr.charAt(i);
      switch (permChar) {
        case 'r':
        case 'w':
        case 'x':
          boxes[i].setChecked(true);
          break;
        case 's':
        case 'S':
        case 't':
        case 'T':
          // A lowercase s or t means execute is also set, and uppercase means it is not. The
          // special box is checked only at positions 2, 5 and 8; elsewhere only the position's own
          // box is changed.
          boxes[i].setChecked(Character.isLowerCase(permChar));
          switch (i) {
            case 2:
              ownerSpecial.setChecked(true);
              break;
            case 5:
              groupSpecial.setChecked(true);
              break;
            case 8:
              othersSpecial.setChecked(true);
              break;
          }
          break;
        // Any other allowed letter at positions 0 to 8 leaves its box unchanged.
        case '-':
          boxes[i].setChecked(false);
          break;
      }
    }

    // Both texts are set directly from the file's type character and the 9-character string.
    String permString = file.getPermission().type + permStr;
    permText.setText(permString);
    octalText.setText(FilePermission.toNumericMode(permStr));
  }

  /**
   * Being static, the task holds no reference to the fragment; its result reaches fragments only
   * through the EventBus.
   */
  private static class LoadUidsTask extends AsyncTask<Void, Void, ArrayList<Uid>> {

    @Override
    protected ArrayList<Uid> doInBackground(Void... params) {
      ArrayList<Uid> uids = new ArrayList<>();
      // Named system users are added first, in the SparseArray's ascending key order.
      SparseArray<String> usersById = PermissionFormat.getSystemUsers();
      int numUsers = usersById.size();
      for (int i = 0; i < numUsers; i++) {
        int uid = usersById.keyAt(i);
        String name = usersById.valueAt(i);
        uids.add(new Uid(uid, name));
      }

      List<ApplicationInfo> apps = AppContextHolder.getContext().getPackageManager().getInstalledApplications(0);
      // Sorts ascending by uid with ties returning 0, so the stable sort keeps packages that share
      // a uid in PackageManager order.
      Collections.sort(apps, new Comparator<ApplicationInfo>() {
        public int compare(ApplicationInfo p1, ApplicationInfo p2) {
          return p1.uid > p2.uid ? +1 : p1.uid < p2.uid ? -1 : 0;
        }
      });

      for (ApplicationInfo appInfo : apps) {
        int uid = appInfo.uid;
        // check if this uid has a name, or was added already for an app before (apps are in uid order)
        if (usersById.get(uid) == null && (uids.isEmpty() || uids.get(uids.size() - 1).uid != uid)) {
          String name = PermissionFormat.getUidName(appInfo.uid);
          // The icon Uri is the package name with a "pkg:" prefix, stored in the Uid along with
          // its name.
          Uri iconUri = Uri.parse("pkg:" + appInfo.packageName);
          uids.add(new Uid(uid, name, iconUri));
        }
      }
      return uids;
    }

    @Override
    protected void onPostExecute(ArrayList<Uid> uids) {
      // onPostExecute runs on the main thread, so the list is posted from there.
      publishUids(uids);
    }

    protected void publishUids(ArrayList<Uid> uids) {
      // Posted as a plain ArrayList, which is the type PermissionsFragment's onEvent subscribes
      // to.
      EventBus.getDefault().post(uids);
    }
  }
}
