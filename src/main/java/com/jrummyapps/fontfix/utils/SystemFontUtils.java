/*
 * Static helpers for system font files. Variants use one format: regular or italic for weight 400,
 * otherwise the weight digits with an optional italic suffix. fromFile produces this format and
 * parseWeight reads it back. The class also names weights, creates directories with fallbacks,
 * applies a typeface span to text, and counts installs.
 */
package com.jrummyapps.fontfix.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;

import com.jaredrummler.truetype.TrueTypeFont;
import com.jrummyapps.android.logging.EventLogger;
import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.files.FileOperations;
import com.jrummyapps.android.prefs.PrefsManager;
import com.jrummyapps.android.roottools.commands.FileCommands;
import com.jrummyapps.android.storage.ExternalStorage;
import com.jrummyapps.fontfix.models.SystemFontFile;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SystemFontUtils {

    /**
     * Every entry has a different variant string, so a lookup by variant finds at most one file
     * and HashSet's iteration order does not change the result.
     */
    public static final Set<SystemFontFile> SYSTEM_FONTS = new HashSet<>();

    static {
        SYSTEM_FONTS.add(new SystemFontFile("Roboto-Black.ttf", "Roboto Black", "900"));
        SYSTEM_FONTS.add(new SystemFontFile("Roboto-BlackItalic.ttf", "Roboto Black Italic", "900italic"));
        SYSTEM_FONTS.add(new SystemFontFile("Roboto-Bold.ttf", "Roboto Bold", "700"));
        SYSTEM_FONTS.add(new SystemFontFile("Roboto-BoldItalic.ttf", "Roboto Bold Italic", "700italic"));
        SYSTEM_FONTS.add(new SystemFontFile("Roboto-Italic.ttf", "Roboto Italic", "italic"));
        SYSTEM_FONTS.add(new SystemFontFile("Roboto-Light.ttf", "Roboto Light", "300"));
        SYSTEM_FONTS.add(new SystemFontFile("Roboto-LightItalic.ttf", "Roboto Light Italic", "300italic"));
        SYSTEM_FONTS.add(new SystemFontFile("Roboto-Medium.ttf", "Roboto Medium", "500"));
        SYSTEM_FONTS.add(new SystemFontFile("Roboto-MediumItalic.ttf", "Roboto Medium Italic", "500italic"));
        SYSTEM_FONTS.add(new SystemFontFile("Roboto-Regular.ttf", "Roboto Regular", "regular"));
        SYSTEM_FONTS.add(new SystemFontFile("Roboto-Thin.ttf", "Roboto Thin", "250"));
        SYSTEM_FONTS.add(new SystemFontFile("Roboto-ThinItalic.ttf", "Roboto Thin Italic", "250italic"));
    }

    /**
     * If Typeface cannot load the file, italic falls back to whether the lowercased filename
     * contains italic. A TrueTypeFont read failure is thrown as IOException. Example:
     * Roboto-BoldItalic.ttf with weight 700 and italic style gives 700italic.
     */
    public static SystemFontFile fromFile(File file) throws IOException {

        Typeface typeface = null;
        try {
            typeface = Typeface.createFromFile(file);
        } catch (Throwable t) {
            // ignore
        }

        TrueTypeFont font = TrueTypeFont.read(file);

        String filename = file.getName();
        String fontName = font.getFontName();
        int weight = font.getWeight();
        boolean italic = typeface == null
                ? filename.toLowerCase(Locale.ENGLISH).contains("italic")
                : typeface.isItalic();
        String variant = weight == 400 ? (italic ? "italic" : "regular") : String.valueOf(weight) + (italic ? "italic" : "");

        return new SystemFontFile(filename, fontName, variant);
    }

    public static SystemFontFile defaultFont() {
        return new SystemFontFile("Roboto-Regular.ttf", "Roboto Regular", "regular");
    }

    /**
     * Cuts from the first italic to the end and parses the rest. For example, 700italic gives 700,
     * while regular and italic give 400. Text that does not parse as an integer, such as bold,
     * gives -1.
     */
    public static int parseWeight(final String variant) {
        int weight;
        if (TextUtils.equals("regular", variant) || TextUtils.equals("italic", variant)) {
            weight = 400;
        } else if (variant.endsWith("italic")) {
            try {
                @SuppressWarnings("StringBufferReplaceableByString")
                StringBuilder sb = new StringBuilder(variant);
                sb.delete(sb.indexOf("italic"), variant.length());
                weight = Integer.parseInt(sb.toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                weight = -1;
            }
        } else {
            try {
                weight = Integer.parseInt(variant);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                weight = -1;
            }
        }
        return weight;
    }

    /**
     * Only 400 counts as Normal; 401 to 599 are Medium. Values outside 0 to 950 fall through to
     * their digits, so parseWeight's -1 is shown as "-1".
     */
    public static String weightName(int weight) {
        if (weight >= 0 && weight <= 199) {
            return "Thin (Hairline)";
        } else if (weight >= 200 && weight <= 299) {
            return "Extra Light (Ultra Light)";
        } else if (weight >= 300 && weight <= 399) {
            return "Light";
        } else if (weight == 400) {
            return "Normal";
        } else if (weight >= 401 && weight <= 599) {
            return "Medium";
        } else if (weight >= 600 && weight <= 699) {
            return "Semi Bold (Demi Bold)";
        } else if (weight >= 700 && weight <= 799) {
            return "Bold";
        } else if (weight >= 800 && weight <= 899) {
            return "Extra Bold (Ultra Bold)";
        } else if (weight >= 900 && weight <= 950) {
            return "Black (Heavy)";
        }
        return Integer.toString(weight);
    }

    /**
     * && binds tighter than ||, so the removable-storage route is tried only on Lollipop or later
     * and only after mkdirs returns false. mkdirs also returns false for a directory that already
     * exists. The root mkdir is the last fallback.
     */
    public static boolean ensureDirectory(File directory) {
        if (directory.mkdirs() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && ExternalStorage.isMountedRemovable(directory)
                && FileOperations.makeDirectories(directory)) {
            return true;
        }
        return FileCommands.mkdir(directory);
    }

    /**
     * The span covers the whole text. SPAN_EXCLUSIVE_EXCLUSIVE means text inserted at either end
     * does not get the typeface.
     */
    public static SpannableString createTypefaceSpan(Typeface typeface, CharSequence charSequence) {
        SpannableString spannableString = new SpannableString(charSequence);
        TypefaceSpan typefaceSpan = new TypefaceSpan(typeface);
        spannableString.setSpan(typefaceSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Sets the typeface for both measuring and drawing, so layout widths match the glyphs that are
     * drawn. Subpixel positioning is added in both.
     */
    public static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface typeface;

        public TypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setTypeface(typeface);
            ds.setFlags(ds.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    /**
     * The counter lives in its own preferences file and is logged before it is saved. The first
     * call logs and stores 1.
     */
    public static void recordInstall(String fontName) {
        PrefsManager prefs = new PrefsManager.Builder<>(AppContextHolder.getContext())
                .setName("font_installs_count").setMode(Context.MODE_PRIVATE).build();
        int count = prefs.getInt("font_installs_count", 0) + 1;
        EventLogger.newEvent("Install Font")
                .put("font_name", fontName)
                .log();
        EventLogger.newEvent("Install Count")
                .put("font_count", count)
                .log();
        prefs.putInt("font_installs_count", count);
    }
}
