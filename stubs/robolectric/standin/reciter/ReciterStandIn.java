package standin.reciter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Installs the reciter stand-in (ReciterProvider, stubs/java) under Robolectric: for each package
 * an installed package entry with its provider at <package>.zprovider, the provider itself, and
 * the media player's answer for the provider's audio (its length, read from the WAV the provider
 * serves). Used by the start command (option start.reciters) and by the tests.
 */
public final class ReciterStandIn {

    public static void install(Context context, String... packages) {
        for (String pkg : packages) {
            ApplicationInfo app = new ApplicationInfo();
            app.packageName = pkg;
            ProviderInfo provider = new ProviderInfo();
            provider.authority = pkg + ".zprovider";
            provider.packageName = pkg;
            provider.name = ReciterProvider.class.getName();
            provider.exported = true;
            provider.applicationInfo = app;
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = app;
            info.providers = new ProviderInfo[]{provider};
            shadowOf(context.getPackageManager()).installPackage(info);
            Robolectric.buildContentProvider(ReciterProvider.class).create(provider);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> mediaInfo(context, source));
    }

    /** The length of a stand-in verse, read from the provider; null for any other source. */
    static ShadowMediaPlayer.MediaInfo mediaInfo(Context context, DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            Uri uri = Uri.parse((String) field.get(source));
            if (!"content".equals(uri.getScheme()) || !uri.getAuthority().endsWith(".zprovider")) {
                return null;
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                DataInputStream data = new DataInputStream(in);
                data.skipBytes(40);
                int bytes = Integer.reverseBytes(data.readInt());
                return new ShadowMediaPlayer.MediaInfo(bytes / 2 * 1000 / ReciterProvider.SAMPLE_RATE, 0);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
