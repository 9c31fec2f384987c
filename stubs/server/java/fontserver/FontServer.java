/*
 * Reads the .ttf files in the fonts folder and then in its exclusive subfolder at construction,
 * grouping them by first family name in a map sorted by name; a family first seen as free stays
 * free even if exclusive files share its name. A loopback HTTP server on any free port then sends
 * every path through handle. List requests build JSON from that map, filtered by exclusivity.
 * Variant requests find the family by folder (the name lowercased, with everything but letters and
 * digits dropped) and the variant by key: weight plus "italic", or "regular" or "italic" at weight
 * 400, so a 700 italic gives "700italic". Ranks count from 1 by falling variant count, with ties
 * kept in name order because the sort is stable. Anything unmatched gets a plain-text 404.
 */
package fontserver;

import com.google.gson.Gson;
import com.jaredrummler.truetype.TrueTypeFile;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the font server (the app's FontUrls): an HTTP server on 127.0.0.1 that answers
 * from the font files it holds, the free ones in its folder and the exclusive ones in
 * "exclusive/". Under {@link #getBaseUrl()} + any website name it serves the lists fonts.json
 * (free), fonts-exclusive.json and fonts-paid.json (both), and per font variant
 * {@code <folder>/<variant>/info.json}, {@code <file>.ttf} and {@code preview.png}.
 * A list names each font family once, with its variants (by weight and italic, as
 * SystemFontUtils names them), tags (its kind from its name, and its styles) and a rank (more
 * variants rank first).
 */
public class FontServer {

  /** The fonts kept beside this server (the working directory is the project's). */
  public static final File FONTS = new File("stubs/server/fonts");

  private final HttpServer server;
  private final Map<String, Family> families = new TreeMap<>();

  /** One font family: its folder on the server and its variants' files. */
  private static class Family {
    final String name;
    final String folder;
    final boolean exclusive;
    final Map<String, File> variants = new TreeMap<>();

    Family(String name, boolean exclusive) {
      this.name = name;
      this.folder = name.toLowerCase(Locale.ENGLISH).replaceAll("[^a-z0-9]", "");
      this.exclusive = exclusive;
    }
  }

  /** Starts a server for the fonts in {@link #FONTS}. */
  public static FontServer start() throws IOException {
    return new FontServer(FONTS);
  }

  private FontServer(File fonts) throws IOException {
    System.setProperty("java.awt.headless", "true");
    addFonts(fonts, false);
    addFonts(new File(fonts, "exclusive"), true);
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.setExecutor(Executors.newCachedThreadPool());
    server.createContext("/", this::handle);
    server.start();
  }

  /** The base URL to give the app: {@code FontUrls.setBaseUrl(server.getBaseUrl())}. */
  public String getBaseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  private void addFonts(File dir, boolean exclusive) throws IOException {
    File[] files = dir.listFiles((d, name) -> name.endsWith(".ttf"));
    if (files == null) return;
    for (File file : files) {
      TrueTypeFile font = TrueTypeFile.parse(file);
      String name = font.getFamilies().get(0);
      Family family = families.computeIfAbsent(name, n -> new Family(n, exclusive));
      family.variants.put(variantOf(font), file);
    }
  }

  private static boolean isItalic(TrueTypeFile font) {
    return font.getFontName().matches("(?i).*(italic|oblique).*");
  }

  private static String variantOf(TrueTypeFile font) {
    String italic = isItalic(font) ? "italic" : "";
    int weight = font.getWeightClass();
    return weight == 400 ? (italic.isEmpty() ? "regular" : italic) : weight + italic;
  }

  private List<Map<String, Object>> list(String name) throws IOException {
    List<Family> listed = new ArrayList<>();
    for (Family family : families.values()) {
      if (name.equals("fonts-paid.json") || family.exclusive == name.equals("fonts-exclusive.json")) {
        listed.add(family);
      }
    }
    List<Family> ranked = new ArrayList<>(listed);
    ranked.sort((a, b) -> b.variants.size() - a.variants.size());
    List<Map<String, Object>> fonts = new ArrayList<>();
    for (Family family : listed) {
      Map<String, Object> font = new LinkedHashMap<>();
      font.put("name", family.name);
      font.put("foldername", family.folder);
      font.put("rank", ranked.indexOf(family) + 1);
      String kind = family.name.contains("Mono") ? "monospace"
          : family.name.contains("Serif") ? "serif" : "sans-serif";
      font.put("categories", Arrays.asList(kind));
      TreeSet<String> styles = new TreeSet<>();
      Map<String, String> variants = new LinkedHashMap<>();
      for (Map.Entry<String, File> variant : family.variants.entrySet()) {
        TrueTypeFile file = TrueTypeFile.parse(variant.getValue());
        if (file.getWeightClass() < 400) styles.add("light");
        if (file.getWeightClass() >= 700) styles.add("bold");
        if (isItalic(file)) styles.add("italic");
        variants.put(variant.getKey(), variant.getValue().getName().replaceFirst("\\.ttf$", ""));
      }
      font.put("classifications", new ArrayList<>(styles));
      font.put("variants", variants);
      fonts.add(font);
    }
    return fonts;
  }

  private void handle(HttpExchange exchange) throws IOException {
    // <website>/<list>.json or <website>/<folder>/<variant>/<file>
    String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
    byte[] body = null;
    String type = "application/json";
    if (path.length == 2 && path[1].matches("fonts(-paid|-exclusive)?\\.json")) {
      body = new Gson().toJson(list(path[1])).getBytes(StandardCharsets.UTF_8);
    } else if (path.length == 4) {
      File file = null;
      for (Family family : families.values()) {
        if (family.folder.equals(path[1])) file = family.variants.get(path[2]);
      }
      if (file != null && path[3].equals("info.json")) {
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("variant", path[2]);
        details.put("name", TrueTypeFile.parse(file).getFontName());
        body = new Gson().toJson(details).getBytes(StandardCharsets.UTF_8);
      } else if (file != null && path[3].equals(file.getName())) {
        body = Files.readAllBytes(file.toPath());
        type = "font/ttf";
      } else if (file != null && path[3].equals("preview.png")) {
        body = preview(file);
        type = "image/png";
      }
    }
    int status = body == null ? 404 : 200;
    if (body == null) {
      body = "Not found".getBytes(StandardCharsets.UTF_8);
      type = "text/plain";
    }
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  /** The font's name drawn in the font, black on white. */
  private static byte[] preview(File file) throws IOException {
    try {
      Font font = Font.createFont(Font.TRUETYPE_FONT, file).deriveFont(32f);
      String text = TrueTypeFile.parse(file).getFontName();
      BufferedImage measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
      FontMetrics metrics = measure.createGraphics().getFontMetrics(font);
      BufferedImage image = new BufferedImage(metrics.stringWidth(text) + 16,
          metrics.getHeight() + 16, BufferedImage.TYPE_INT_RGB);
      Graphics2D graphics = image.createGraphics();
      graphics.setColor(Color.WHITE);
      graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
      graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
          RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      graphics.setColor(Color.BLACK);
      graphics.setFont(font);
      graphics.drawString(text, 8, 8 + metrics.getAscent());
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(image, "png", png);
      return png.toByteArray();
    } catch (java.awt.FontFormatException e) {
      throw new IOException(e);
    }
  }
}
