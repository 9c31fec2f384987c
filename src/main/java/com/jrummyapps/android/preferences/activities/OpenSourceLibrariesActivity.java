package com.jrummyapps.android.preferences.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import com.squareup.picasso.Picasso;
import com.jrummyapps.android.theme.activities.BaseActivity;
import com.jrummyapps.android.resources.R;
import com.jrummyapps.android.util.ErrorHandler;
import com.jrummyapps.android.util.CachedHttpClient;
import com.jrummyapps.android.util.IntentFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenSourceLibrariesActivity extends BaseActivity {

    /**
     * Shared by onCreate, onSaveInstanceState and the adapter. It holds entries in the sorted
     * order produced by loadLibraries.
     */
    final ArrayList<OpenSourceLibrary> libraries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load libraries
        if (savedInstanceState != null && savedInstanceState.containsKey("libraries")) {
            // Restored entries come back through CREATOR, without avatar URLs, which are looked up
            // again when rows are shown.
            ArrayList<OpenSourceLibrary> libs = savedInstanceState.getParcelableArrayList("libraries");
            if (libs != null) {
                libraries.addAll(libs);
            }
        }

        setContentView(R.layout.activity_open_source_libraries);

        // enable up navigation
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // load open source licenses
        int id = getIntent().getIntExtra("id", R.raw.open_source_libraries);
        // Parses the resource only when nothing was restored, so recreation after rotation skips
        // re-reading the JSON.
        if (libraries.isEmpty()) {
            List<OpenSourceLibrary> libs = OpenSourceLibrary.loadLibraries(this, id);
            libraries.addAll(libs);
        }

        // display the list of libraries
        ListView licenseList = (ListView) findViewById(android.R.id.list);
        LibraryAdapter adapter = new LibraryAdapter();
        licenseList.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            // The up arrow simply finishes the activity, returning to whatever screen launched it.
            case android.R.id.home:
                consumed = true;
                finish();
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    public int getThemeResId() {
        return getThemeManager().getActivityThemeResId();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one onCreate checks, or restored state is ignored and the list is
        // parsed again.
        outState.putParcelableArrayList("libraries", libraries);
    }

    private static class OpenSourceLibrary implements Parcelable {

        final String licenseUrl;
        final String project;
        final String license;
        final String authors;
        final String url;
        final int year;
        /**
         * Not final because loadAvatar fills it in later from the GitHub lookup, which acts as a
         * per-object cache.
         */
        String avatarUrl;

        /**
         * Reads the whole resource into memory in 4 KB chunks, parses it as a JSON array with one
         * library per element, and sorts by project name ignoring case, so "okhttp" sorts before
         * "Picasso". Any read or parse failure, including one missing required field, is rethrown
         * unchecked and aborts the activity.
         */
        static List<OpenSourceLibrary> loadLibraries(Context context, int resId) {
            List<OpenSourceLibrary> libraries = new ArrayList<>();
            try {
                // read all the json data
                ByteArrayOutputStream jsonBuffer = new ByteArrayOutputStream();
                InputStream jsonStream = context.getResources().openRawResource(resId);
                int numRead;
                byte[] buf = new byte[4096];
                while ((numRead = jsonStream.read(buf)) != -1) {
                    jsonBuffer.write(buf, 0, numRead);
                }
                jsonStream.close();
                jsonBuffer.close();

                // parse the json data
                JSONArray jsonArray = new JSONArray(jsonBuffer.toString());
                for (int i = 0, length = jsonArray.length(); i < length; ++i) {
                    JSONObject library = jsonArray.getJSONObject(i);
                    libraries.add(new OpenSourceLibrary(library));
                }

            } catch (IOException | JSONException ex) {
                throw new RuntimeException(ex);
            }

            Collections.sort(libraries, new Comparator<OpenSourceLibrary>() {
                @Override
                public int compare(OpenSourceLibrary lhs, OpenSourceLibrary rhs) {
                    return lhs.project.compareToIgnoreCase(rhs.project);
                }
            });

            return libraries;
        }

        /**
         * The five string fields are required, and getString throws JSONException when one is
         * absent. "year" defaults to 0, meaning unknown, and "avatar" defaults to an empty string,
         * which sends loadAvatar down the lookup path.
         */
        private OpenSourceLibrary(JSONObject libraryJson) throws JSONException {
            licenseUrl = libraryJson.getString("license_url");
            project = libraryJson.getString("project");
            license = libraryJson.getString("license");
            authors = libraryJson.getString("authors");
            url = libraryJson.getString("url");
            year = libraryJson.optInt("year", 0);
            avatarUrl = libraryJson.optString("avatar");
        }

        /**
         * Fields must be read in exactly the order writeToParcel writes them. avatarUrl is not in
         * the parcel, so it is null after restore.
         */
        OpenSourceLibrary(Parcel in) {
            project = in.readString();
            url = in.readString();
            licenseUrl = in.readString();
            authors = in.readString();
            license = in.readString();
            year = in.readInt();
        }

        String getCopyright(Context context){
            StringBuilder builder = new StringBuilder(context.getString(R.string.copyright));
            builder.append(" \u00a9 ");

            if (year > 0) {
                builder.append(year);
                builder.append(' ');
            }
            builder.append(authors);
            builder.append('\n');
            builder.append(license);
            return builder.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(project);
            dest.writeString(url);
            dest.writeString(licenseUrl);
            dest.writeString(authors);
            dest.writeString(license);
            dest.writeInt(year);
        }

        /**
         * Required by getParcelableArrayList to rebuild the saved list in onCreate.
         */
        public static final Creator<OpenSourceLibrary> CREATOR = new Creator<OpenSourceLibrary>() {
            @Override
            public OpenSourceLibrary createFromParcel(Parcel in) {
                return new OpenSourceLibrary(in);
            }

            @Override
            public OpenSourceLibrary[] newArray(int size) {
                return new OpenSourceLibrary[size];
            }
        };

    }

    private final class LibraryAdapter extends BaseAdapter {

        private final LayoutInflater inflater = LayoutInflater.from(OpenSourceLibrariesActivity.this);

        @Override
        public int getCount() {
            return libraries.size();
        }

        @Override
        public OpenSourceLibrary getItem(int position) {
            return getLibrary(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable identity beyond their index in the sorted list.
            return position;
        }

        public OpenSourceLibrary getLibrary(int position) {
            return libraries.get(position);
        }

        @Override
        public boolean isEnabled(int position) {
            // Disables row selection, so only the two buttons and the avatar respond to taps.
            return false;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {

            // inflate the view
            if (convertView == null) {
                // Recycled rows are reused as-is, so every view below is rebound for the new
                // position, including the avatar's click state and image.
                convertView = inflater.inflate(R.layout.list_item_open_source_license, parent, false);
            }

            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView licenseInfo = (TextView) convertView.findViewById(R.id.license_info);
            final ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
            TextView btn1 = (TextView) convertView.findViewById(R.id.btn1);
            TextView btn2 = (TextView) convertView.findViewById(R.id.btn2);

            // bind the data to the views
            OpenSourceLibrary library = getLibrary(position);

            title.setText(library.project);
            licenseInfo.setText(library.getCopyright(getApplicationContext()));

            // btn1 opens the license URL and btn2 opens the project URL.
            btn1.setOnClickListener(new OpenUrlListener(library.licenseUrl));
            btn2.setOnClickListener(new OpenUrlListener(library.url));

            bindRepoLink(library, avatar);
            loadAvatar(library, avatar);

            return convertView;
        }

        /**
         * Uses a stored avatarUrl directly. Otherwise it blanks the image and, for GitHub project
         * URLs only, asks the GitHub users API for the owner's avatar. The answer is written back
         * to the library so later bindings skip the network.
         */
        private void loadAvatar(final OpenSourceLibrary library, final ImageView imageView) {
            // The recycled view is tagged with the library it now shows, so a lookup answered
            // after the row was rebound loads nothing into it.
            imageView.setTag(library);
            if (TextUtils.isEmpty(library.avatarUrl)) {
                // Clears the recycled image and cancels its load first so a previous row's avatar
                // does not show while this lookup runs.
                Picasso.with(imageView.getContext()).cancelRequest(imageView);
                imageView.setImageDrawable(null);
                final String libUrl = library.url;
                // Non-GitHub libraries without an avatar entry keep the empty image.
                if (libUrl.startsWith("https://github.com/")) {
                    try {
                        // Look up the GitHub user's avatar, sized to the avatar view
                        Uri libUri = Uri.parse(libUrl);
                        String userName = libUri.getPathSegments().get(0);
                        String url = "https://api.github.com/users/" + userName + "?access_token=YOUR_GITHUB_ACCESS_TOKEN";
                        Request request = new Request.Builder().url(url).build();
                        CachedHttpClient.enqueue(request, 2, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                ErrorHandler.handle(e);
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                try {
                                    // noinspection ConstantConditions
                                    String json = response.body().string();
                                    JSONObject jsonObject = new JSONObject(json);
                                    int avatarSize = imageView.getContext().getResources().getDimensionPixelSize(R.dimen.github_avatar);
                                    // Appends the avatar view's pixel size as the s parameter; a
                                    // 96 px dimension adds "&s=96".
                                    library.avatarUrl = jsonObject.getString("avatar_url") + "&s=" + String.valueOf(avatarSize);
                                    System.out.println(library.avatarUrl);
                                    // OkHttp callbacks run on a background thread, and Picasso's
                                    // into must be called on the main thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Loads only if the row still shows this library. A
                                            // row rebound during the lookup has a different tag
                                            // and is left alone, though avatarUrl is still cached
                                            // for that library.
                                            if (imageView.getTag() == library) {
                                                Picasso.with(imageView.getContext()).load(library.avatarUrl).into(imageView);
                                            }
                                        }
                                    });
                                } catch (Exception ignored) {
                                }
                            }
                        });
                    } catch (Exception ignored) {
                    }
                }
            } else {
                // Covers avatars given in the JSON as well as ones found by an earlier lookup.
                Picasso.with(imageView.getContext()).load(library.avatarUrl).into(imageView);
            }
        }

    }

    /**
     * Opens its URL in whatever app handles ACTION_VIEW; if no app can, the tap does nothing.
     */
    private final class OpenUrlListener implements View.OnClickListener {

        private final String url;

        OpenUrlListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException ex) {
                // too bad, no browser installed
            }
        }

    }

    static final Pattern githubRepoPattern = Pattern.compile("^(http[s]?://github\\.com/[\\w-]+)/[\\w-]+$");
    static final Pattern githubPagesPattern = Pattern.compile("^http[s]?://([\\w-]+).github.io/.*$");

    /**
     * Makes the avatar a link to the library owner's GitHub profile, found by either pattern. When
     * neither matches, the view is made unclickable, so a listener left from a recycled row does
     * not fire.
     */
    private void bindRepoLink(OpenSourceLibrary library, ImageView repoLink) {
        Matcher repoMatcher = githubRepoPattern.matcher(library.url);
        Matcher pagesMatcher = githubPagesPattern.matcher(library.url);
        final String url;
        if (repoMatcher.matches()) {
            url = repoMatcher.group(1);
        } else if (pagesMatcher.matches()) {
            url = "https://github.com/" + pagesMatcher.group(1);
        } else {
            repoLink.setClickable(false);
            return;
        }

        repoLink.setClickable(true);
        repoLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(IntentFactory.createViewIntent(url));
                } catch (ActivityNotFoundException ex) {
                }
            }
        });
    }

}
