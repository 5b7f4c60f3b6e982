/*
 * Starts one OSGi framework for the whole class, found through ServiceLoader and stored in a
 * temporary folder. It runs SingleServiceReferenceManager, ServiceUtils,
 * ServiceReferenceComparator, BundleContextUtils and OsgiManifest against the framework's real
 * bundle context. Services are registered as Runnable with a kind property and a ranking, and the
 * manager helper filters on kind=wanted, so registrations of other kinds act as noise. The
 * framework and its registry are shared by all tests, so each test unregisters or uninstalls what
 * it adds and closes its manager in finally.
 */
package org.renlavia.osgi.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.Version;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.renlavia.osgi.commons.metadata.manifest.OsgiManifest;
import org.renlavia.osgi.commons.metadata.manifest.support.ManifestHeaders;
import org.renlavia.osgi.commons.service.ServiceReferenceComparator;
import org.renlavia.osgi.commons.service.SingleServiceReferenceManager;
import org.renlavia.osgi.commons.service.SingleServiceReferenceManager.SingleServiceListener;
import org.renlavia.osgi.commons.utilities.BundleContextUtils;
import org.renlavia.osgi.commons.utilities.JarUtils;
import org.renlavia.osgi.commons.utilities.ServiceUtils;

/**
 * Runs the service and bundle jobs inside a real OSGi framework started in-process.
 */
public class OsgiFrameworkTest {

  /**
   * A class rule, so the folder exists before startFramework runs and is deleted only after
   * stopFramework has finished.
   */
  @ClassRule
  public static TemporaryFolder storage = new TemporaryFolder();

  private static Framework framework;
  private static BundleContext context;

  @BeforeClass
  public static void startFramework() throws Exception {
    Map<String, String> config = new HashMap<String, String>();
    config.put(Constants.FRAMEWORK_STORAGE, storage.getRoot().getAbsolutePath());
    // Cleans the storage area on first initialization, so no bundles left over from an earlier run
    // are still installed.
    config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
    // Takes the first FrameworkFactory on the test classpath; if there is none, next() throws
    // NoSuchElementException and no test runs.
    framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
    framework.start();
    context = framework.getBundleContext();
  }

  @AfterClass
  public static void stopFramework() throws Exception {
    framework.stop();
    // Waits up to ten seconds for a full shutdown before the class rule deletes the storage.
    framework.waitForStop(10000);
  }

  private static ServiceRegistration<Runnable> register(Runnable service, String kind, int ranking) {
    Hashtable<String, Object> properties = new Hashtable<String, Object>();
    properties.put("kind", kind);
    // The ranking is stored as an Integer, the only type ServiceUtils.getServiceRanking reads; any
    // other type would count as 0.
    properties.put(Constants.SERVICE_RANKING, ranking);
    return context.registerService(Runnable.class, service, properties);
  }

  private static SingleServiceReferenceManager manager() {
    Map<String, String> properties = new HashMap<String, String>();
    properties.put("kind", "wanted");
    // Each call builds a new manager that tracks Runnable services whose kind property equals
    // wanted.
    return new SingleServiceReferenceManager(Runnable.class, properties, context);
  }

  /**
   * Records every instance passed to serviceChanged, null included, in the order the calls arrive.
   */
  private static class Recorder implements SingleServiceListener {
    final List<Object> seen = new ArrayList<Object>();

    @Override
    public void serviceChanged(Object serviceInstance) {
      seen.add(serviceInstance);
    }
  }

  @Test
  public void managerTracksBestMatchingService() {
    SingleServiceReferenceManager manager = manager();
    Recorder recorder = new Recorder();
    manager.addListener(recorder);
    Runnable first = () -> {}, better = () -> {};
    try {
      // No matching service is registered yet, so retrieval yields null.
      assertNull(manager.retrieveService());

      ServiceRegistration<Runnable> firstRegistration = register(first, "wanted", 0);
      ServiceRegistration<Runnable> betterRegistration = register(better, "wanted", 10);
      ServiceRegistration<Runnable> other = register(() -> {}, "other", 100);
      // Ranking 10 beats 0. The other-kind service is ignored despite its ranking of 100, because
      // it does not match the kind filter.
      assertSame(better, manager.retrieveService());

      // The expected notifications follow this order: first on its registration, better when it
      // outranks first, first again once better leaves, and null once first leaves. Removing other
      // changes nothing, and after close the new registration must produce no notification.
      betterRegistration.unregister();
      other.unregister();
      firstRegistration.unregister();
      manager.close();
      register(first, "wanted", 0).unregister();
      assertEquals(Arrays.asList(first, better, first, null), recorder.seen);
    } finally {
      // On the normal path close runs a second time here, so closing twice must not fail.
      manager.close();
    }
  }

  @Test
  public void removedOrFailingListenersDoNotStopOthers() {
    SingleServiceReferenceManager manager = manager();
    Recorder removed = new Recorder(), kept = new Recorder();
    // One listener throws and another removes itself during notification; neither may stop
    // delivery to the listeners added after them.
    manager.addListener(serviceInstance -> {
      throw new IllegalStateException();
    });
    manager.addListener(new SingleServiceListener() {
      @Override
      public void serviceChanged(Object serviceInstance) {
        manager.removeListener(this);
      }
    });
    manager.addListener(removed);
    manager.addListener(kept);
    // removed is dropped before any event happens, so it must record nothing.
    manager.removeListener(removed);
    try {
      // Registering and then unregistering produces two events, the service and then null, and
      // kept must receive both.
      register(() -> {}, "wanted", 0).unregister();
      assertEquals(0, removed.seen.size());
      assertEquals(2, kept.seen.size());
    } finally {
      manager.close();
    }
  }

  @Test
  public void bestCandidateHasHighestRankingThenLowestId() throws Exception {
    // Rankings are 1, 5 and 5. Service ids rise in registration order, so index 1 has a lower id
    // than index 2.
    List<ServiceRegistration<Runnable>> registrations = Arrays.asList(
      register(() -> {}, "ranked", 1), register(() -> {}, "ranked", 5), register(() -> {}, "ranked", 5));
    try {
      ServiceReference[] references = context.getServiceReferences(Runnable.class.getName(), "(kind=ranked)");
      // Index 1 wins: ranking 5 beats 1, and between the two services ranked 5 the lower id wins.
      assertEquals(registrations.get(1).getReference(), ServiceUtils.getBestCandidate(references));

      // The comparator sorts the least preferred first: ranking 1, then the later ranking-5
      // service with the higher id, then the best.
      Arrays.sort(references, new ServiceReferenceComparator());
      assertArrayEquals(new ServiceReference[] { registrations.get(0).getReference(),
        registrations.get(2).getReference(), registrations.get(1).getReference() }, references);
    } finally {
      for (ServiceRegistration<Runnable> registration : registrations) {
        registration.unregister();
      }
    }
  }

  @Test
  public void findsInstalledBundleByLocationIgnoringCase() throws Exception {
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    manifest.getMainAttributes().putValue(Constants.BUNDLE_MANIFESTVERSION, "2");
    manifest.getMainAttributes().putValue(Constants.BUNDLE_SYMBOLICNAME, "test.bundle");
    manifest.getMainAttributes().putValue(Constants.BUNDLE_VERSION, "1.2.3");
    ByteArrayOutputStream jar = new ByteArrayOutputStream();
    // Writes a jar that holds only the manifest, then passes it through JarUtils.createInMemoryJar
    // to get the bytes that are installed.
    new JarOutputStream(jar, manifest).close();
    byte[] bundleBytes = JarUtils.createInMemoryJar(new ByteArrayInputStream(jar.toByteArray())).getJarBytes();

    Bundle installed = context.installBundle("memory:Test-Bundle.jar", new ByteArrayInputStream(bundleBytes));
    try {
      // The location is looked up without regard to case, so this differently cased text must
      // still find the installed bundle.
      Bundle found = BundleContextUtils.findBundleByLocation("MEMORY:test-bundle.JAR", context);
      assertSame(installed, found);
      assertNull(BundleContextUtils.findBundleByLocation("memory:unknown.jar", context));

      // The headers are built here from the installed Bundle rather than from a Manifest.
      OsgiManifest osgiManifest = new OsgiManifest(new ManifestHeaders(found));
      assertEquals("test.bundle", osgiManifest.getSymbolicName());
      assertEquals(new Version(1, 2, 3), osgiManifest.getVersion());
    } finally {
      installed.uninstall();
    }
  }
}
