/*
 * Decides where page images and translation texts are read from, and builds the reciter catalog
 * from installed content providers. The constructor reads the expansion version from resources and
 * then calls loadExpansions. That call opens the main expansion index and sets imageMode and
 * textMode: 8 when the index opened, 5 when it did not. It also sets the global
 * ChapterIndex.enabled flag. loadExtensions later rebuilds the catalog and prepares storage
 * directories for other modes. The page and verse lookups either read entries from the opened
 * index or build URIs through AppHelpers.dataUri, using the current modes and patchedPages.
 */
package app.expansion;

import app.util.ExpansionUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import app.database.ReciterCatalog;
import app.index.ChapterIndex;
import app.index.Page;
import app.media.ScanClient;
import app.net.ExpansionIndex;
import app.reader.LoadingProgress;

import com.welvetra.mquran.R;

import app.archive.AssetEntry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Archive storage management, for images and translation
 */
public final class ExpansionStorage {
    public static ExpansionStorage instance;
    /**
     * Creates the shared instance lazily. The Context from the first call is kept, and contexts
     * passed later are ignored.
     */
    public static ExpansionStorage getInstance(Context c) {
        if(instance==null)
            instance=new ExpansionStorage(c);
        return instance;
    }


    /**
     * Returns a new set on each call. When ChapterIndex.enabled is true (loadExpansions set it
     * because no main expansion opened), only one translation is returned; otherwise three are.
     */
    public static HashSet<String> getDefaultTranslations() {
        HashSet<String> trads=new HashSet<>();
        if(ChapterIndex.enabled) {
            trads.add("fr.hamidullah");
        } else {
            trads.add("en.sahih");
            trads.add("en.transliteration");
            trads.add("fr.hamidullah");
        }
        return trads;
    }

    public static void loadProviders(Context context, String... packages) {
        long t1=System.nanoTime();

        HashSet<String> installedPackages=new HashSet<>();
        // Duplicate package names collapse here, so each installed provider is loaded at most
        // once.
        HashSet<String> inputSet=new HashSet<>();
        for(String pName : packages) {
            inputSet.add(pName);
        }

        //If package is installed, add to local packages
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
        for (PackageInfo pi : packs) {
            android.support.v4.media.AppHelpers.debug("STORAGE", "Found provider "+pi.packageName);
            if(inputSet.contains(pi.packageName))
                installedPackages.add(pi.packageName);
        }
        android.support.v4.media.AppHelpers.debug("STORAGE", "Found "+installedPackages+" installed providers");

        //load package content
        for (String pack : installedPackages) {
            android.support.v4.media.AppHelpers.debug("STORAGE", "Analysing "+pack+" using file content provider access");
            try {
                Properties contentsProperties = new Properties();
                // On success loadProviderMedia has already registered a MediaSource. A false
                // result means contents.txt could not be read or parsed.
                if(!loadProviderMedia(context, pack, contentsProperties)) {
                    android.support.v4.media.AppHelpers.error("STORAGE", "Unable to load "+pack+": provider doesn't respond. Try to wakeup ");
                    try {
                        //wakeup
                        Intent resolveIntent = (Intent) context.getPackageManager().getLaunchIntentForPackage(pack);
                        resolveIntent.setClassName(pack, pack + ".MyWakeupActivity");
                        android.support.v4.media.AppHelpers.toast(1, context, "Waking up " + pack, null, 3);
                        context.startActivity(resolveIntent);

                        if(!loadProviderMedia(context, pack, contentsProperties)) {
                            android.support.v4.media.AppHelpers.error("STORAGE", "Unable to load "+pack+": provider doesn't respond, even after  wakeup ");
                        }
                    } catch(Exception e) {
                        android.support.v4.media.AppHelpers.log(6, "STORAGE", "Unable to wakeup "+pack+": provider doesn't respond ",e);
                    }
                }
            } catch(Exception e) {
                android.support.v4.media.AppHelpers.log(6, "STORAGE", "Unable to load "+pack+": provider doesn't respond", e);
            }
        }
        // The nanosecond difference is divided by 1,000,000 to give milliseconds, e.g. 25,000,000
        // ns logs as 25ms.
        android.support.v4.media.AppHelpers.debug("STORAGE","Extensions loaded in "+(System.nanoTime()-t1)/1000000+"ms");

        //register the Play Store reciters, or complete the version of the known ones
        ReciterCatalog catalog=ReciterCatalog.getInstance();
        Object[][] reciters=ReciterCatalog.reciters;
        // Reads exactly the first 36 entries, so reciters must hold at least 36. Each entry holds
        // [0] key, [1] name and [3] an Integer (its raw resource id) taken as the version.
        for(int i=0;i<36;i++) {
            Object[] reciter=reciters[i];
            String key=(String)reciter[0];
            String name=(String)reciter[1];
            int version=(Integer)reciter[3];
            TreeMap itemsByName=catalog.itemsByName;
            // An unknown key gets a new PlayStoreSource that also uses the key as its local key.
            // For a known key, only sources whose version is still null are filled in. MediaSource
            // instances from the provider loop start as null, so they take the catalog version
            // here; existing versions are kept.
            if(!itemsByName.containsKey(key)) {
                catalog.register(new PlayStoreSource(key, name, version, key));
            } else {
                for(ExpansionSource src : (List<ExpansionSource>)itemsByName.get(key)) {
                    if(src.version==null)
                        src.version=version;
                }
            }
        }


        // An empty catalog is only logged; the method still returns normally.
        if(ReciterCatalog.getInstance().itemsByName.size()==0) {
            android.support.v4.media.AppHelpers.error("STORAGE", "No expansion found for sound");
        }
    }

    /**
     * Open content stream of an MQuran data provider
     */
    public static InputStream openContentsStream(Context ctx, String pack) throws FileNotFoundException  {
        String baseUrl="content://"+pack+".zprovider/";
        Uri baseUri=Uri.parse(baseUrl+"contents.txt");
        InputStream in=ctx.getContentResolver().openInputStream(baseUri);
        return in;
    }

    /**
     * Loads the provider's contents.txt into contentsProperties, parses it and registers a
     * MediaSource. Returns true only when the source was registered.
     */
    public static boolean loadProviderMedia(Context context, String pack, Properties contentsProperties) {
        //load package content

        InputStream in = null;
        try {
            in = openContentsStream(context, pack);
            // A load failure is only logged. With no "para" entry, getProperty returns null and
            // the substring below throws, so the method returns false.
            try { contentsProperties.load(in);
            in.close(); }
            catch(Exception e) {
                android.support.v4.media.AppHelpers.log(6, "STORAGE","=>error when extracting obb contents files", e);
            }

            try {
                String para = contentsProperties.getProperty("para");
                // Splits at the last hyphen: "1 - 30" gives min "1" and max "30". Without a
                // hyphen, lastIndexOf is -1 and substring(0,-1) throws, so the method returns
                // false.
                String min = para.substring(0, para.lastIndexOf("-")).trim();
                String max = para.substring(para.lastIndexOf("-") + 1).trim();
                String reciter=contentsProperties.getProperty("reciter");
                String source=contentsProperties.getProperty("source");
                // A bound that is not an integer throws NumberFormatException, which also ends
                // with false.
                int minVersion=Integer.parseInt(min);
                int maxVersion=Integer.parseInt(max);

                // The package name becomes the source key, and the base URL uses the same prefix
                // as openContentsStream.
                ExpansionSource exp=new MediaSource(pack,reciter,source,minVersion,maxVersion, "content://"+pack+".zprovider/");
                // Type 2 is the value MediaSource.getType reports.
                android.support.v4.media.AppHelpers.info("STORAGE","=>adding media "+ExpansionUtils.typeName(2)+" "+reciter);
                ReciterCatalog.getInstance().register(exp);
            } catch(Exception e) {
                android.support.v4.media.AppHelpers.log(6, "STORAGE","Unable to find media", e);
                return false;
            }
        }catch(Exception e){//Catch exception if any
            android.support.v4.media.AppHelpers.log(6, "STORAGE","Unable to find media " + (pack != null ? pack : ""), e);
            return false;
        } finally {
            // Closes the stream on every path, even after it was already closed above; errors from
            // close are ignored.
            if(in!=null)
                try {
                    in.close();
                } catch (Exception e) { }
        }
        return true;
    }

    //Variables
    public final Context context;


    //image option
    public int imageMode;
    /**
     * Set only by loadExtensions, and only when imageMode is neither 5 nor 8.
     */
    public File imageDir;
    /**
     * Cleared by loadExpansions and appended to by both loadExpansions and loadExtensions. It is a
     * record of failures, not a return value.
     */
    public final ArrayList<String> errors=new ArrayList<>();
    public ExpansionIndex imageExpansion; //Required to read images, if available

    //text option
    public int textMode;
    public File textDir;

    /**
     * Parsed from R.string.obbversion in the constructor.
     */
    public final int expansionVersion; //main expansion file version stored in the main apk

    /**
     * Page names from the patched_pages resource array. getImageUri serves these pages with mode
     * 5.
     */
    public final HashSet<String> patchedPages=new HashSet<>();

    //Constructor
    public ExpansionStorage(Context context) {
        //check if paid service is available

        boolean enableHiddenOption=false;
        try {
            // getPackageInfo throws when the package is absent; the empty catch leaves the flag
            // false. Each signature's MD5 is rendered by BigInteger.toString(16), which drops
            // leading zeros, so the hex can be shorter than 32 characters before it is compared
            // with the fixed value.
            for (Signature sig : context.getPackageManager().getPackageInfo("com.welvetra.mquran.donate", PackageManager.GET_SIGNATURES).signatures) {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(sig.toByteArray());
                byte[] digest = md.digest();
                BigInteger bi = new BigInteger(1, digest);
                String fingerprint = bi.toString(16);
                android.support.v4.media.AppHelpers.debug("findApiNøgle", "md5fingerprint: " + fingerprint);
                if (fingerprint.equals("4018d57921e476521aac78ba816a3f8b")) {
                    enableHiddenOption=true;
                    break;
                }
            }
        }catch(Exception e){
        }

        android.support.v4.media.AppHelpers.debug("STORAGE","Donate version installed "+enableHiddenOption);

        //get expansion version from resources
        String versionStr=context.getResources().getString(R.string.obbversion);
        // A resource value that is not an integer throws NumberFormatException here and the
        // constructor fails.
        this.expansionVersion=new Integer(versionStr);
        android.support.v4.media.AppHelpers.debug("STORAGE","Expansion version "+expansionVersion);

        this.context=context;
        // Must run after expansionVersion is set, because loadExpansions reads that field.
        loadExpansions(context);

        String[] array = context.getResources().getStringArray(R.array.patched_pages);
        for(String name :array)
            patchedPages.add(name);
    }


    /**
     * Throws when no main expansion was opened. The first three characters of the page name become
     * a folder, e.g. "abcdef" is looked up as "abc/abcdef.png". Names shorter than three
     * characters throw, and a missing entry returns null.
     */
    public final AssetFileDescriptor openImageAsset(Page page) {
        if(imageExpansion==null)
            throw new RuntimeException("Main expansion not found");
        String itemName=page.name;
        final String path=itemName.substring(0,3)+"/"+itemName;
        AssetEntry ent=(AssetEntry)((HashMap)imageExpansion.entries).get(path+".png");
        AssetFileDescriptor afd=ent!=null?ent.getAssetFileDescriptor():null;
        return afd;
    }


    public final Uri getImageUri(Page page) {
        String itemName=page.name;
        // Starts from the mode set by loadExpansions, 8 or 5, unless imageMode was reassigned.
        int mode=imageMode;
        //special mode : if the page is patched, forward this page on assets folder, using patched mode ("5")
        if(patchedPages.contains(itemName)) {
            mode=5;
        }
        String path=itemName;
        // Only mode 4 adds the three-character folder prefix; the other modes pass the bare page
        // name.
        if(mode==4) {
            path=itemName.substring(0,3)+"/"+itemName;
        }
        Uri uri=android.support.v4.media.AppHelpers.dataUri(path,".png",mode,imageDir,context);

        return uri;
    }

    /**
     * The index is zero-padded to at least two digits with no extension, e.g. i=7 and "en.sahih"
     * give "en.sahih/t07", while i=123 gives "t123". Throws if no main expansion was opened.
     */
    public final AssetFileDescriptor openVerseAsset(int i, String trans) {
        if(imageExpansion==null)
            throw new RuntimeException("Main expansion not found");
        String path=trans+"/"+String.format(Locale.ENGLISH,"t%02d",i);
        android.support.v4.media.AppHelpers.debug("STORAGE","Seardhx "+path);

        AssetEntry ent=(AssetEntry)((HashMap)imageExpansion.entries).get(""+path);
        AssetFileDescriptor afd=ent!=null?ent.getAssetFileDescriptor():null;
        return afd;
    }

    /**
     * Steps run in order: catalog reset and provider load, image directory, text directory. An
     * exception stops the remaining steps and is added to errors; nothing is returned.
     */
    public final void loadExtensions(Context context, LoadingProgress loadingProgress, String enforcedProvider) {
        try {
            if(loadingProgress!=null) loadingProgress.postProgress(100, "Load medias");

            // Cleared first, so with a null or empty enforcedProvider the catalog stays empty.
            ReciterCatalog.getInstance().itemsByName.clear();
            if(enforcedProvider!=null && enforcedProvider.length()>0)
                loadProviders(context, enforcedProvider);

            if(loadingProgress!=null) loadingProgress.postProgress(100, "Load pages");

            //prepare main image directory
            if(imageMode != 5 && imageMode != 8) {
                android.support.v4.media.AppHelpers.debug("STORAGE","FileStorage loading");

                imageDir= android.support.v4.media.AppHelpers.storageFile("models1", imageMode, context,"mquran");

                imageDir.mkdirs();
                android.support.v4.media.AppHelpers.debug("STORAGE","Target : "+imageDir);
                File test = new File(imageDir, "contents.txt");
                if(!test.exists()) {
                    // A failure to create the file is ignored, and ScanClient is still constructed
                    // with it.
                    try {
                        test.createNewFile();
                    } catch (IOException e) {
                    }
                    new ScanClient(context, test);
                }

            }

            if(loadingProgress!=null) loadingProgress.postProgress(100, "Load translation");
            // Mirrors the image block, using the "traductions1" folder and textMode.
            if(textMode!=5 && textMode!=8) {
                android.support.v4.media.AppHelpers.debug("STORAGE","FileStorage loading");

                textDir= android.support.v4.media.AppHelpers.storageFile("traductions1", textMode, context,"mquran");
                textDir.mkdirs();
                android.support.v4.media.AppHelpers.debug("STORAGE","Target : "+textDir);
                File test = new File(textDir, "contents.txt");
                if(!test.exists()) {
                    try {
                        test.createNewFile();
                    } catch (IOException e) {
                    }
                    new ScanClient(context, test);
                }
            }

        }catch(Exception e) { //Catch exception if any
            android.support.v4.media.AppHelpers.log(6, "STORAGE", "Load extensions",e);
            errors.add(e.toString());
        }
    }

    /**
     * Load expansion files. Return true on success
     */
    public final boolean loadExpansions(Context context) {
        // Errors and both modes are reset on each call, so a repeated load starts fresh.
        errors.clear();
        imageMode=8;
        textMode=8;

        final int version=expansionVersion;

        //load main expansion file
        try {
            // On IOException, imageExpansion is not reassigned. A repeated call therefore keeps
            // any index opened earlier; in the constructor it stays null.
            imageExpansion = android.support.v4.media.AppHelpers.openExpansionFile(context, version);
        } catch (IOException e1) {
            android.support.v4.media.AppHelpers.log(6, "STORAGE", "Unable to read apkexpansion",e1);
            errors.add(e1.toString());
        }
        android.support.v4.media.AppHelpers.debug("STORAGE","Local image file "+imageExpansion);
        if (imageExpansion == null) {
            android.support.v4.media.AppHelpers.error("STORAGE", "No expansion found for images. Reverting to sample data");
            errors.add("No expansion found for images. Reverting to sample data");
            imageMode=5;
            // The flag is static, so it changes getDefaultTranslations for the whole app.
            ChapterIndex.enabled=true;
        } else {
            ChapterIndex.enabled=false;
        }

        //the texts are read from the same main expansion file
        if(textMode==8) {
            // Texts share imageExpansion. When it is null, textMode falls back to 5 and a second
            // error is recorded.
            android.support.v4.media.AppHelpers.debug("STORAGE","Local text file "+imageExpansion);
            //bad, no expansion found
            if (imageExpansion == null) {
                android.support.v4.media.AppHelpers.error("STORAGE", "No expansion found for text. Reverting to sample data");
                errors.add("No expansion found for text. Reverting to sample data");
                textMode=5;
            }
        }

        // True only when no error was recorded during this call.
        return errors.size()>0?false:true;

    }

    /**
     * Open an inputStream for an logical uri
     */
    public final InputStream openStream(String pathOrUrl) throws IOException {
        // Always resolves with mode 5, no directory and no extension.
        Uri uri = android.support.v4.media.AppHelpers.dataUri(pathOrUrl, "", 5, null, context);
        android.support.v4.media.AppHelpers.debug("STORAGE","Open uri "+uri);
        return android.support.v4.media.AppHelpers.openUri(uri,context);
    }

}
