/*
 * Maps a file or an extension string to a category by scanning the enum constants in declaration
 * order. fromFile returns FOLDER for a directory; for anything else it passes the file's extension
 * to fromExtension, which returns the first constant whose matchesExtension accepts it. UNKNOWN is
 * declared last and accepts any input, so the scan always ends with a result. Many extensions
 * appear in more than one list, so declaration order decides which constant wins. The same order
 * also gives the ordinals used for parceling.
 */
package com.jrummyapps.android.files;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jrummyapps.android.util.FileUtils;

import java.io.File;

public enum FileType implements Parcelable {

  /**
   * Earlier constants win ties, so "pdf" resolves to PDF and never to DOCUMENT, and "svg" resolves
   * to SVG rather than VECTOR.
   */
  PDF("pdf"),
  SVG("svg"),
  APK("apk"),
  JAR("jar"),
  SEVENZIP("7z", "7zip"),
  ZIP("z01", "z02", "z03", "z04", "z05", "zip"),
  RAR("r01", "r02", "r03", "r04", "r05", "rar"),
  /**
   * TAR comes before ARCHIVE, so "gz" and "tgz" resolve to TAR. In the same way, "apk", "jar",
   * "7z", "zip" and "rar" resolve to their own earlier constants instead of ARCHIVE.
   */
  TAR("bz2", "lz", "lzma", "tar", "gz", "taz", "tbz", "tgz", "tlz", "txz"),
  FONT("eot", "fnt", "font", "otf", "ttc", "ttf", "woff"),
  EBOOK("azw", "azw3", "cbr", "cbz", "epub", "fb2", "iba", "ibooks", "lit", "mobi"),
  AUDIO("3ga", "aac", "aiff", "amr", "cda", "dvf", "flac", "gpx", "logic", "m4a", "m4b", "m4p", "midi", "mp3", "ogg", "pcm", "snd", "sng", "uax", "vlc", "wav", "wma", "wpl"),
  VIDEO("264", "3g2", "3gp", "asf", "asx", "avi", "bik", "dash", "dvr", "flv", "h264", "m2t", "m2ts", "m4v", "mkv", "mod", "mov", "movie", "mp4", "mpeg", "mpeg-4", "mpg", "mswmm", "mts", "ogv", "prproj", "rec", "rmvb", "sfm", "tod", "tp", "ts", "vob", "webm", "wmv"),
  /**
   * "dng" and "raw" are also listed in CAMERA, and "pic" in VECTOR, but lookup returns BITMAP for
   * all three because BITMAP is declared first.
   */
  BITMAP("bmp", "dib", "dng", "dt2", "emf", "gif", "ico", "icon", "jpeg", "jpg", "map", "pcx", "pic", "png", "psd", "raw", "tga", "thm", "tif", "tiff", "wbmp", "wdp", "webp", "yuv"),
  CAMERA("arw", "cr2", "crw", "dcr", "dng", "fpx", "mrw", "nef", "orf", "pcd", "ptx", "raf", "raw", "rw2"),
  VECTOR("ai", "cdr", "csh", "drw", "emz", "odg", "pic", "sda", "svg", "swf", "wmf"),
  MSWORD("doc", "docm", "docx", "docxml", "dot", "dotm", "dotx", "mcw", "wps"),
  /**
   * "xls" also appears in SPREADSHEET and TEXT, yet lookup returns MSEXCEL. Likewise "csv"
   * resolves to SPREADSHEET, because SPREADSHEET precedes TEXT.
   */
  MSEXCEL("xl", "xls", "xlsb", "xlsm", "xlsx", "xlt", "xlthtml", "xltm", "xltx", "xlw"),
  MSPOWERPOINT("pot", "pps", "ppt", "pptx", "pptm", "potx", "potm", "pps", "ppsx", "ppsm"),
  ARCHIVE("001", "002", "003", "004", "005", "006", "007", "008", "009", "010", "7z", "7zip", "a00", "a01", "a02", "a03", "a04", "a05", "ace", "air", "apk", "arc", "arj", "asec", "bar", "c00", "c01", "c02", "c03", "cab", "cbr", "cbz", "cso", "deb", "dlc", "gz", "gzip", "hqx", "inv", "ipa", "isz", "jar", "msu", "MSU", "nbh", "pak", "r00", "r01", "r02", "r03", "r04", "r05", "r06", "r07", "r08", "r09", "r10", "rar", "rpm", "sis", "sit", "sitd", "sitx", "tar", "tgz", "tgz", "webarchive", "xap", "z01", "z02", "z03", "z04", "z05", "zip"),
  WEB("cfm", "htaccess", "htm", "html", "phtml", "rss", "xhtm", "xhtml", "xml"),
  EXECUTABLE("bin", "exe", "prg"),
  DATABASE("accdb", "cdb", "db", "dbf", "dsn", "frm", "mdb", "sdb", "sql", "sqlite", "sqlitedb"),
  DISK("cif", "cso", "disc", "dmg", "dsk", "img", "iso", "omg", "sdi", "toast", "vcd", "vdi"),
  SYS("bashrc", "cfg", "cnf", "conf", "config", "dat", "inf", "ini", "ins", "prf", "prop", "properties", "sys", "system"),
  SHELL("bsh", "rc", "sh"),
  SOURCE("actionscript", "as", "bas", "bash", "bat", "bsh", "c", "c#", "c++", "cbl", "cc", "ccp", "ccs", "cfm", "cgi", "chh", "cls", "cmd", "cob", "cobol", "coffee", "cp", "cpp", "cs", "css", "dif", "diff", "for", "h", "java", "js", "json", "ksh", "less", "lisp", "lsp", "lua", "make", "pas", "perl", "php", "pl", "prl", "py", "rb", "scpt", "sh", "smali", "vb", "vbs"),
  SPREADSHEET("csv", "gsheet", "nb", "numbers", "ods", "sdc", "sxc", "xls", "xlsm", "xlsx"),
  DOCUMENT("abw", "aww", "chm", "cnt", "dbx", "djvu", "doc", "docm", "docx", "dot", "dotm", "dotx", "eml", "epub", "ind", "indd", "key", "keynote", "mht", "mpp", "mpt", "odf", "ods", "odt", "ott", "oxps", "pages", "pdf", "pmd", "pot", "potx", "pps", "ppsx", "ppt", "pptm", "pptx", "prn", "prproj", "pub", "pwi", "rep", "rtf", "sdd", "sdw", "shs", "snp", "sxw", "tpl", "vsd", "wlmp", "wpd", "wps", "wri", "xps"),
  TEXT("alx", "application", "asp", "csv", "eng", "htm", "html", "ini", "jad", "log", "lrc", "lst", "nfo", "opml", "plist", "pts", "reg", "rep", "rtf", "srt", "sub", "tbl", "text", "txt", "xml", "xsd", "xls", "xslt"),
  /**
   * FOLDER and UNKNOWN are built with an empty extensions array. FOLDER therefore never matches in
   * fromExtension and is produced only by fromFile for a directory.
   */
  FOLDER,
  UNKNOWN;

  /**
   * An array of the extensions for this file type
   */
  public final String[] extensions;

  public static FileType fromFile(File file) {
    if (file.isDirectory()) {
      return FOLDER;
    }
    String extension = FileUtils.getFileExtension(file);
    return fromExtension(extension);
  }

  public static FileType fromExtension(String extension) {
    for (FileType fileType : values()) {
      if (fileType.matchesExtension(extension)) {
        return fileType;
      }
    }
    return UNKNOWN;
  }

  FileType(String... extensions) {
    this.extensions = extensions;
  }

  /**
   * The input is lowercased before it is compared, so "JPG" matches BITMAP's "jpg". A null or
   * empty extension, or one with no match, falls through to the final check, which returns true
   * only for UNKNOWN; that is how UNKNOWN catches everything.
   */
  public boolean matchesExtension(String extension) {
    if (!TextUtils.isEmpty(extension)) {
      extension = extension.toLowerCase();
      if (extensions != null && extensions.length > 0) {
        for (String ext : extensions) {
          if (extension.equals(ext)) {
            return true;
          }
        }
      }
    }
    return this == UNKNOWN;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Only the ordinal is written, so the writer and the reader must share the same constant
    // order. Reordering the constants changes both the parceled values and lookup precedence.
    dest.writeInt(this.ordinal());
  }

  public static final Creator<FileType> CREATOR = new Creator<FileType>() {
    @Override
    public FileType createFromParcel(Parcel source) {
      // An int outside 0 to values().length - 1 makes this array access throw
      // ArrayIndexOutOfBoundsException.
      return values()[source.readInt()];
    }
    @Override
    public FileType[] newArray(int size) {
      return new FileType[size];
    }
  };
}
