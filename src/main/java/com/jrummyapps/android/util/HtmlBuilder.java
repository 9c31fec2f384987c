/*
 * Collects markup in one buffer: the chained methods append tags or escaped text in call order,
 * and build parses the whole buffer into styled text.
 */
package com.jrummyapps.android.util;

import android.text.Html;
import android.text.TextUtils;

/**
 * Builds styled text from HTML pieces; the text appended is escaped.
 */
public class HtmlBuilder {

  private final StringBuilder html = new StringBuilder();

  public HtmlBuilder openParagraph() {
    html.append("<p>");
    return this;
  }

  public HtmlBuilder closeParagraph() {
    html.append("</p>");
    return this;
  }

  public HtmlBuilder appendBold(String text) {
    html.append("<b>").append(TextUtils.htmlEncode(text)).append("</b>");
    return this;
  }

  public HtmlBuilder appendLineBreak() {
    html.append("<br>");
    return this;
  }

  public HtmlBuilder append(String text) {
    // Escaping stops characters such as < and & in the text from being read as tags.
    html.append(TextUtils.htmlEncode(text));
    return this;
  }

  public CharSequence build() {
    return Html.fromHtml(html.toString());
  }
}
