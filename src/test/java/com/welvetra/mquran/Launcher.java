package com.welvetra.mquran;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Parcelable;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import standin.reciter.ReciterStandIn;

/**
 * The start command (see README): runs the app with Robolectric as its host. Starts an activity the way the launcher
 * does (default MainActivity), lets the main looper and the background tasks finish, saves a PNG of the window as
 * target/start.png and prints the window's visible texts.
 * Options (system properties): start.activity (class name, default com.welvetra.mquran.MainActivity),
 * start.extras (KEY=value pairs separated by ';'; a value i:5 is an int, b:true a boolean, pos:V2_3 a position
 * in the app's position text, new:CLASS a new Parcelable entity (e.g. a table to list), enum:CLASS.NAME an enum
 * constant, otherwise a string),
 * start.reciters (reciter package names separated by ',': installs the reciter stand-in of stubs/ for each),
 * start.obb (true: the sample expansion file, made from stubs/obb, is put where the app looks for it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "MainActivity");
        if (!name.contains(".")) name = "com.welvetra.mquran." + name;
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("START: " + name + " is not built yet (it is still excluded from the build in pom.xml)");
            return;
        }
        ShadowEnvironment.addExternalDir("sdcard");
        if (Boolean.getBoolean("start.obb")) installObb(RuntimeEnvironment.getApplication());
        for (String reciter : System.getProperty("start.reciters", "").split(","))
            if (!reciter.isEmpty()) ReciterStandIn.install(RuntimeEnvironment.getApplication(), reciter);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (name.endsWith(".MainActivity")) intent.addCategory(Intent.CATEGORY_LAUNCHER);
        putExtras(intent, System.getProperty("start.extras", ""));
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        settle();
        View window = activity.getWindow().getDecorView();
        File png = new File("target/start.png");
        save(window, png);
        System.out.println("START: " + name + " started; window saved as " + png.getPath());
        printTexts(window);
    }

    /**
     * Runs the main looper, advancing its clock by 50 ms a step, until it stays idle and no background task runs
     * while background threads get time to post their results (at most 60 s of real time).
     */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 60000;
        int quiet = 0;
        while (quiet < 20 && System.currentTimeMillis() < end) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && tasks.getActiveCount() == 0
                    && tasks.getQueue().isEmpty();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(25);
        }
    }

    /** Zips stubs/obb (entries stored, as the app reads them in place) into the main expansion file's path. */
    public static File installObb(Context context) throws Exception {
        File obb = new File(context.getObbDir(), "main." + context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0).versionCode + "." + context.getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        Path root = Paths.get("stubs/obb");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
                Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                byte[] data = Files.readAllBytes(file);
                ZipEntry entry = new ZipEntry(root.relativize(file).toString().replace(File.separatorChar, '/'));
                CRC32 crc = new CRC32();
                crc.update(data);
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

    public static void putExtras(Intent intent, String extras) throws Exception {
        for (String pair : extras.split(";")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            if (value.startsWith("i:")) intent.putExtra(key, Integer.parseInt(value.substring(2)));
            else if (value.startsWith("b:")) intent.putExtra(key, Boolean.parseBoolean(value.substring(2)));
            else if (value.startsWith("pos:")) intent.putExtra(key, (Parcelable) Class.forName("app.quran.position.Position")
                    .getMethod("parse", String.class).invoke(null, value.substring(4)));
            else if (value.startsWith("new:"))
                intent.putExtra(key, (Parcelable) Class.forName(value.substring(4)).getConstructor().newInstance());
            else if (value.startsWith("enum:")) {
                int dot = value.lastIndexOf('.');
                intent.putExtra(key, Enum.valueOf(Class.forName(value.substring(5, dot)).asSubclass(Enum.class),
                        value.substring(dot + 1)));
            }
            else intent.putExtra(key, value);
        }
    }

    public static void save(View view, File file) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("TEXT: " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
