package com.jrummyapps.android.roottools.commands;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;

/**
 * Same line format as ToyBox, but dates are read only as "Mon d HH:mm" or "Mon d yyyy"; the ISO
 * form accepted by the base class is rejected here.
 */
public class BusyBoxParser extends ToyBoxParser {

  public BusyBoxParser(boolean fullPathNames) {
    super(fullPathNames);
  }

  @Override
  protected long parseDate(String value) throws ParseException {
    long date;
    Matcher m = shortDatePattern.matcher(value);
    if (m.matches()) {
      String month = m.group(1);
      String day = m.group(2);
      String time = m.group(3);
      Date parsed = shortDateFormat.parse(month + " " + day + " " + time);
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(parsed);
      // The short form carries no year and is printed only for the last six months, so the year
      // cached at class load is assumed unless that puts the date past now: then it is last year.
      calendar.set(Calendar.YEAR, currentYear);
      if (calendar.getTimeInMillis() > System.currentTimeMillis()) calendar.add(Calendar.YEAR, -1);
      date = calendar.getTime().getTime();
    } else {
      m = yearDatePattern.matcher(value);
      if (m.matches()) {
        String month = m.group(1);
        String day = m.group(2);
        String year = m.group(3);
        date = yearDateFormat.parse(month + " " + day + " " + year).getTime();
      } else {
        throw new ParseException("Unknown date string: " + value, 0);
      }
    }
    return date;
  }
}
