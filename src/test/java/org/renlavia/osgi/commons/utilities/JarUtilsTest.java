/*
 * Builds small jars in memory with JarOutputStream and checks JarUtils against them. The checks
 * cover reading a manifest from a file, copying a jar into memory with its entry list and bytes,
 * and replacing or merging its manifest. They also cover reading an entry through a small buffer
 * and copying headers into a manifest. The two static helpers are shared by all tests; every jar
 * they make holds the manifest plus one entry, a/data.txt containing payload.
 */
package org.renlavia.osgi.commons.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.renlavia.osgi.commons.utilities.JarUtils.JarInfo;

public class JarUtilsTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Takes header names and values in alternating order and adds them after Manifest-Version.
   */
  static Manifest manifest(String... headers) {
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    for (int i = 0; i < headers.length; i += 2) {
      manifest.getMainAttributes().putValue(headers[i], headers[i + 1]);
    }
    return manifest;
  }

  /**
   * Closing the stream finishes the entry and writes the central directory, so the returned bytes
   * form a complete jar.
   */
  static byte[] jar(Manifest manifest) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    JarOutputStream jarOut = new JarOutputStream(bytes, manifest);
    jarOut.putNextEntry(new JarEntry("a/data.txt"));
    jarOut.write("payload".getBytes("UTF-8"));
    jarOut.close();
    return bytes.toByteArray();
  }

  @Test
  public void retrievesManifestAndRejectsMissingFile() throws IOException {
    File jarFile = folder.newFile("test.jar");
    FileOutputStream out = new FileOutputStream(jarFile);
    out.write(jar(manifest("Bundle-SymbolicName", "test.bundle")));
    out.close();

    assertEquals("test.bundle",
      JarUtils.retrieveManifest(jarFile).getMainAttributes().getValue("Bundle-SymbolicName"));

    try {
      // A missing file is reported as IllegalArgumentException.
      JarUtils.retrieveManifest(new File(folder.getRoot(), "missing.jar"));
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void inMemoryCopyKeepsEntriesAndManifest() throws IOException {
    JarInfo info = JarUtils.createInMemoryJar(
      new ByteArrayInputStream(jar(manifest("Bundle-SymbolicName", "test.bundle"))));

    // Only a/data.txt is listed; the manifest does not count as an entry.
    assertEquals(1, info.getJarEntryList().size());
    JarInputStream copy = new JarInputStream(new ByteArrayInputStream(info.getJarBytes()));
    assertEquals("test.bundle", copy.getManifest().getMainAttributes().getValue("Bundle-SymbolicName"));
    assertEquals("a/data.txt", copy.getNextJarEntry().getName());
    // The 3-byte buffer forces several reads to collect the 7-byte payload, with null passed as
    // the first argument.
    assertArrayEquals("payload".getBytes("UTF-8"),
      JarUtils.readJarEntryBytes(null, copy, new byte[3]));
    // There is no further entry, so the copy holds exactly what was written.
    assertNull(copy.getNextJarEntry());
    copy.close();
  }

  @Test
  public void copiesDeflatedEntryWithSizesInLocalHeader() throws IOException {
    byte[] data = "payload payload payload".getBytes("UTF-8");
    // The sizes and CRC are set before putNextEntry, so the local header carries them and no
    // trailing data descriptor is written. nowrap=true at the same level yields the same raw
    // deflate data that JarOutputStream produces.
    Deflater deflater = new Deflater(Deflater.BEST_SPEED, true);
    deflater.setInput(data);
    deflater.finish();
    CRC32 crc = new CRC32();
    crc.update(data);
    JarEntry entry = new JarEntry("sized.txt");
    entry.setSize(data.length);
    // deflate returns the compressed length, and 100 bytes is room enough for 23 input bytes. If
    // this length differed from what JarOutputStream writes, closing the entry would fail.
    entry.setCompressedSize(deflater.deflate(new byte[100]));
    entry.setCrc(crc.getValue());
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    JarOutputStream jarOut = new JarOutputStream(bytes);
    jarOut.setLevel(Deflater.BEST_SPEED);
    jarOut.putNextEntry(entry);
    jarOut.write(data);
    jarOut.close();

    JarInputStream copy = new JarInputStream(new ByteArrayInputStream(
      JarUtils.createInMemoryJar(new ByteArrayInputStream(bytes.toByteArray())).getJarBytes()));
    assertEquals("sized.txt", copy.getNextJarEntry().getName());
    // The 8-byte buffer takes three reads to collect the 23 data bytes.
    assertArrayEquals(data, JarUtils.readJarEntryBytes(null, copy, new byte[8]));
    copy.close();
  }

  @Test
  public void newManifestIsMergedOrReplacesOriginal() throws IOException {
    byte[] original = jar(manifest("Bundle-SymbolicName", "old", "Bundle-Version", "1.0"));

    // With false, the new manifest is merged in: Bundle-Version becomes 2.0 while
    // Bundle-SymbolicName is kept from the jar.
    Manifest merged = JarUtils.createInMemoryJar(new ByteArrayInputStream(original),
      manifest("Bundle-Version", "2.0"), false).getManifest();
    assertEquals("old", merged.getMainAttributes().getValue("Bundle-SymbolicName"));
    assertEquals("2.0", merged.getMainAttributes().getValue("Bundle-Version"));

    // With true, the written jar's manifest holds only the new headers, so the old symbolic name
    // is gone.
    JarInfo replaced = JarUtils.createInMemoryJar(new ByteArrayInputStream(original),
      manifest("Bundle-Version", "3.0"), true);
    Attributes written = new JarInputStream(new ByteArrayInputStream(replaced.getJarBytes()))
      .getManifest().getMainAttributes();
    assertNull(written.getValue("Bundle-SymbolicName"));
    assertEquals("3.0", written.getValue("Bundle-Version"));
  }

  @Test
  public void copiesHeadersIntoManifest() {
    Manifest target = manifest("Bundle-Version", "1.0", "Bundle-Name", "kept");
    // Accepts either a plain map or another Manifest; keys already present are overwritten and the
    // others are kept.
    JarUtils.copyManifestEntries(Collections.singletonMap("Bundle-Version", "2.0"), target);
    JarUtils.copyManifestEntries(manifest("Bundle-Vendor", "me"), target);

    assertEquals("2.0", target.getMainAttributes().getValue("Bundle-Version"));
    assertEquals("kept", target.getMainAttributes().getValue("Bundle-Name"));
    assertEquals("me", target.getMainAttributes().getValue("Bundle-Vendor"));
  }
}
