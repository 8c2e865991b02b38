package io.gallero.sdk;

import static org.junit.Assert.*;

import android.app.Application;
import android.util.Log;

import io.gallero.sdk.persistence.PageFileStorage.PageFileType;
import io.gallero.sdk.ui.di.components.SDKUIComponent;
import io.gallero.sdk.ui.view.base.BaseFragment;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import net.syvodor.snap.licensing.LicenseManager;
import net.syvodor.snap.util.log.LoggerProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GalleroSDKInitializerTest {

    public static class ProbeFragment extends BaseFragment {
        SDKUIComponent graph() {
            return getSDKUIComponent(SDKUIComponent.class);
        }
    }

    @Test
    public void startBuildsTheUiGraphOnceAndTheLicenceRefuses() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        new GalleroSDKInitializer().initialize(application);
        assertTrue(GalleroSDKInitializer.isInitialized());
        assertTrue(net.syvodor.snap.GalleroSDKInitializer.isInitialized());

        SDKUIComponent graph = new ProbeFragment().graph();
        new net.syvodor.snap.GalleroSDKInitializer().initialize(application);
        assertSame(graph, new ProbeFragment().graph());

        // One page storage behind the graph: the page file storage stores where the page storage says.
        assertSame(graph.pageStorage(), graph.pageStorage());
        assertSame(graph.pageFileStorage(), graph.pageFileStorage());
        assertEquals(graph.pageStorage().getOriginalImage("p").getPath(),
                graph.pageFileStorage().getImageURI("p", PageFileType.ORIGINAL).getPath());
        assertNotNull(graph.pageStorageSettings());
        assertNotNull(graph.blobManager());
        assertNotNull(graph.blobFactory());
        assertSame(graph.provideContext(), graph.provideContext().getApplicationContext());
        assertSame(Schedulers.io(), graph.provideBackgroundTaskScheduler());
        assertSame(AndroidSchedulers.mainThread(), graph.provideUiScheduler());

        assertSame(LicenseManager.getInstance(), LicenseManager.getSapManager());
        assertFalse(LicenseManager.getSapManager().isLicenseActive());
    }

    @Test
    public void loggerWritesTheCallingMethodAndExceptions() {
        ShadowLog.clear();
        LoggerProvider.getLogger().logMethod();
        IllegalStateException failure = new IllegalStateException("broken");
        LoggerProvider.getLogger().logException(failure);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GalleroSDK");
        assertEquals(2, logs.size());
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals(GalleroSDKInitializerTest.class.getName() + ".loggerWritesTheCallingMethodAndExceptions",
                logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertSame(failure, logs.get(1).throwable);
    }
}
