/*
 * Shows the MD5 and SHA-1 checksums of the file passed in the fragment arguments, and checks a
 * pasted value against each of them. Two ChecksumTask instances compute the checksums off the main
 * thread and post ChecksumEvents on the default EventBus, which this fragment listens to from
 * onCreate to onDestroy. onViewCreated binds both ChecksumRow views, then loadChecksums either
 * starts the tasks or, after a recreation, puts back the strings that onSaveInstanceState stored
 * under "MD5" and "SHA-1". Each row's edit text reports match or mismatch through its input
 * layout's error text, and each clipboard button copies its row's checksum.
 */
package com.jrummyapps.android.fileproperties.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jrummyapps.android.fileproperties.FilePropertiesResources.Labels;
import com.jrummyapps.android.fileproperties.FilePropertiesResources.ResourceIds;
import com.jrummyapps.android.fileproperties.FilePropertiesResources.ResourceLayouts;
import com.jrummyapps.android.files.LocalFile;
import com.jrummyapps.android.materialviewpager.MaterialViewPagerHelper;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.theme.fragments.ThemedFragment;
import com.jrummyapps.android.util.ToastUtils;
import com.jrummyapps.android.viewholder.ChecksumRow;
import com.jrummyapps.android.widget.observablescrollview.ObservableScrollView;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChecksumsFragment extends ThemedFragment {

    private LocalFile file;
    /**
     * Row holders for the two checksums, bound in onViewCreated; the click listener, onEvent and
     * onSaveInstanceState all read them, so they are null until the view exists.
     */
    ChecksumRow md5Row;
    ChecksumRow sha1Row;

    /**
     * The file travels as a Parcelable under "file", so a fragment rebuilt by the system from its
     * arguments still finds it in onViewCreated.
     */
    public static ChecksumsFragment newInstance(LocalFile file) {
        ChecksumsFragment fragment = new ChecksumsFragment();
        Bundle args = new Bundle();
        args.putParcelable("file", file);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration covers the whole span from onCreate to onDestroy, so a ChecksumEvent posted
        // while the view is being rebuilt is still delivered to onEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceLayouts.fileproperties__checksums, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must be read before loadChecksums at the end of this method, because the tasks it may
        // start take this file as their input.
        file = getArguments().getParcelable("file");

        md5Row = new ChecksumRow(view.findViewById(ResourceIds.md5layout));
        sha1Row = new ChecksumRow(view.findViewById(ResourceIds.sha1layout));

        ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(ResourceIds.observablescrollview);
        MaterialViewPagerHelper.registerScrollView(getActivity(), scrollView, null);

        EditText md5EditText = (EditText) md5Row.getView(ResourceIds.edittext);
        EditText sha1EditText = (EditText) sha1Row.getView(ResourceIds.edittext);
        ImageButton md5ClipboardButton = (ImageButton) md5Row.getView(ResourceIds.btn_clipboard);
        ImageButton sha1ClipboardButton = (ImageButton) sha1Row.getView(ResourceIds.btn_clipboard);

        md5Row.setText(ResourceIds.checksum_title, "MD5");
        sha1Row.setText(ResourceIds.checksum_title, "SHA-1");

        // Each watcher is bound to one row and compares typed text only against that row's
        // displayed checksum.
        md5EditText.addTextChangedListener(new ChecksumTextWatcher(md5Row));
        sha1EditText.addTextChangedListener(new ChecksumTextWatcher(sha1Row));

        ThemeManager themeManager = ThemeManager.getInstance(getActivity());
        md5ClipboardButton.setOnClickListener(clickListener);
        sha1ClipboardButton.setOnClickListener(clickListener);
        md5ClipboardButton.setColorFilter(themeManager.getIconColor());
        sha1ClipboardButton.setColorFilter(themeManager.getIconColor());

        // Runs last so that both rows exist before any restored checksum text is written into
        // them.
        loadChecksums(savedInstanceState);
    }

    /**
     * One listener serves both buttons; it finds the button that was tapped by identity, comparing
     * the view against each row's clipboard button.
     */
    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            if (v == md5Row.getView(ResourceIds.btn_clipboard)) {
                clipboard.setPrimaryClip(ClipData.newPlainText("MD5", md5Row.getTextView(ResourceIds.textview_checksum).getText().toString()));
            } else if (v == sha1Row.getView(ResourceIds.btn_clipboard)) {
                clipboard.setPrimaryClip(ClipData.newPlainText("SHA-1", sha1Row.getTextView(ResourceIds.textview_checksum).getText().toString()));
            }

            // The snackbar is built on the fragment's root view with its text forced to white; if
            // building, looking up or styling it throws, a toast with the same message is shown
            // instead.
            try {
                Snackbar snackbar = Snackbar.make(getView(), Labels.copied_to_clipboard, Snackbar.LENGTH_LONG);
                TextView snackbarTextView = (TextView) snackbar.getView().findViewById(ResourceIds.snackbar_text);
                snackbarTextView.setTextColor(Color.WHITE);
                snackbar.show();
            } catch (Exception e) {
                ToastUtils.show(Labels.copied_to_clipboard);
            }

        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The displayed checksum text is saved, not the user's pasted input; if a task has not
        // finished yet, whatever the view shows at that moment is saved.
        outState.putString("MD5", md5Row.getTextView(ResourceIds.textview_checksum).getText().toString());
        outState.putString("SHA-1", sha1Row.getTextView(ResourceIds.textview_checksum).getText().toString());
    }

    /**
     * A null bundle means a fresh start, so both tasks run on the thread pool and compute in
     * parallel rather than one after the other on AsyncTask's serial default; otherwise the saved
     * strings are shown and nothing is recomputed.
     */
    public void loadChecksums(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            new ChecksumTask("MD5").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
            new ChecksumTask("SHA-1").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
        } else {
            md5Row.setText(ResourceIds.textview_checksum, savedInstanceState.getString("MD5"));
            sha1Row.setText(ResourceIds.textview_checksum, savedInstanceState.getString("SHA-1"));
        }
    }

    /**
     * Find and set the error text views text color
     */
    static void setErrorTextColor(TextInputLayout textInputLayout, int color) {
        try {
            // Reads the TextView held in the field declared as "b" on TextInputLayout, then writes
            // TextView's private mCurTextColor on it directly; any exception along the way is
            // printed and the color stays as it was.
            Field fErrorView = TextInputLayout.class.getDeclaredField("b");
            fErrorView.setAccessible(true);
            TextView mErrorView = (TextView) fErrorView.get(textInputLayout);

            Field fCurTextColor = TextView.class.getDeclaredField("mCurTextColor");
            fCurTextColor.setAccessible(true);
            fCurTextColor.set(mErrorView, color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread; the algorithm name alone picks the row, and a name other than
     * "MD5" or "SHA-1" changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChecksumEvent event) {
        switch (event.algorithm) {
            case "MD5":
                md5Row.setText(ResourceIds.textview_checksum, event.checksum);
                break;
            case "SHA-1":
                sha1Row.setText(ResourceIds.textview_checksum, event.checksum);
                break;
        }
    }

    /**
     * Immutable result that a ChecksumTask posts on the bus once its checksum is ready.
     */
    private static final class ChecksumEvent {
        final LocalFile file;
        final String algorithm;
        final String checksum;

        ChecksumEvent(LocalFile file, String algorithm, String checksum) {
            this.file = file;
            this.algorithm = algorithm;
            this.checksum = checksum;
        }
    }

    /**
     * Compares what the user types or pastes into a row's edit text with that row's computed
     * checksum.
     */
    private final class ChecksumTextWatcher implements TextWatcher {

        private final ChecksumRow checksumRow;
        private final TextInputLayout inputLayout;

        public ChecksumTextWatcher(ChecksumRow checksumRow) {
            this.checksumRow = checksumRow;
            this.inputLayout = (TextInputLayout) checksumRow.getView(ResourceIds.textinputlayout);
            // Error display is switched on here so that the later setError calls show their
            // messages under the field.
            inputLayout.setErrorEnabled(true);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            TextView textView = checksumRow.getTextView(ResourceIds.textview_checksum);
            final String checksum = textView.getText().toString();

            // Empty input brings back the paste hint and clears any message; otherwise the
            // comparison ignores case, so pasted "ABC" matches a displayed "abc", and the hint is
            // cleared so it does not overlap the message.
            if (TextUtils.isEmpty(s.toString())) {
                inputLayout.setHint(getString(Labels.paste_here));
                inputLayout.setError(null);
            } else if (checksum.equalsIgnoreCase(s.toString())) {
                // The color is set before setError so the message appears in the match color at
                // once; a mismatch uses a second color below.
                setErrorTextColor(inputLayout, 0xFF259B24);
                inputLayout.setError("Checksums are the same");
                inputLayout.setHint(null);
            } else {
                setErrorTextColor(inputLayout, 0xFFE51C23);
                inputLayout.setError("Checksums are different");
                inputLayout.setHint(null);
            }
        }
    }

    /**
     * Static, so it holds no reference to the fragment; the result reaches the UI only through the
     * EventBus post in onPostExecute.
     */
    private static class ChecksumTask extends AsyncTask<LocalFile, Void, ChecksumEvent> {

        private final String algorithm;

        ChecksumTask(String algorithm) {
            this.algorithm = algorithm;
        }

        @Override
        protected ChecksumEvent doInBackground(LocalFile... localFiles) {
            return computeChecksum(localFiles);
        }

        @Override
        protected void onPostExecute(ChecksumEvent checksumEvent) {
            publishResult(checksumEvent);
        }

        @WorkerThread
        protected ChecksumEvent computeChecksum(LocalFile... localFiles) {
            String checksum;
            // Only "MD5" and "SHA-1" are handled; any other name throws on the worker thread. Only
            // the first file is used, so an empty array fails on the index.
            switch (algorithm) {
                case "MD5":
                    checksum = localFiles[0].getMd5Checksum();
                    break;
                case "SHA-1":
                    checksum = localFiles[0].getSha1Checksum();
                    break;
                default:
                    throw new IllegalArgumentException("unsupported algorithim");
            }

            return new ChecksumEvent(localFiles[0], algorithm, checksum);
        }

        @MainThread
        protected void publishResult(ChecksumEvent checksumEvent) {
            // Runs on the main thread from onPostExecute, so EventBus delivers straight to
            // subscribers that use ThreadMode.MAIN.
            EventBus.getDefault().post(checksumEvent);
        }
    }

}
