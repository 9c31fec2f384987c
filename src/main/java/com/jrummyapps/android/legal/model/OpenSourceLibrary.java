package com.jrummyapps.android.legal.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.jrummyapps.android.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object encapsulating data about an open source library.
 */
public class OpenSourceLibrary implements Parcelable {

    /**
     * Rebuilds instances from parcels written by writeToParcel: project, url, licenseUrl, authors,
     * license, then year.
     */
    public static final Creator<OpenSourceLibrary> CREATOR = new OpenSourceLibraryCreator();

    public final String project;
    public final String url;
    public final String licenseUrl;
    public final String authors;
    public final String license;
    public final int year;
    /**
     * Taken from the optional "avatar" key; optString gives an empty string when the key is
     * absent.
     */
    public String avatar;

    /**
     * Copies the whole resource into memory in 4096-byte chunks, then decodes it with
     * ByteArrayOutputStream.toString(), which uses the platform default charset, and parses it as
     * a JSON array. Any IOException or JSONException, including a missing required key in one
     * entry, is rethrown as a RuntimeException. The final order is whatever
     * OpenSourceLibraryComparator defines.
     */
    public static List<OpenSourceLibrary> loadLibraries(Context context, int id) {
        List<OpenSourceLibrary> libraries = new ArrayList<>();
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            InputStream inputStream = context.getResources().openRawResource(id);
            int i;
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream; otherwise i is the number of bytes just placed in
            // buffer.
            while ((i = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, i);
            }
            inputStream.close();
            outputStream.close();
            JSONArray array = new JSONArray(outputStream.toString());
            int size = array.length();
            for (int n = 0; n < size; n++) {
                libraries.add(new OpenSourceLibrary(array.getJSONObject(n)));
            }
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
        Collections.sort(libraries, new OpenSourceLibraryComparator());
        return libraries;
    }

    /**
     * getString and getInt throw JSONException when a key is missing, so license_url, project,
     * license, authors, url and year are required.
     */
    private OpenSourceLibrary(JSONObject object) throws JSONException {
        this.licenseUrl = object.getString("license_url");
        this.project = object.getString("project");
        this.license = object.getString("license");
        this.authors = object.getString("authors");
        this.url = object.getString("url");
        this.year = object.getInt("year");
        this.avatar = object.optString("avatar");
    }

    /**
     * Reads the fields in the order writeToParcel writes them; a change to either method must be
     * mirrored in the other.
     */
    private OpenSourceLibrary(Parcel in) {
        project = in.readString();
        url = in.readString();
        licenseUrl = in.readString();
        authors = in.readString();
        license = in.readString();
        year = in.readInt();
    }

    /**
     * If year is 2012 and the current year is 2016, the result is "2012 - 2016". If year equals or
     * exceeds the current year, only the current year is shown, for example "2016".
     */
    public String getCopyrightYears() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        return year < currentYear ? Integer.toString(year) + " - " + Integer.toString(currentYear) : Integer.toString(currentYear);
    }

    public String getCopyright(Context context) {
        return context.getString(R.string.copyright) + " \u00a9 " + getCopyrightYears() + " " + authors + "\n" + license;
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
}
