package com.welvetra.mquran;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import standin.reciter.ReciterStandIn;

/**
 * The start command (see README): runs the app with Robolectric as its host. Starts MainActivity the way the
 * launcher does, lets the main looper and the background tasks finish, then (option start.activity) starts another
 * activity of the app with the given extras and clicks the given views, following each activity a click starts.
 * Saves a PNG of the last window as target/start.png and prints its visible texts and those of a dialog it shows.
 * Options (system properties): start.activity (class name, default com.welvetra.mquran.MainActivity),
 * start.extras (KEY=value pairs separated by ';'; a value i:5 is an int, b:true a boolean, pos:V2_3 a position
 * in the app's position text, new:CLASS a new Parcelable entity (e.g. a table to list), enum:CLASS.NAME an enum
 * constant, otherwise a string),
 * start.prefs (KEY=value string settings separated by ';', stored after the start-up as the settings screens
 * would, e.g. reciter=com.welvetra.mquran.media.basfar1),
 * start.clicks (view or menu item id names separated by ',', e.g. button3 or android:button1, clicked in order in
 * the dialog shown, else in the activity),
 * start.reciters (reciter package names separated by ',': installs the reciter stand-in of stubs/ for each),
 * start.obb (true: the sample expansion file, made from stubs/obb, is put where the app looks for it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // A bare class name gets the app's package, so PagesActivity becomes
        // com.welvetra.mquran.PagesActivity.
        String name = System.getProperty("start.activity", "MainActivity");
        if (!name.contains(".")) name = "com.welvetra.mquran." + name;
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // An unknown class ends the run with a message rather than failing the test.
            System.out.println("START: the app has no activity " + name);
            return;
        }
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        // Boolean.getBoolean is true only when the property is the text true, ignoring case.
        if (Boolean.getBoolean("start.obb")) installObb(context);
        // Splitting an empty property gives one empty name, which is skipped.
        for (String reciter : System.getProperty("start.reciters", "").split(","))
            if (!reciter.isEmpty()) ReciterStandIn.install(context, reciter);
        // As the system would, the app's own service can be bound, and each start of it reaches it.
        ServiceController<DataDownloaderService> service = Robolectric.buildService(DataDownloaderService.class).create();
        // The binder of the one created service is registered, so bindService from the app reaches
        // it; intents started later are delivered to the same controller after each click.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, DataDownloaderService.class), service.get().onBind(new Intent()));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();
        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Only the first '=' splits, so a value may contain '='. A pair with no key or no '=' is
        // skipped, and commit writes synchronously before any other activity starts.
        for (String pair : System.getProperty("start.prefs", "").split(";"))
            if (pair.indexOf('=') > 0) settings.putString(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        settings.commit();
        // Extras are used only for another activity; MainActivity keeps the launcher intent.
        if (activityClass != MainActivity.class) {
            Intent intent = new Intent(activity, activityClass);
            putExtras(intent, System.getProperty("start.extras", ""));
            activity = Robolectric.buildActivity(activityClass, intent).setup().get();
            settle();
        }
        while (shadowOf(activity).getNextStartedActivity() != null) ; // what the start-up opened (help) is not followed
        for (String id : System.getProperty("start.clicks", "").split(",")) {
            if (id.isEmpty()) continue;
            click(activity, id);
            settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only intents naming a component are followed; an implicit one, such as a picker,
            // leaves the current activity in place.
            if (next != null && next.getComponent() != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                settle();
            }
            // Each started service gets one startCommand with start id 1, and settle runs before
            // the next service is taken.
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; settle())
                service.withIntent(started).startCommand(0, 1);
        }
        View window = activity.getWindow().getDecorView();
        File png = new File("target/start.png");
        save(window, png);
        System.out.println("START: " + activity.getClass().getName() + " shown; window saved as " + png.getPath());
        printTexts(window);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog is printed only while it is still showing, after the activity's own texts.
        if (dialog != null && dialog.isShowing()) printTexts(dialog.getWindow().getDecorView());
    }

    /** Clicks the view of that id name in the dialog shown, else in the activity, else the menu item of that id. */
    static void click(Activity activity, String idName) {
        // The android: prefix, 8 characters long, looks the name up among the platform's ids; any
        // other name is looked up in the app's package.
        int id = idName.startsWith("android:")
                ? activity.getResources().getIdentifier(idName.substring(8), "id", "android")
                : activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shown is searched first, so a dialog button wins over an activity view with
        // the same id; when no view is found, the id is clicked as a menu item.
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) view = activity.findViewById(id);
        System.out.println("CLICK: " + idName);
        if (view != null) view.performClick();
        else shadowOf(activity).clickMenuItem(id);
    }

    /**
     * Runs the main looper, advancing its clock by 50 ms a step, until it stays idle and no background task runs
     * while background threads get time to post their results (at most 60 s of real time).
     */
    public static void settle() throws InterruptedException {
        // Work in AsyncTask's shared pool counts as pending while a thread is active or a task is
        // queued.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 60000;
        int quiet = 0;
        // Worked timing: 20 idle checks in a row are needed, each followed by 50 ms of looper time
        // and 25 ms of real sleep, so at least 500 ms of real quiet. A busy check resets the count
        // to 0, and after 60 s the loop ends without error.
        while (quiet < 20 && System.currentTimeMillis() < end) {
            // Idleness is read before the looper runs, so a step that had queued messages never
            // counts as quiet.
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && tasks.getActiveCount() == 0
                    && tasks.getQueue().isEmpty();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(25);
        }
    }

    /** Zips stubs/obb (entries stored, as the app reads them in place) into the main expansion file's path. */
    public static File installObb(Context context) throws Exception {
        // The path is main.<versionCode>.<package>.obb in the app's obb directory.
        File obb = new File(context.getObbDir(), "main." + context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionCode + "." + context.getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        Path root = Paths.get("stubs/obb");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
                Stream<Path> files = Files.walk(root)) {
            // Files.walk also yields directories, so only regular files are kept, and sorting
            // gives the same entry order on every run.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                byte[] data = Files.readAllBytes(file);
                // Entry names are relative to stubs/obb and use '/' whatever the platform
                // separator.
                ZipEntry entry = new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/'));
                CRC32 crc = new CRC32();
                crc.update(data);
                // A STORED entry must have its size and CRC set before putNextEntry, or
                // ZipOutputStream rejects it.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
        }
        return obb;
    }

    /**
     * Worked example: count=i:5;title=Hi puts the int 5 under count and the string Hi under title;
     * a pair without a key or without '=' is skipped.
     */
    public static void putExtras(Intent intent, String extras) throws Exception {
        for (String pair : extras.split(";")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            // The prefixes are tried in order and the first match wins. pos: calls Position's
            // static parse by reflection on the rest of the text, and new: needs a Parcelable
            // class with a public no-argument constructor.
            if (value.startsWith("i:")) intent.putExtra(key, Integer.parseInt(value.substring(2)));
            else if (value.startsWith("b:")) intent.putExtra(key, Boolean.parseBoolean(value.substring(2)));
            else if (value.startsWith("pos:")) intent.putExtra(key, (Parcelable) Class.forName("app.quran.position.Position")
                    .getMethod("parse", String.class).invoke(null, value.substring(4)));
            else if (value.startsWith("new:"))
                intent.putExtra(key, (Parcelable) Class.forName(value.substring(4)).getConstructor().newInstance());
            else if (value.startsWith("enum:")) {
                // The last dot splits the class from the constant:
                // enum:app.review.DivisionMode.ByChapter gives DivisionMode's ByChapter.
                int dot = value.lastIndexOf('.');
                intent.putExtra(key, Enum.valueOf(Class.forName(value.substring(5, dot)).asSubclass(Enum.class),
                        value.substring(dot + 1)));
            }
            else intent.putExtra(key, value);
        }
    }

    public static void save(View view, File file) throws Exception {
        // A window never laid out has zero size, so it is measured and laid out at exactly 480 by
        // 800 before drawing.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole; buttons are printed too, as they are TextViews.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("TEXT: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
