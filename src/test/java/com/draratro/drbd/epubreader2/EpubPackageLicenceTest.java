/*
 * Tests EpubPackageManager over an IReaderApplication built from dynamic proxies that answer only
 * getObjectMonitor and getResourceProvider. One case writes a minimal unprotected EPUB and checks
 * that open still returns a package carrying the engine's error and giving out no stream. The
 * other case checks how open waits. A caller whose thread is already interrupted gets null. A
 * second open stays blocked while a first is held inside loadSetting.
 */
package com.draratro.drbd.epubreader2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import monitor.ObjectMonitorFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The reader opens a book's files only through the DRM library's extractor. Without the library's
 * engine (the stand-in here) no book passes: the package reports the engine's error and gives out
 * no file, not even from a plain, unprotected EPUB.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpubPackageLicenceTest {
    /**
     * Each test's EPUB files live in a folder that JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds the reader application from java.lang.reflect.Proxy instances. The resource
     * provider's handler answers every method with null.
     */
    private static IReaderApplication application() {
        // The only real object handed out: a monitor created for the Robolectric application
        // context.
        final Object monitor = ObjectMonitorFactory.create(ApplicationProvider.getApplicationContext());
        final IResourceProvider resources = (IResourceProvider) Proxy.newProxyInstance(
                IResourceProvider.class.getClassLoader(), new Class<?>[]{IResourceProvider.class},
                (proxy, method, args) -> null);
        return (IReaderApplication) Proxy.newProxyInstance(IReaderApplication.class.getClassLoader(),
                new Class<?>[]{IReaderApplication.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getObjectMonitor":
                            return monitor;
                        case "getResourceProvider":
                            return resources;
                        // Every other method, loadSetting included, gets null from this handler.
                        default:
                            return null;
                    }
                });
    }

    @Test
    public void plainEpubIsNotOpenedWithoutTheDrmEngine() throws Exception {
        File book = folder.newFile("plain.epub");
        // try-with-resources closes the zip, so its central directory is written before the
        // manager reads the file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book))) {
            // The mimetype entry goes first, as an EPUB container lays it out.
            zip.putNextEntry(new ZipEntry("mimetype"));
            zip.write("application/epub+zip".getBytes(StandardCharsets.US_ASCII));
            zip.putNextEntry(new ZipEntry("META-INF/container.xml"));
            zip.write("<container/>".getBytes(StandardCharsets.UTF_8));
        }

        IEpubPackageManager manager = EpubPackageManager.newInstance(application());
        IEpubPackage pkg = manager.open(book.getPath());

        // Opening fails without a null result. The failure shows only through getLastError and the
        // missing stream.
        assertNotNull(pkg);
        // 0x31A: the DRM engine is not initialized; 0 would mean the book was opened.
        assertEquals(0x31A, pkg.getLastError());
        assertNull(pkg.getStream("META-INF/container.xml"));
        manager.close(pkg);
    }

    @Test
    public void afterAnInterruptedOpenBooksAreStillOpenedOneAtATime() throws Exception {
        final String first = folder.newFile("first.epub").getPath();
        final String second = folder.newFile("second.epub").getPath();
        final String any = folder.newFile("any.epub").getPath();
        final CountDownLatch loading = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        final IReaderApplication base = application();
        // Wraps the base application so that loadSetting for the first path pauses. It signals
        // loading and then blocks on release. Every call, paused or not, is then forwarded to
        // base.
        IEpubPackageManager manager = EpubPackageManager.newInstance((IReaderApplication) Proxy.newProxyInstance(
                IReaderApplication.class.getClassLoader(), new Class<?>[]{IReaderApplication.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("loadSetting") && first.equals(args[0])) {
                        loading.countDown();
                        release.await();
                    }
                    return method.invoke(base, args);
                }));

        // The opening thread is interrupted while it waits: nothing is opened.
        Thread.currentThread().interrupt();
        // The interrupt flag is set before this call. loading.await() below throws at once if the
        // flag is still set, so this case depends on open leaving it cleared.
        assertNull(manager.open(any));

        Thread firstOpen = new Thread(() -> manager.open(first));
        firstOpen.start();
        // Returns once the first open is held at loadSetting, so it is known to be in progress
        // before the second one starts.
        loading.await();
        // The second open waits while the first is still running.
        Thread secondOpen = new Thread(() -> manager.open(second));
        secondOpen.start();
        // Waits up to one second. If the second thread is still alive then, it was blocked behind
        // the first open.
        secondOpen.join(1000);
        boolean waited = secondOpen.isAlive();
        // The first open is released only after isAlive has been sampled, so it is held for the
        // whole check. Both threads are then joined so neither outlives the test.
        release.countDown();
        firstOpen.join();
        secondOpen.join();
        // The assertion comes after the joins, so even a failure leaves no thread blocked on
        // release.
        assertTrue(waited);
    }
}
