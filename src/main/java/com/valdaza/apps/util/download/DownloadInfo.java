package com.valdaza.apps.util.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.valdaza.apps.util.common.FormatUtils;
import com.valdaza.apps.util.common.StorageUtils;

public class DownloadInfo implements Parcelable {

	/**
	 * Read once when the class loads.
	 */
	public static String downloadDirectory = StorageUtils.getDirectory(StorageUtils.DOWNLOADS)
			.getAbsolutePath();

	/** The download url. */
	public String url;
	/** Local save path. */
	public String localPath;
	/** Name of the downloaded file. */
	public String name;
	/** The referrer of the download */
	public String referrer;
	public boolean autoRetry;
	// Status and Information
	/** Size of the file in bytes */
	public long totalSize = -1;
	/** Download is cancelled? */
	public boolean stopped = false;
	/** Download status */
	public int status = 0;
	/** Downloaded size */
	public long downloadedBytes = 0;
	/** Number of automatic retries so far */
	public int retries = 0;
	// Download progress information
	/** Download start time */
	public long startTime = -1;
	public long lastUpdateTime = -1;

	/** Instantiate DownloadInfo with a String url & local save path */
	public DownloadInfo(String url, String localPath) {
		this(null, url, localPath, null);
	}

	public DownloadInfo(String name, String url, String localPath,
			String referrer) {
		this.name = name;
		this.url = url;
		this.localPath = localPath;
		this.referrer = referrer;
	}

	/**
	 * Parses the host from a download url
	 * 
	 * @param url
	 *          The download url to parse
	 * @return The host of the specified url
	 */
	public static String parseHost(String url) {
		url = url.replaceFirst("^https?://", "");
		url = url.substring(0, url.indexOf("/"));
		if (!url.startsWith("www."))
			url = "www." + url;
		return url;
	}

	/** Returns the download's filename either from the name or from the url */
	public final String getFileName() {
		return (name == null) ? getFileNameFromUrl() : name;
	}

	/** Parses the filename from the download url */
	public final String getFileNameFromUrl() {
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/** Returns the downloaded size over the total size */
	public final String getProgressText() {
		final String downloaded = FormatUtils.formatSize(downloadedBytes);
		final String total = FormatUtils.formatSize(totalSize);
		final String[] downloadedParts = downloaded.split("\\s+");
		final String[] totalParts = total.split("\\s+");

		String progress;
		try {
			// When both sizes share a unit, the unit is shown once, as "1.5/3.0 MB".
			if (downloadedParts[1].equals(totalParts[1])) {
				progress = downloadedParts[0] + "/" + total;
			} else {
				// Different units show 0 as the downloaded amount.
				progress = "0/" + total;
			}
		} catch (Exception e) {
			progress = downloadedParts[0] + "/" + total;
		}

		return progress;
	}

	/** Returns the approximate time remaining for this download */
	public final String getTimeRemaining() {
		final float remSize = totalSize - downloadedBytes;
		final long elapsedTime = System.currentTimeMillis() - startTime;
		// Speed is bytes per second; startTime must be set and some bytes downloaded first, or the
		// result is infinite or NaN.
		final float dSpeed = (downloadedBytes * 1000f) / elapsedTime;
		final long toGo = (long) (remSize / dSpeed * 1000f);
		final int seconds = (int) (toGo / 1000) % 60;
		final int minutes = (int) (toGo / (1000 * 60) % 60);
		// Hours wrap at 24, so a download over a day away shows the leftover hours only.
		final int hours = (int) (toGo / (1000 * 60 * 60) % 24);

		String timeRemaining;
		if (hours > 1) {
			timeRemaining = hours + " hours";
			if (minutes >= 15) {
				timeRemaining += ", " + minutes + " mins";
			}
			timeRemaining += " left";
		} else if (hours == 1) {
			timeRemaining = "1 hour";
			if (minutes >= 15) {
				timeRemaining += ", " + minutes + " mins";
			}
			timeRemaining += " left";
		} else if (minutes > 1) {
			timeRemaining = minutes + " mins left";
		} else if (minutes == 1) {
			timeRemaining = "1 min";
			if (seconds >= 30) {
				timeRemaining += ", " + seconds + " secs";
			}
			timeRemaining += " left";
		} else if (seconds > 1) {
			timeRemaining = seconds + " secs left";
		} else {
			timeRemaining = "1 sec left";
		}

		return timeRemaining;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns the host from the download url
	 * 
	 * @see #parseHost(String url)
	 */
	public final String getHost() {
		return parseHost(url);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof DownloadInfo) {
			DownloadInfo download = (DownloadInfo) o;
			// Two downloads match on url, local path, referrer and total size; the url and local
			// path must not be null.
			if ((url == download.url || url.equals(download.url))
					&& (localPath == download.localPath || localPath
							.equals(download.localPath))
					&& (referrer == download.referrer || (referrer != null && referrer
							.equals(download.referrer)))
					&& totalSize == download.totalSize) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 17;
		// totalSize is left out of the hash, which still agrees with equals.
		result = prime * result + url.hashCode();
		result = prime * result + localPath.hashCode();
		result = prime * result + (referrer == null ? 0 : referrer.hashCode());
		return result;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		// The read order in DownloadInfoCreator must match this write order; lastUpdateTime is
		// never written.
		p.writeString(name);
		p.writeString(url);
		p.writeString(localPath);
		p.writeString(referrer);
		p.writeLong(totalSize);
		p.writeInt(stopped ? 1 : 0);
		p.writeInt(status);
		p.writeLong(downloadedBytes);
		p.writeInt(autoRetry ? 1 : 0);
		p.writeInt(retries);
		p.writeLong(startTime);
	}

	public static final Parcelable.Creator<DownloadInfo> CREATOR = new DownloadInfoCreator();
}
