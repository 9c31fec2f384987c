/*
 * Lists FontBackup entries. Each row shows the backup's font name drawn in its own typeface, its
 * formatted timestamp, and a small "Aa" image rendered from the backed-up font file. The image
 * comes from a private Picasso instance whose request handler turns a "font_file:" uri into a
 * bitmap. getView builds such a uri from each backup's file, so Picasso does the rendering rather
 * than the bind code. setBackups fills the list, and getBackups exposes the same list object.
 */
package com.jrummyapps.fontfix.adapters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdaza.font.installer.R;
import com.jrummyapps.android.app.AppContextHolder;
import com.jrummyapps.android.theme.ThemeManager;
import com.jrummyapps.android.util.DateUtils;
import com.jrummyapps.android.util.DisplayUtils;
import com.jrummyapps.android.util.TypefaceCache;
import com.jrummyapps.android.viewholder.CachedViewHolder;
import com.jrummyapps.fontfix.models.FontBackup;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BackupAdapter extends BaseAdapter {

  private static final SimpleDateFormat dateFormat = DateUtils.getDateFormat();
  private final ArrayList<FontBackup> backups = new ArrayList<>();
  // Renders a small "Aa" sample of the font file referenced by a "font_file:" uri
  private final Picasso imageLoader = new Picasso.Builder(AppContextHolder.getContext())
      .addRequestHandler(new RequestHandler() {
        @Override
        public boolean canHandleRequest(Request data) {
          // Only uris built with the "font_file" scheme, as getView does, reach load below.
          return data.uri.getScheme().equals("font_file");
        }

        @Override
        public RequestHandler.Result load(Request data, int networkPolicy) {
          // For "font_file:/sdcard/a.ttf" the uri path is "/sdcard/a.ttf", which is the file
          // rendered.
          File fontFile = new File(data.uri.getPath());
          Typeface typeface = TypefaceCache.loadFileTypeface(fontFile);

          Paint paint = new Paint();
          paint.setTextSize(DisplayUtils.spToPx(12f));
          paint.setColor(0xffffffff);
          paint.setTextAlign(Paint.Align.LEFT);
          paint.setTypeface(typeface);

          float baseline = -paint.ascent(); // ascent() is negative
          int width = (int) (paint.measureText("Aa") + 0.5f); // round
          // With an ascent of -11.2 and a descent of 2.9, the baseline is 11.2 and the height is
          // (int)(14.1 + 0.5) = 14, so the text fills the bitmap from its top edge.
          int height = (int) (baseline + paint.descent() + 0.5f);

          // Skips the bitmap when either size is non-positive, which createBitmap refuses.
          if (width <= 0 || height <= 0) return null;

          Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(image);
          canvas.drawText("Aa", 0, baseline, paint);

          // The bitmap is reported as coming from memory because it is drawn locally rather than
          // fetched.
          return new RequestHandler.Result(image, Picasso.LoadedFrom.MEMORY);
        }
      })
      .build();

  @Override
  public int getCount() {
    return backups.size();
  }

  @Override
  public Object getItem(int position) {
    return getBackup(position);
  }

  public FontBackup getBackup(int position) {
    return backups.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CachedViewHolder holder;
    if (convertView == null) {
      ThemeManager tm = ThemeManager.getInstance(parent.getContext());

      convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font_backup, parent, false);
      holder = new CachedViewHolder(convertView);

      // Theme work happens only when a row is first inflated, so recycled rows keep the colours
      // and themed background they got then. Before Android M the layout's own colours stay.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        tm.addThemedDrawable(holder.findImageView(R.id.image).getBackground());

        // These are ARGB colours: white at alpha 0xb3 (about 70%) on a dark theme, black at alpha
        // 0x8a (about 54%) on a light one.
        int textColor = tm.isDarkTheme() ? 0xb3ffffff : 0x8a000000;
        holder.findTextView(R.id.font_name).setTextColor(textColor);
        holder.findTextView(R.id.font_info).setTextColor(textColor);
      }

    } else {
      holder = (CachedViewHolder) convertView.getTag();
    }

    FontBackup backup = getBackup(position);

    ImageView image = holder.findView(R.id.image);
    TextView fontName = holder.findView(R.id.font_name);

    // The name is drawn in the backed-up font itself, loaded from the same file the preview image
    // uses.
    Typeface typeface = TypefaceCache.loadFileTypeface(backup.getTtf());
    fontName.setText(backup.fontname);
    fontName.setTypeface(typeface);

    // Every row is formatted with the one shared static date format.
    holder.setText(R.id.font_info, dateFormat.format(backup.timestamp));

    // Prefixing the absolute path, so "/data/x.ttf" becomes "font_file:/data/x.ttf", routes the
    // request to the handler above instead of Picasso's built-in loaders.
    imageLoader.load(Uri.parse("font_file:" + backup.getTtf().getAbsolutePath()))
        .into(image);

    return convertView;
  }

  /**
   * Returns the adapter's live list, not a copy, so a caller that changes it changes what the list
   * shows.
   */
  public ArrayList<FontBackup> getBackups() {
    return backups;
  }

  /**
   * Copies the given entries in place of the old ones.
   */
  public void setBackups(List<FontBackup> backups) {
    this.backups.clear();
    this.backups.addAll(backups);
  }
}
