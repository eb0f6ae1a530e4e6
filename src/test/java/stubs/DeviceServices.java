package stubs;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.Security;

import stubs.crypto.CryptoProvider;
import stubs.downloads.DownloadProvider;

/**
 * Robolectric's configuration for every run, the start and each test alike: the platform services a
 * device gives the app and Robolectric lacks. Loaded as a plugin (META-INF/services) and, for the
 * download manager, as a shadow named in robolectric.properties.
 */
public class DeviceServices implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        if (Security.getProvider("Crypto") == null) Security.addProvider(new CryptoProvider());
    }

    /** The platform's own DownloadManager in place of Robolectric's, talking to the download service stand-in. */
    @Implements(DownloadManager.class)
    public static class PlatformDownloadManager {
        @RealObject
        private DownloadManager realObject;

        @Implementation
        protected void __constructor__(Context context) {
            if (ShadowContentResolver.getProvider(Uri.parse("content://downloads")) == null) {
                DownloadProvider service = new DownloadProvider();
                service.attachInfo(context.getApplicationContext(), null);
                ShadowContentResolver.registerProviderInternal("downloads", service);
            }
            Shadow.invokeConstructor(DownloadManager.class, realObject, ClassParameter.from(Context.class, context));
        }
    }
}
