package app.database;

import android.content.SharedPreferences;

import app.quran.position.Position;
import app.quran.position.Tag;
import app.quran.position.Tagged;
import app.reader.PlaybackController;
import app.ui.entity.DatabaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class is a bridge to SharedPreferences.
 * It allows :
 * - reading data properly (reads data stored as a different type)
 * - use the asynchronous "apply" method
 */
public final class AppPreferences {
  /**
   * This field is never assigned here. It must be set before any read or write, or every accessor
   * throws NullPointerException.
   */
  public SharedPreferences prefs;

  public static AppPreferences ourInstance = null;

  static {
    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  }

  public static synchronized AppPreferences getInstance() {
    if (ourInstance == null) {
      ourInstance = new AppPreferences();
    }
    return ourInstance;
  }

  public AppPreferences() {
    new SimpleDateFormat("dd/MM/yyyy hh:mm");
  }

  /**
   * Reads the @param key and returns its value if found, otherwise returns an empty string.
   *
   * @param key to check for
   */
  public final String getString(String key) {
    // A value stored under this key with another type makes getString throw ClassCastException,
    // and there is no fallback here.
    return this.prefs.getString(key, "");
  }

  /**
   * Writes @param key @param value.
   */
  public final void putString(String key, String value) {
    // apply updates the in-memory values at once and writes to disk in the background, without
    // reporting failure.
    this.prefs.edit()
            .putString(key, value)
            .apply();
  }

  /**
   * Falls back to a value stored as a string. parseBoolean returns true only for "true" in any
   * case, so any other string yields false, not def.
   */
  public final boolean getBoolean(String key, boolean def) {
    try {
      return this.prefs.getBoolean(key, def);
    } catch (ClassCastException e) {
      String val = this.prefs.getString(key, "" + def);
      try {
        return Boolean.parseBoolean(val);
      }
      catch (Exception ee) {
        // just to be sure...
        return def;
      }
    }
  }

  /**
   * Saves a boolean.
   */
  public final void putBoolean(String key, Boolean val) {
    this.prefs.edit()
            .putBoolean(key, val)
            .apply();
  }

  /**
   * Falls back to a value stored as a string. A string that is not a number yields def.
   */
  public final float getFloat(String key, float def) {
    try {
      return this.prefs.getFloat(key, def);
    } catch (ClassCastException e) {
      String val = this.prefs.getString(key, "" + def);
      try {
        return Float.parseFloat(val);
      }
      catch (Exception ee) {
        // just to be sure...
        return def;
      }
    }
  }

  /**
   * Saves a float.
   */
  public final void putFloat(String key, Float val) {
    this.prefs.edit()
            .putFloat(key, val)
            .apply();
  }

  /**
   * Saves an int.
   */
  public final void putInt(int val, String key) {
    // Takes the value before the key, unlike the other setters.
    this.prefs.edit()
            .putInt(key, val)
            .apply();
  }

  /**
   * Takes the default before the key.
   */
  public final int getInt(int def, String key) {
    try {
      return this.prefs.getInt(key, def);
    } catch (ClassCastException e) {
      String val = this.prefs.getString(key, "" + def);
      try {
        return Integer.parseInt(val);
      }
      catch (Exception ee) {
        // just to be sure...
        return def;
      }
    }
  }

  /**
   * Saves each entry of the settings map according to the type of its value.
   * @param params to save
   */
  public final void saveAll(Map params) {
    // Entries whose value is not a String, Boolean, Float or Integer, including null, are skipped.
    // Keys must be Strings. Each entry is applied separately.
    for (Iterator<Map.Entry> it = params.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = it.next();
      String key = (String) entry.getKey();
      Object val = entry.getValue();
      if(val instanceof String) {
        this.putString(key, (String)val);
      }
      else if (val instanceof Boolean) {
        this.putBoolean(key, (Boolean)val);
      }
      else if (val instanceof Float) {
        this.putFloat(key, (Float)val);
      }
      else if (val instanceof Integer) {
        this.putInt((Integer)val, key);
      }
    }
  }

  /**
   * Gets the text size stored under "arTextSize" (15 by default), converted from sp to px.
   *
   * @return the text size.
   */
  public final float getTextSize() {
    return PlaybackController.getInstance().spToPx(this.getInt(15, "arTextSize"));
  }

  //----------------------------------------------------Learning ----------------------------------------------------------------------

  /***
   * This stuff is for learning tracking
   */

  public final float getLearnLevel(Position item) {
    // Keys join a prefix with the position's toString, so changing that format leaves stored
    // progress unreachable.
    return getFloat("itemlearnlevel" + item, 0.0f);
  }

  public final int getReadCount(Position item) {
    return getInt(0, "itemreadcount" + item);
  }

  public final float getReadLevel(Position item) {
    return getFloat("itemreadlevel" + item, 0.0f);
  }

  /**
   * The set is a HashSet, so with several coloured tags which one comes first is not fixed.
   * Returns null when none has a colour.
   */
  public static Tag findFirstMatch(Position item) {
    Set tagsFound = findMatches(item);
    for (Object aTagsFound : tagsFound) {
      Tag tag1 = (Tag) aTagsFound;
      if (tag1.color.value != null) {
        return tag1;
      }
    }
    return null;
  }

  /**
   * Names are space-separated in unspecified order, and the result is empty when nothing matches.
   */
  public static String joinNames(Position item) {
    Set tagsFound = findMatches(item);
    StringBuffer sb = new StringBuffer();
    for (Object aTagsFound : tagsFound) {
      Tag tag = (Tag) aTagsFound;
      if (sb.length() > 0) {
        sb.append(" ");
      }
      sb.append((String) tag.name.value);
    }
    return sb.toString();
  }

  /**
   * Tagged rows whose tag name has no matching Tag are dropped.
   */
  public static HashSet findMatches(Position item) {
    HashMap symbols = mapByName();
    ArrayList llops = DatabaseManager.getInstance().findAll(new Tagged(item));
    if (llops.size() == 0) {
      return new HashSet();
    }
    Iterator iterator = llops.iterator();
    HashSet tags = new HashSet();
    while (iterator.hasNext()) {
      Tagged tagged = (Tagged) iterator.next();
      Tag tag1 = (Tag) symbols.get(tagged.tag.value);
      if (tag1 != null) {
        tags.add(tag1);
      }
    }
    return tags;
  }

  /**
   * If two tags share a name, the later one in the list replaces the earlier.
   */
  public static HashMap mapByName() {
    HashMap mt = new HashMap();
    ArrayList llt = DatabaseManager.getInstance().findAll(new Tag());
    Iterator iterator = llt.iterator();
    while (iterator.hasNext()) {
      Tag tg = (Tag) iterator.next();
      mt.put((String) tg.name.value, tg);
    }
    return mt;
  }
}
