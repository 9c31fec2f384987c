/*
 * Maps file extensions to MIME type strings through one table filled in the constructor of an
 * eagerly created singleton. Each lookup path ends in getMimeTypeOrDefault, which answers
 * text/plain for a null or empty extension, the table value on an exact match, and a caller-chosen
 * fallback otherwise. The file-based methods take the extension from FileUtils, and
 * getMimeTypeOfFile also asks the file system whether the path is a directory, so folders get a
 * fixed folder type instead of a table lookup.
 */
package com.jrummyapps.android.util;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

public class MimeTypes {

  /**
   * Created when the class loads, so the whole table is built once, before getInstance can hand it
   * out.
   */
  private static final MimeTypes instance = new MimeTypes();

  public static MimeTypes getInstance() {
    return instance;
  }

  /**
   * Keys are extensions without a leading dot, such as png. Lookups are exact and case-sensitive,
   * so JPG misses unless the caller lowercases it. Shown code writes to this map only from the
   * constructor.
   */
  private final HashMap<String, String> extensionToMime = new HashMap<>();

  private MimeTypes() {
    // The empty key gives text/plain, the same answer getMimeTypeOrDefault already returns early
    // for an empty extension.
    addMapping("", "text/plain");
    // Keys are plain strings, so an all-digit extension such as 323 is stored and matched as text.
    addMapping("323", "text/h323");
    addMapping("3g2", "video/3gpp");
    addMapping("3gp", "video/3gpp");
    addMapping("3gpp", "video/3gpp");
    addMapping("3gpp2", "video/3gpp2");
    addMapping("7z", "application/x-7z-compressed");
    addMapping("aac", "audio/aac");
    addMapping("abw", "application/x-abiword");
    addMapping("acgi", "text/html");
    addMapping("aif", "audio/aiff");
    addMapping("aifc", "audio/aiff");
    addMapping("aiff", "audio/aiff");
    addMapping("amr", "audio/amr");
    addMapping("apk", "application/vnd.android.package-archive");
    addMapping("art", "image/x-jg");
    addMapping("arw", "image/*");
    addMapping("asc", "text/plain");
    addMapping("asf", "video/x-ms-asf");
    addMapping("asm", "text/x-asm");
    addMapping("asx", "video/x-ms-asf");
    addMapping("avi", "video/x-msvideo");
    addMapping("avs", "video/avs-video");
    addMapping("awb", "audio/amr-wb");
    addMapping("azw", "application/vnd.amazonebook");
    addMapping("bcpio", "application/x-bcpio");
    addMapping("bib", "text/x-bibtex");
    // This is the generic binary type, shared with db, exe, kdb, kdbx and wtv, so callers get no
    // format-specific type for any of them.
    addMapping("bin", "application/octet-stream");
    addMapping("bmp", "image/bmp");
    addMapping("boo", "application/book");
    addMapping("book", "application/book");
    addMapping("boz", "application/x-bzip2");
    addMapping("bsh", "application/x-bsh");
    addMapping("bz", "application/x-bzip");
    addMapping("bz2", "application/x-bzip2");
    // C-family sources c, c++, cc, cpp and cxx and the headers h and hh give text/plain, while the
    // headers h++, hpp and hxx give text/x-c++hdr, so a type check for headers finds only the last
    // three.
    addMapping("c", "text/plain");
    addMapping("c++", "text/plain");
    // cbr shares application/rar with the rar entry, so the two extensions cannot be told apart by
    // their type.
    addMapping("cbr", "application/rar");
    addMapping("cc", "text/plain");
    addMapping("cdf", "application/x-cdf");
    addMapping("cdr", "image/x-coreldraw");
    addMapping("cdt", "image/x-coreldrawtemplate");
    addMapping("cdy", "application/vnd.cinderella");
    addMapping("cer", "application/x-x509-ca-cert");
    addMapping("chrt", "application/x-kchart");
    addMapping("class", "application/java");
    addMapping("cls", "text/x-tex");
    addMapping("cod", "application/vnd.rim.cod");
    addMapping("conf", "text/plain");
    addMapping("cpio", "application/x-cpio");
    addMapping("cpp", "text/plain");
    addMapping("cpt", "image/x-corelphotopaint");
    addMapping("cr2", "image/x-canon-cr2");
    addMapping("crl", "application/x-pkcs7-crl");
    addMapping("crt", "application/x-x509-user-cert");
    addMapping("csh", "text/x-scriptcsh");
    addMapping("css", "text/css");
    addMapping("csv", "text/csv");
    addMapping("cur", "image/ico");
    addMapping("cxx", "text/plain");
    addMapping("d", "text/x-dsrc");
    addMapping("db", "application/octet-stream");
    addMapping("dcr", "application/x-director");
    addMapping("deb", "application/x-debian-package");
    addMapping("def", "text/plain");
    addMapping("dif", "video/dv");
    addMapping("diff", "text/plain");
    addMapping("dir", "application/x-director");
    addMapping("djv", "image/vnd.djvu");
    addMapping("djvu", "image/vnd.djvu");
    addMapping("dl", "video/dl");
    addMapping("dmg", "application/x-apple-diskimage");
    addMapping("dms", "application/x-dms");
    addMapping("dng", "image/*");
    addMapping("doc", "application/msword");
    addMapping("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
    addMapping("dot", "application/msword");
    addMapping("dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template");
    addMapping("dv", "video/dv");
    addMapping("dvi", "application/x-dvi");
    addMapping("dxr", "application/x-director");
    addMapping("epub", "application/epub+zip");
    addMapping("etx", "text/x-setext");
    addMapping("exe", "application/octet-stream");
    addMapping("ez", "application/andrew-inset");
    addMapping("f", "text/plain");
    addMapping("f77", "text/x-fortran");
    addMapping("f90", "text/plain");
    addMapping("fb", "application/x-maker");
    addMapping("fbdoc", "application/x-maker");
    addMapping("fig", "application/x-xfig");
    addMapping("flac", "audio/flac");
    addMapping("fli", "video/fli");
    addMapping("flv", "video/x-flv");
    addMapping("for", "text/plain");
    addMapping("frame", "application/x-maker");
    addMapping("frm", "application/x-maker");
    addMapping("g", "text/plain");
    addMapping("gcd", "text/x-pcs-gcd");
    addMapping("gcf", "application/x-graphing-calculator");
    addMapping("gif", "image/gif");
    addMapping("gnumeric", "application/x-gnumeric");
    addMapping("gsf", "application/x-font");
    addMapping("gsm", "audio/x-gsm");
    addMapping("gss", "application/x-gss");
    addMapping("gtar", "application/x-gtar");
    // gz, gzip and tgz all give application/x-gzip, while taz and gtar give application/x-gtar.
    // The bzip family splits the same way: bz gives x-bzip, and bz2 and boz give x-bzip2.
    addMapping("gz", "application/x-gzip");
    addMapping("gzip", "application/x-gzip");
    addMapping("h", "text/plain");
    addMapping("h++", "text/x-c++hdr");
    addMapping("hdf", "application/x-hdf");
    addMapping("hh", "text/plain");
    addMapping("hpp", "text/x-c++hdr");
    addMapping("hqx", "application/mac-binhex40");
    addMapping("hs", "text/x-haskell");
    addMapping("hta", "application/hta");
    addMapping("htc", "text/x-component");
    // acgi, htm, html, htmls, htx and shtml all resolve to text/html, so any of these extensions
    // is treated as a web page.
    addMapping("htm", "text/html");
    addMapping("html", "text/html");
    addMapping("htmls", "text/html");
    addMapping("htx", "text/html");
    addMapping("hwp", "application/x-hwp");
    addMapping("hxx", "text/x-c++hdr");
    addMapping("ica", "application/x-ica");
    // The top-level part of this type starts with x- rather than being text, image, audio, video,
    // application, model or multipart. Callers that branch on the part before the slash need a
    // fallback for it, and for sisx below.
    addMapping("ice", "x-conference/x-cooltalk");
    addMapping("ico", "image/x-icon");
    addMapping("ics", "text/calendar");
    addMapping("icz", "text/calendar");
    addMapping("idc", "text/plain");
    addMapping("ief", "image/ief");
    addMapping("iges", "model/iges");
    addMapping("igs", "model/iges");
    addMapping("iii", "application/x-iphone");
    addMapping("imy", "audio/imelody");
    addMapping("ini", "text/plain");
    addMapping("ins", "application/x-internet-signup");
    addMapping("iso", "application/x-iso9660-image");
    addMapping("isp", "application/x-internet-signup");
    addMapping("jav", "text/x-java-source");
    addMapping("java", "text/x-java-source");
    addMapping("jcm", "application/x-java-commerce");
    addMapping("jfif", "image/pjpeg");
    // A key may contain a hyphen, as here, and a lookup matches it only with the full string. jfif
    // alone gives image/pjpeg, not image/jpeg.
    addMapping("jfif-tbnl", "image/jpeg");
    addMapping("jmz", "application/x-jmol");
    addMapping("jng", "image/x-jng");
    addMapping("jpe", "image/jpeg");
    addMapping("jpeg", "image/jpeg");
    addMapping("jpg", "image/jpeg");
    addMapping("js", "text/javascript");
    // kar, mid, midi and xmf all resolve to audio/midi.
    addMapping("kar", "audio/midi");
    addMapping("kdb", "application/octet-stream");
    addMapping("kdbx", "application/octet-stream");
    addMapping("key", "application/pgp-keys");
    addMapping("kil", "application/x-killustrator");
    addMapping("kml", "application/vnd.google-earth.kml+xml");
    addMapping("kmz", "application/vnd.google-earth.kmz");
    addMapping("kpr", "application/x-kpresenter");
    addMapping("kpt", "application/x-kpresenter");
    addMapping("ksp", "application/x-kspread");
    addMapping("kwd", "application/x-kword");
    addMapping("kwt", "application/x-kword");
    addMapping("latex", "application/x-latex");
    addMapping("lha", "application/x-lha");
    addMapping("lhs", "text/x-literate-haskell");
    addMapping("list", "text/plain");
    addMapping("log", "text/plain");
    addMapping("lsf", "video/x-la-asf");
    addMapping("lst", "text/plain");
    addMapping("lsx", "video/x-la-asf");
    addMapping("ltx", "application/x-latex");
    addMapping("lzh", "application/x-lzh");
    addMapping("lzx", "application/x-lzx");
    addMapping("m", "text/plain");
    addMapping("m3u", "audio/x-mpegurl");
    // m4a shares audio/aac with the aac entry, while m4v gives video/m4v.
    addMapping("m4a", "audio/aac");
    addMapping("m4v", "video/m4v");
    addMapping("maker", "application/x-maker");
    addMapping("man", "application/x-troff-man");
    addMapping("mdb", "application/msaccess");
    addMapping("mesh", "model/mesh");
    // mht and mhtml give a multipart top-level type, the only entries here whose type is neither a
    // single medium nor text.
    addMapping("mht", "multipart/related");
    addMapping("mhtml", "multipart/related");
    addMapping("mid", "audio/midi");
    addMapping("midi", "audio/midi");
    addMapping("mif", "application/x-mif");
    addMapping("mk3d", "video/x-matroska-3d");
    addMapping("mka", "audio/x-matroska");
    addMapping("mkv", "video/x-matroska");
    addMapping("mm", "application/x-freemind");
    addMapping("mmf", "application/vnd.smaf");
    addMapping("mml", "text/mathml");
    addMapping("mng", "video/x-mng");
    addMapping("mobi", "application/x-mobipocket-ebook");
    addMapping("moc", "text/x-moc");
    addMapping("moov", "video/quicktime");
    addMapping("mov", "video/quicktime");
    addMapping("movie", "video/x-sgi-movie");
    // mp2, mp3, mpa, mpega and mpga give audio/mpeg, while mpe, mpeg, mpg and vob give video/mpeg,
    // so the mp prefix alone does not decide between audio and video.
    addMapping("mp2", "audio/mpeg");
    addMapping("mp3", "audio/mpeg");
    addMapping("mp4", "video/mp4");
    addMapping("mpa", "audio/mpeg");
    addMapping("mpe", "video/mpeg");
    addMapping("mpeg", "video/mpeg");
    addMapping("mpega", "audio/mpeg");
    addMapping("mpg", "video/mpeg");
    addMapping("mpga", "audio/mpeg");
    addMapping("msh", "model/mesh");
    addMapping("msi", "application/x-msi");
    addMapping("mts", "model/vnd.mts");
    addMapping("mxmf", "audio/mobile-xmf");
    addMapping("mxu", "video/vnd.mpegurl");
    addMapping("nb", "application/mathematica");
    addMapping("nef", "image/x-nikon-nef");
    addMapping("nrw", "image/x-nikon-nrw");
    addMapping("nwc", "application/x-nwc");
    addMapping("o", "application/x-object");
    addMapping("oda", "application/oda");
    // odb through odt each get their own opendocument subtype, and the otg, oth, otp, ots and ott
    // entries below add the matching template subtypes.
    addMapping("odb", "application/vnd.oasis.opendocument.database");
    addMapping("odf", "application/vnd.oasis.opendocument.formula");
    addMapping("odg", "application/vnd.oasis.opendocument.graphics");
    addMapping("odi", "application/vnd.oasis.opendocument.image");
    addMapping("odm", "application/vnd.oasis.opendocument.text-master");
    addMapping("odp", "application/vnd.oasis.opendocument.presentation");
    addMapping("ods", "application/vnd.oasis.opendocument.spreadsheet");
    addMapping("odt", "application/vnd.oasis.opendocument.text");
    addMapping("ogg", "audio/ogg");
    addMapping("one", "application/onenote");
    addMapping("onetoc", "application/onenote");
    addMapping("orf", "image/x-olympus-orf");
    addMapping("otg", "application/vnd.oasis.opendocument.graphics-template");
    addMapping("oth", "application/vnd.oasis.opendocument.text-web");
    addMapping("otp", "application/vnd.oasis.opendocument.presentation-template");
    addMapping("ots", "application/vnd.oasis.opendocument.spreadsheet-template");
    addMapping("ott", "application/vnd.oasis.opendocument.text-template");
    addMapping("oza", "application/x-oz-application");
    addMapping("p", "text/x-pascal");
    addMapping("p12", "application/x-pkcs12");
    addMapping("p7r", "application/x-pkcs7-certreqresp");
    addMapping("pac", "application/x-ns-proxy-autoconfig");
    addMapping("pas", "text/x-pascal");
    addMapping("pat", "image/x-coreldrawpattern");
    addMapping("pbm", "image/x-portable-bitmap");
    addMapping("pcf", "application/x-font");
    // This key holds a dot and an uppercase Z. It matches only when the caller passes exactly
    // pcf.Z; a plain pcf matches the entry above.
    addMapping("pcf.Z", "application/x-font");
    addMapping("pcx", "image/pcx");
    addMapping("pdf", "application/pdf");
    addMapping("pef", "image/x-pentax-pef");
    addMapping("pem", "application/x-pem-file");
    addMapping("pfa", "application/x-font");
    addMapping("pfb", "application/x-font");
    addMapping("pfx", "application/x-pkcs12");
    addMapping("pgm", "image/x-portable-graymap");
    addMapping("pgn", "application/x-chess-pgn");
    addMapping("pgp", "application/pgp-signature");
    addMapping("php", "text/php");
    addMapping("phps", "text/text");
    addMapping("pl", "text/plain");
    addMapping("pls", "audio/x-scpls");
    addMapping("png", "image/png");
    addMapping("pnm", "image/x-portable-anymap");
    addMapping("po", "text/plain");
    addMapping("pot", "application/vnd.ms-powerpoint");
    addMapping("potx", "application/vnd.openxmlformats-officedocument.presentationml.template");
    addMapping("ppm", "image/x-portable-pixmap");
    addMapping("pps", "application/vnd.ms-powerpoint");
    addMapping("ppsx", "application/vnd.openxmlformats-officedocument.presentationml.slideshow");
    addMapping("ppt", "application/vnd.ms-powerpoint");
    addMapping("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
    addMapping("prf", "application/pics-rules");
    addMapping("prop", "text/plain");
    addMapping("ps", "application/postscript");
    addMapping("psd", "application/photoshop");
    addMapping("py", "text/plain");
    // qt, mov and moov all resolve to video/quicktime.
    addMapping("qt", "video/quicktime");
    addMapping("qtl", "application/x-quicktimeplayer");
    addMapping("ra", "audio/x-pn-realaudio");
    addMapping("raf", "image/x-fuji-raf");
    addMapping("ram", "audio/x-pn-realaudio");
    addMapping("rar", "application/rar");
    addMapping("ras", "image/x-cmu-raster");
    addMapping("raw", "image/*");
    addMapping("rc", "text/plain");
    addMapping("rdf", "application/rdf+xml");
    addMapping("rgb", "image/x-rgb");
    addMapping("rm", "application/vnd.rn-realmedia");
    addMapping("rmvb", "video/vnd.rn-realmedia-vbr");
    addMapping("roff", "application/x-troff");
    addMapping("rss", "application/rss+xml");
    addMapping("rtf", "application/rtf");
    addMapping("rtx", "text/richtext");
    addMapping("rw2", "image/*");
    addMapping("sd2", "audio/x-sd2");
    addMapping("sda", "application/vnd.stardivision.draw");
    addMapping("sdc", "application/vnd.stardivision.calc");
    addMapping("sdd", "application/vnd.stardivision.impress");
    addMapping("sdp", "application/vnd.stardivision.impress");
    addMapping("sdw", "application/vnd.stardivision.writer");
    addMapping("sgf", "application/x-go-sgf");
    addMapping("sgl", "application/vnd.stardivision.writer-global");
    addMapping("sh", "text/x-scriptsh");
    addMapping("shar", "application/x-shar");
    addMapping("shtml", "text/html");
    addMapping("sid", "audio/prs.sid");
    addMapping("silo", "model/mesh");
    addMapping("sisx", "x-epoc/x-sisx-app");
    addMapping("sit", "application/x-stuffit");
    addMapping("skd", "application/x-koan");
    addMapping("skm", "application/x-koan");
    addMapping("skp", "application/x-koan");
    addMapping("skt", "application/x-koan");
    addMapping("smf", "application/vnd.stardivision.math");
    addMapping("snd", "audio/basic");
    addMapping("spl", "application/x-futuresplash");
    addMapping("sql", "text/plain");
    addMapping("src", "application/x-wais-source");
    addMapping("srw", "image/*");
    addMapping("stc", "application/vnd.sun.xml.calc.template");
    addMapping("std", "application/vnd.sun.xml.draw.template");
    addMapping("sti", "application/vnd.sun.xml.impress.template");
    addMapping("stl", "application/vnd.ms-pki.stl");
    addMapping("stw", "application/vnd.sun.xml.writer.template");
    addMapping("sty", "text/x-tex");
    addMapping("sv4cpio", "application/x-sv4cpio");
    addMapping("sv4crc", "application/x-sv4crc");
    addMapping("svg", "image/svg+xml");
    addMapping("svgz", "image/svg+xml");
    addMapping("swf", "application/x-shockwave-flash");
    addMapping("sxc", "application/vnd.sun.xml.calc");
    addMapping("sxd", "application/vnd.sun.xml.draw");
    addMapping("sxg", "application/vnd.sun.xml.writer.global");
    addMapping("sxi", "application/vnd.sun.xml.impress");
    addMapping("sxm", "application/vnd.sun.xml.math");
    addMapping("sxw", "application/vnd.sun.xml.writer");
    addMapping("t", "application/x-troff");
    addMapping("tar", "application/x-tar");
    addMapping("taz", "application/x-gtar");
    addMapping("tcl", "text/x-tcl");
    addMapping("tcsh", "text/x-scripttcsh");
    addMapping("tex", "application/x-tex");
    addMapping("texi", "application/x-texinfo");
    addMapping("texinfo", "application/x-texinfo");
    addMapping("text", "text/plain");
    addMapping("tgz", "application/x-gzip");
    addMapping("tif", "image/tiff");
    addMapping("tiff", "image/tiff");
    addMapping("torrent", "application/x-bittorrent");
    // This value contains uppercase letters, so callers that compare types by exact string
    // equality must use the same case.
    addMapping("ts", "video/MP2T");
    addMapping("tsp", "application/dsptype");
    addMapping("tsv", "text/tab-separated-values");
    // Many extensions share text/plain, among them txt, text, log, ini, conf, diff, sql, asc, lst
    // and po, so a text/plain result does not tell plain prose from configuration or source files.
    addMapping("txt", "text/plain");
    addMapping("udeb", "application/x-debian-package");
    addMapping("uls", "text/iuls");
    addMapping("ustar", "application/x-ustar");
    addMapping("vcd", "application/x-cdlink");
    addMapping("vcf", "text/x-vcard");
    addMapping("vcs", "text/x-vcalendar");
    addMapping("vob", "video/mpeg");
    addMapping("vor", "application/vnd.stardivision.writer");
    addMapping("vsd", "application/vnd.visio");
    addMapping("wad", "application/x-doom");
    addMapping("wav", "audio/wav");
    addMapping("wax", "audio/x-ms-wax");
    addMapping("wbmp", "image/vnd.wap.wbmp");
    addMapping("webarchive", "application/x-webarchive");
    addMapping("webarchivexml", "application/x-webarchive-xml");
    addMapping("webm", "video/webm");
    // webmp and webp both resolve to image/webp.
    addMapping("webmp", "image/webp");
    addMapping("webp", "image/webp");
    addMapping("wm", "video/x-ms-wm");
    addMapping("wma", "audio/x-ms-wma");
    addMapping("wmd", "application/x-ms-wmd");
    addMapping("wmv", "video/x-ms-wmv");
    addMapping("wmx", "video/x-ms-wmx");
    addMapping("wmz", "application/x-ms-wmz");
    addMapping("wrf", "video/x-webex");
    addMapping("wtv", "application/octet-stream");
    addMapping("wvx", "video/x-ms-wvx");
    addMapping("wz", "application/x-wingz");
    addMapping("xbm", "image/x-xbitmap");
    addMapping("xcf", "application/x-xcf");
    addMapping("xhtml", "application/xhtml+xml");
    addMapping("xl", "application/vnd.ms-excel");
    addMapping("xls", "application/vnd.ms-excel");
    // xl, xls, xlsm and xlt share one spreadsheet type, while xlsx and xltx each get their own
    // openxml subtype.
    addMapping("xlsm", "application/vnd.ms-excel");
    addMapping("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
    addMapping("xlt", "application/vnd.ms-excel");
    addMapping("xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template");
    addMapping("xmf", "audio/midi");
    addMapping("xml", "text/xml");
    addMapping("xpm", "image/x-xpixmap");
    addMapping("xwd", "image/x-xwindowdump");
    // z gives application/x-compressed, separate from zip's application/zip. Because lookups are
    // case-sensitive, an uppercase Z matches neither.
    addMapping("z", "application/x-compressed");
    addMapping("zip", "application/zip");
    addMapping("zsh", "text/x-scriptzsh");
  }

  /**
   * HashMap.put replaces any earlier value, so if an extension were added twice, the later call
   * would win.
   */
  private void addMapping(String extension, String mimeType) {
    extensionToMime.put(extension, mimeType);
  }

  public String getMimeType(String extension) {
    return getMimeTypeOrDefault(extension, "*/*");
  }

  public String getMimeTypeOrDefault(String extension, String defaultValue) {
    // A null or empty extension short-circuits to text/plain and ignores defaultValue, so the
    // default is used only for a non-empty extension missing from the table.
    if (TextUtils.isEmpty(extension)) {
      return "text/plain";
    }
    String mimeType = extensionToMime.get(extension);
    // A null from the map means there is no entry, since no mapping stores a null value.
    return mimeType != null ? mimeType : defaultValue;
  }

  public String getMimeTypeForFile(File file, String defaultValue) {
    // The extension from FileUtils is looked up exactly as returned, and directories get no folder
    // check here, unlike in getMimeTypeOfFile.
    String extension = FileUtils.getFileExtension(file);
    return getMimeTypeOrDefault(extension, defaultValue);
  }

  public String getMimeTypeOfFile(File file) {
    String extension = FileUtils.getFileExtension(file);
    // isDirectory reads the file system and returns false for a path that does not exist, so a
    // missing path is typed by its extension.
    boolean isFolder = file.isDirectory();
    return getMimeTypeOrFolder(extension, isFolder);
  }

  public String getMimeTypeOrFolder(String extension, boolean isFolder) {
    // The folder check comes first, so a directory named like an archive still reports
    // resource/folder, a value that is not stored in the table.
    if (isFolder) {
      return "resource/folder";
    }
    return getMimeType(extension);
  }
}
