/*
 * Holds a fixed table of reciters and a per-key registry of expansion sources, and builds audio
 * and data URIs from those sources. The static table maps a reciter key to its display name, icon
 * and raw resources; findReciterIcon and getReciterNames read it without needing an instance. The
 * registry lives in the lazily created singleton: register fills itemsByName, and findPart,
 * getPartsFor and isAvailable query it, so sources must be registered before those lookups can
 * find anything. mp3Uri and dataUri take a source found that way and turn a sura and verse into a
 * resolved file location.
 */
package app.database;

import android.net.Uri;

import com.welvetra.mquran.R;

import app.expansion.ExpansionSource;
import app.expansion.MediaSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public final class ReciterCatalog {
  /**
   * Associations for reciters
   */
  public static final Object[][] reciters = new Object[][] {
    {
      "com.welvetra.mquran.media.abasit",
      "Shaykh Abdul Basit [Murattal]",
      R.drawable.ic_menu_audio_basi, R.raw.abasit
    },
    {
      "com.welvetra.mquran.media.saaj1",
      "Shaykh Abdullaah Al-Juhaynee",
      R.drawable.ic_menu_audio_juha, R.raw.saaj1
    },
    {
      "com.welvetra.mquran.media.basfar1",
      "Shaykh Abdullah Basfar",
      R.drawable.ic_menu_audio_basf, R.raw.basfar1
    },
    {
      "com.welvetra.mquran.media.sam1",
      "Shaykh Abdullah Matroud",
      R.drawable.ic_menu_audio_matr, R.raw.sam1
    },
    {
      "com.welvetra.mquran.media.saas1",
      "Shaykh Abdurrahmaan As-Sudais",
      R.drawable.ic_menu_audio_suds, R.raw.saas1
    },
    {
      "com.welvetra.mquran.media.shaatree1",
      "Shaykh Abu Bakr Ash-Shaatree",
      R.drawable.ic_menu_audio_shaa, R.raw.shaatree1
    },
    {
      "com.welvetra.mquran.media.saiaaa1",
      "Shaykh Ahmed Ibn Ali Al Ajamy",
      R.drawable.ic_menu_audio_ajam, R.raw.saiaaa1
    },
    {
      "com.welvetra.mquran.media.neana1",
      "Shaykh Ahmed Neana",
      R.drawable.ic_menu_audio_nean, R.raw.neana1
    },
    {
      "com.welvetra.mquran.media.alaqimy1",
      "Shaykh Akram Al Alaqimy",
      R.drawable.ic_menu_audio_alaq, R.raw.alaqimy1
    },
    {
      "com.welvetra.mquran.media.saarah1",
      "Shaykh Ali Abdur-Rahman al-Hudhaify",
      R.drawable.ic_menu_audio_hudh, R.raw.saarah1
    },
    {
      "com.welvetra.mquran.media.jaber1",
      "Shaykh Ali Jaber",
      R.drawable.ic_menu_audio_jabe, R.raw.jaber1
    },
    {
      "com.welvetra.mquran.media.suesy1",
      "Shaykh Ali Hajjaj AlSuesy",
      R.drawable.ic_menu_audio_sues, R.raw.suesy1
    },
    {
      "com.welvetra.mquran.media.abbad1",
      "Shaykh Fares Abbad",
      R.drawable.ic_menu_audio_abba, R.raw.abbad1
    },
    {
      "com.welvetra.mquran.media.rifai1",
      "Shaykh Hani Rifai",
      R.drawable.ic_menu_audio_rifa, R.raw.rifai1
    },
    {
      "com.welvetra.mquran.media.dosary1",
      "Shaykh Ibrahim Al-Dosary [Warsh]",
      R.drawable.ic_menu_audio_dosa, R.raw.dosary1
    },
    {
      "com.welvetra.mquran.media.tunaiji1",
      "Shaykh Khalefa Al-Tunaiji",
      R.drawable.ic_menu_audio_tuna, R.raw.tunaiji1
    },
    {
      "com.welvetra.mquran.media.qahtanee1",
      "Shaykh Khalid Abdullah Al-Qahtanee",
      R.drawable.ic_menu_audio_qaht, R.raw.qahtanee1
    },
    {
      "com.welvetra.mquran.media.muaiqly1",
      "Shaykh Maher Al Muaiqly",
      R.drawable.ic_menu_audio_muai, R.raw.muaiqly1
    },
    {
      "com.welvetra.mquran.media.husary1",
      "Shaykh Mahmoud Khalil Husary",
      R.drawable.ic_menu_audio_husa, R.raw.husary1
    },
    {
      "com.welvetra.mquran.media.husarymd",
      "Shaykh Mahmoud Khalil Husary [Mujawwad]",
      R.drawable.ic_menu_audio_husa, R.raw.husarymd
    },
    {
      "com.welvetra.mquran.media.smbra1",
      "Sheikh Mishary Bin Rashid Alafasy",
      R.drawable.ic_menu_audio_afsy, R.raw.smbra1
    },
    {
      "com.welvetra.mquran.media.tablaway1",
      "Shaykh Mohammad Al Tablaway",
      R.drawable.ic_menu_audio_tabl, R.raw.tablaway1
    },
    {
      "com.welvetra.mquran.media.akareem1",
      "Shaykh Muhammad AbdulKareem",
      R.drawable.ic_menu_audio_akar, R.raw.akareem1
    },
    {
      "com.welvetra.mquran.media.ayyoub1",
      "Shaykh Muhammad Ayyoub",
      R.drawable.ic_menu_audio_ayyo, R.raw.ayyoub1
    },
    {
      "com.welvetra.mquran.media.jibreel1",
      "Shaykh Muhammad Jibreel",
      R.drawable.ic_menu_audio_jibr, R.raw.jibreel1, R.raw.smsam1
    },
    {
      "com.welvetra.mquran.media.smsam1",
      "Shaykh Muhammad Siddiq al-Minshawi [Mujawwad]",
      R.drawable.ic_menu_audio_mins, R.raw.smsam1
    },
    {
      "com.welvetra.mquran.media.minshaw1",
      "Shaykh Muhammad Siddiq al-Minshawi [Murattal]",
      R.drawable.ic_menu_audio_mins, R.raw.minshaw1
    },
    {
      "com.welvetra.mquran.media.qasim1",
      "Shaykh Muhsin Al Qasim",
      R.drawable.ic_menu_audio_qasi, R.raw.qasim1
    },
    {
      "com.welvetra.mquran.media.qatami1",
      "Shaykh Nasser Alqatami",
      R.drawable.ic_menu_audio_qata, R.raw.qatami1
    },
    {
      "com.welvetra.mquran.media.sseg1",
      "Shaykh Saad El Ghamidi",
      R.drawable.ic_menu_audio_gham, R.raw.sseg1
    },
    {
      "com.welvetra.mquran.media.yassin1",
      "Shaykh Sahl Yassin",
      R.drawable.ic_menu_audio_yass, R.raw.yassin1
    },
    {
      "com.welvetra.mquran.media.bukhatir1",
      "Shaykh Salaah AbdulRahman Bukhatir",
      R.drawable.ic_menu_audio_bukh, R.raw.bukhatir1
    },
    {
      "com.welvetra.mquran.media.ssab1",
      "Shaykh Salah Al Budair",
      R.drawable.ic_menu_audio_budr, R.raw.ssab1
    },
    {
      "com.welvetra.mquran.media.ssbias1",
      "Shaykh Saood bin Ibraaheem Ash-Shuraym",
      R.drawable.ic_menu_audio_shur, R.raw.ssbias1
    },
    {
      "com.welvetra.mquran.media.dussary1",
      "Shaykh Yasser Ad-Dussary",
      R.drawable.ic_menu_audio_duss, R.raw.dussary1
    },
    {
      "com.welvetra.mquran.media.jazaery1",
      "Shaykh Yassin Al-Jazaery [Warsh]",
      R.drawable.ic_menu_audio_jaza, R.raw.jazaery1
    }
  };

  /**
   * Verse number that mp3Uri and dataUri send to a shared bismillah file rather than to a name
   * built from the source's format.
   */
  final static int BISMILLAH_VERSE = 0;

  /**
   * Created by getInstance on its first call and returned on every later call, so the registry it
   * holds is shared by all callers of getInstance.
   */
  public static ReciterCatalog instance;
  public static ReciterCatalog getInstance() {
    if (instance == null) {
      instance = new ReciterCatalog();
    }
    return instance;
  }

  /**
   * Scans the table in order and returns the icon of the first row whose key equals the given one
   * ignoring case, so an upper-case spelling of a listed key still matches. With no match it
   * returns the generic audio icon. Each row checked is logged, and a null key throws a
   * NullPointerException at the comparison.
   */
  public static int findReciterIcon(String key) {
    android.support.v4.media.AppHelpers.debug("MEDIAHP", "Find reciter for " + key);
    for (Object[] objects : reciters) {
      String sKey = (String) objects[0];
      String sName = (String) objects[1];
      int iRes = (Integer) objects[2];
      android.support.v4.media.AppHelpers.debug("MEDIAHP", " check in " + sKey);
      if (key.equalsIgnoreCase(sKey)) {
        android.support.v4.media.AppHelpers.debug("MEDIAHP", "= > ok - " + iRes);
        return iRes;
      }
    }
    return R.drawable.ic_menu_audio;
  }

  /**
   * Returns column 0 of every row, which holds the keys rather than the display names, in table
   * order, with one array entry per row.
   */
  public static String[] getReciterNames() {
    String[] names = new String[reciters.length];
    for (int i = 0; i < reciters.length; i++) {
      names[i] = (String) reciters[i][0];
    }
    return names;
  }

  /**
   * Parts index, by key.
   */
  public final TreeMap itemsByName = new TreeMap();

  /**
   * Keeps at most one source per key: the first registration creates the list, and a later one for
   * the same key clears it before adding. Registering A and then B under one key therefore leaves
   * only B.
   */
  public final void register(ExpansionSource src) {
    List candidates = (List)itemsByName.get(src.key);
    if(candidates == null) {
      candidates = new ArrayList();
      itemsByName.put(src.key, candidates);
    } else {
      candidates.clear();
    }
    candidates.add(src);
  }

  /**
   * Returns the first source under the key whose matches accepts the page, or null when the key
   * was never registered or no source matches.
   */
  public final ExpansionSource findPart(int pagenum, String key) {
    List candidates = (List)itemsByName.get(key);
    if(candidates == null) {
      return null;
    } else {
      Iterator i = candidates.iterator();
      while(i.hasNext()) {
        ExpansionSource uc = (ExpansionSource)i.next();
        if(uc.matches(pagenum)) {
          return uc;
        }
      }
    }

    return null;
  }


  /**
   * Collects matching sources from all keys, walking the keys in the map's ascending order. A
   * TreeSet without a comparator needs ExpansionSource to be Comparable, and sources that compare
   * equal are kept only once. A page that no source matches yields an empty set.
   */
  public final TreeSet getPartsFor(int pagenum) {
    TreeSet ucs = new TreeSet();
    Iterator entries = itemsByName.entrySet().iterator();

    while(entries.hasNext()) {
      Map.Entry entry = (Map.Entry)entries.next();
      List list = (List)entry.getValue();
      Iterator parts = list.iterator();

      while(parts.hasNext()) {
        ExpansionSource uc = (ExpansionSource)parts.next();
        if(uc.matches(pagenum)) {
          ucs.add(uc);
        }
      }
    }

    return ucs;
  }

  /**
   * See if a specific key has a part whose type is not 4.
   */
  public final boolean isAvailable(String key) {
    // An unregistered key gives false straight away. Otherwise the loop visits every source
    // without stopping early, so the result is false only when each registered source has type 4.
    if (itemsByName.containsKey(key)) {
      boolean avail = false;
      Iterator iterator = ((List) itemsByName.get(key)).iterator();
      while (iterator.hasNext()) {
        ExpansionSource expansionSource = (ExpansionSource) iterator.next();
        if (expansionSource.getType() != 4) {
          avail = true;
        }
      }
      return avail;
    }
    return false;
  }

  /**
   * Casts first, so a source that is not a MediaSource throws ClassCastException, while null
   * passes the cast and raises IllegalArgumentException. The page argument only feeds that
   * message.
   */
  public static Uri mp3Uri(ExpansionSource source, Integer page, Integer sura, Integer verse) {
    MediaSource src = (MediaSource) source;
    if (src == null) {
      throw new IllegalArgumentException("Unable to find part " + page + " with " + source);
    } else {
      // The English locale keeps the formatted numbers in Western digits whatever the device
      // locale is. The name is built even when verse 0 then discards it; for example, sura 2 verse
      // 0 resolves bismillah.mp3.
      String name = String.format(Locale.ENGLISH, src.audioFormat, sura, verse);
      return Uri.parse(src.resolveUrl(verse == BISMILLAH_VERSE ? "bismillah.mp3" : name));
    }
  }

  /**
   * Mirrors mp3Uri but formats with dataFormat and falls back to bismillah.data for verse 0. The
   * same null and cast rules apply, so a null source is rejected before any formatting.
   */
  public static Uri dataUri(ExpansionSource source, Integer page, Integer sura, Integer verse) {
    MediaSource src = (MediaSource) source;
    if (src == null) {
      throw new IllegalArgumentException("Unable to find part "+ page +" with " + source);
    }
    String name = String.format(Locale.ENGLISH, src.dataFormat, sura, verse);
    return Uri.parse(src.resolveUrl(verse == BISMILLAH_VERSE ? "bismillah.data" : name));
  }
}
