package org.renlavia.osgi.commons.utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * <p>
 * Methods for interacting with jar archive files.
 * </p>
 */
public final class JarUtils {

  /**
   * Retrieves the {@link Manifest} from a Jar file on the file system
   * 
   * @param jarFile
   *          a java.io.File reference
   * @return the Jar file's {@link Manifest}
   */
  public static Manifest retrieveManifest(File jarFile) {

    Assert.notNull(jarFile, "Argument 'jarFile' can not be null");
    // notNull comes first because fileExists dereferences the file. Both checks fail before any
    // stream is opened.
    Assert.fileExists(jarFile, String.format("File '%s' does not exist",
      jarFile.getAbsoluteFile()));

    JarInputStream jarIn = null;
    FileInputStream jarFileIn = null;

    try {
      jarFileIn = new FileInputStream(jarFile);
      jarIn = new JarInputStream(jarFileIn);

      // May be null if the archive has no manifest; JarInputStream only recognizes one among the
      // first entries of the stream.
      return jarIn.getManifest();

    } catch (Throwable t) {
      // Throwable is caught, so errors as well as IOExceptions come back wrapped in a
      // RuntimeException.
      throw new RuntimeException(String.format(
        "Failed to retrieve manifest from JAR file: %s", t.getMessage()), t);
    } finally {
      // Closing jarIn also closes jarFileIn. The second call still matters when JarInputStream
      // construction failed and jarIn stayed null.
      IoUtils.closeIfPossible(jarIn);
      IoUtils.closeIfPossible(jarFileIn);
    }
  }

  /**
   * <p>
   * Creates an in-memory Jar file by copying the entries of
   * {@code originalJarInputStream} into the resultive OutputStream's backing
   * byte array.
   * </p>
   * <p>
   * The argument 'originalJarInputStream' will have been closed when the
   * method returns.
   * </p>
   * <p>
   * Note that no interpolation of any kind will be done to the
   * {@code META-INF/MANIFEST.MF} found in the original Jar.
   * </p>
   * 
   * @param originalJarInputStream
   *          an {@link InputStream} created over a preloaded Jar file
   * @return A {@link JarInfo} reference
   */
  public static JarInfo createInMemoryJar(InputStream originalJarInputStream) {
    Assert.notNull(originalJarInputStream,
      "Argument 'originalJarInputStream' can not be null");

    return createInMemoryJar(originalJarInputStream, null, false);
  }

  /**
   * <p>
   * Creates an in-memory Jar file by copying the entries of
   * {@code originalJarInputStream} into the resultive OutputStream's backing
   * byte array. If {@code manifest} is specified, it is merged into the
   * original Jar's manifest, or replaces it if
   * {@code replaceManifestCompletely} is {@code true}.
   * </p>
   * <p>
   * If {@code manifest} is {@code null} then the original Jar's
   * {@code META-INF/MANIFEST.MF} entry <b>will</b> be preserved even if
   * {@code replaceManifestCompletely} is {@code true}
   * </p>
   * <p>
   * The argument 'originalJarInputStream' will have been closed when the
   * method returns.
   * </p>
   * <p>
   * Note that no interpolation of any kind will be done to the
   * {@code META-INF/MANIFEST.MF} file found in the original Jar.
   * </p>
   * 
   * @param originalJarInputStream
   *          a {@link InputStream} instance
   * @param manifest
   *          the {@link Manifest} to merge or replace with, may be
   *          {@code null}
   * @param replaceManifestCompletely
   *          {@code true} to use {@code manifest} instead of the original one
   * @return A {@link JarInfo} reference
   */
  public static JarInfo createInMemoryJar(InputStream originalJarInputStream,
      Manifest manifest, boolean replaceManifestCompletely) {

    Assert.notNull(originalJarInputStream,
      "Argument 'originalJarInputStream' can not be null");

    JarInputStream jarIn = null;
    JarOutputStream jarOut = null;
    ByteArrayOutputStream jarBytesOut = new ByteArrayOutputStream();

    try {

      // An existing JarInputStream is used as is. Wrapping it again would read the current entry's
      // data as a new archive, and its manifest was already consumed at construction.
      jarIn =
        originalJarInputStream instanceof JarInputStream ? (JarInputStream) originalJarInputStream
          : new JarInputStream(originalJarInputStream);

      // Null only when neither the original jar nor the caller supplies a manifest.
      Manifest preparedManifest =
        getManifest(jarIn.getManifest(), manifest, replaceManifestCompletely);

      // grab a JarOutputStream
      if (preparedManifest != null) {
        // JarOutputStream writes the manifest itself as the first entry.
        jarOut = new JarOutputStream(jarBytesOut, preparedManifest);
      } else {
        jarOut = new JarOutputStream(jarBytesOut);
      }

      List<JarEntry> jarEntryList = new ArrayList<JarEntry>();

      JarEntry jarEntry = null;
      // One 4096-byte buffer is shared by all entry copies.
      byte[] dataBuffer = new byte[4096];

      // copy all entries
      while ((jarEntry = jarIn.getNextJarEntry()) != null) {
        // The name is compared ignoring case, so a differently cased manifest name is skipped too.
        if (!JarFile.MANIFEST_NAME.equalsIgnoreCase(jarEntry.getName())) {
          // the manifest, if any, is written by the JarOutputStream itself
          moveJarEntry(jarIn, jarOut, jarEntry, dataBuffer);
          // The list holds the JarEntry objects read from the original, in archive order.
          jarEntryList.add(jarEntry);
        }
      }

      // Closing writes the zip central directory. Taking the bytes before this would yield an
      // incomplete archive.
      jarOut.close();

      // The manifest here is not a copy: it can be the caller's own object or the original one,
      // and it is null when none exists.
      return new JarInfo(jarBytesOut.toByteArray(), preparedManifest,
        jarEntryList);

    } catch (IOException ioex) {
      // Only IOException is wrapped here; runtime failures propagate unchanged.
      throw new RuntimeException("Failed to create in-memory jar.", ioex);
    } finally {
      // Closing jarIn closes the wrapped original as well. The second call covers a failure while
      // constructing jarIn.
      IoUtils.closeIfPossible(jarIn); // close jar input stream
      IoUtils.closeIfPossible(originalJarInputStream); // close original input
                                                       // stream
    }
  }

  /**
   * Copies the {@link Attributes} of {@code fromManifest} to
   * {@code toManifest} by iterating over the key-values of it and merging them
   * with {@link Attributes#putValue(String, String)}
   * 
   * @param fromManifest
   *          a {@link Manifest} reference to copy the {@link Attributes} from
   * @param toManifest
   *          a {@link Manifest} reference to copy the {@link Attributes} to
   * @throws IllegalArgumentException
   *           if any of the argument parameters is {@code null}
   */
  public static void copyManifestEntries(Manifest fromManifest,
      Manifest toManifest) {

    Assert.notNull(fromManifest, "Argument 'fromManifest' can not be null");
    Assert.notNull(toManifest, "Argument 'toManifest' can not be null");

    Iterator<Map.Entry<Object, Object>> entriesIterator =
      fromManifest.getMainAttributes().entrySet().iterator();

    Map.Entry<Object, Object> entry = null;

    while (entriesIterator.hasNext()) {
      entry = entriesIterator.next();
      // Keys are Attributes.Name instances turned back into header names. putValue overwrites a
      // header of the same name, so fromManifest wins on conflicts. Only main attributes are
      // copied, not per-entry sections.
      toManifest.getMainAttributes().putValue(entry.getKey().toString(),
        entry.getValue().toString());
    }
  }

  /**
   * Copies the {@link Map} key-value pairs of {@code fromManifestHeaders} to
   * {@code toManifest} by iterating over the key-values of it and merging them
   * with {@link Attributes#putValue(String, String)}
   * 
   * @param fromManifestHeaders
   *          a {@link Map} of headers to copy from
   * @param toManifest
   *          a {@link Manifest} reference to copy the {@link Attributes} to
   * @throws IllegalArgumentException
   *           if any of the argument parameters is {@code null}
   */
  public static void copyManifestEntries(Map<String, String> fromManifestHeaders,
      Manifest toManifest) {

    Assert.notNull(fromManifestHeaders, "Argument 'fromManifestHeaders' can not be null");
    Assert.notNull(toManifest, "Argument 'toManifest' can not be null");

    for(Map.Entry<String, String> headerEntry : fromManifestHeaders.entrySet()) {
      // Attributes.Name validates each key, so a header name with spaces or other invalid
      // characters throws IllegalArgumentException.
      toManifest.getMainAttributes().putValue(headerEntry.getKey(), headerEntry.getValue());
    }
  }
  
  /**
   * Returns the proper manifest to set to the manifest output jar
   * stream out of the originalManifest and newManifest objects.
   * If originalManifest exists, it is taken as base for the new
   * manifest, merging the newManifest into it.
   * 
   * @param originalManifest  the manifest of the original jar, may be null.
   * @param newManifest the new manifest to set into the jar, may be null.
   * @param replaceCompletely if true, the new manifest is used as is
   *                          instead of being merged.
   */
  static Manifest getManifest(Manifest originalManifest,
                              Manifest newManifest,
                              boolean replaceCompletely) {

    Manifest resultiveManifest = null;

    /*
     * if the new manifest does not exist, the original manifest is used.
     */
    if (newManifest == null) {
      // replaceCompletely has no effect here; the original is returned as is, possibly null.
      return originalManifest;
    }

    /*
     * if the new manifest has to been seen for itself
     */
    if (replaceCompletely) {
      // add the MANIFEST_VERSION attribute to new manifest
      newManifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
      // Modifies the caller's manifest: Manifest-Version is set to 1.0 unconditionally,
      // overwriting any existing value.
      return newManifest;
    }

    // base the resultive manifest on the original one, if any
    if (originalManifest != null) {
      // Copied so that merging leaves the original manifest's main attributes untouched; new
      // values win on conflicts.
      resultiveManifest = new Manifest(originalManifest);
    } else {
      resultiveManifest = new Manifest();
    }

    // all values from the new manifest are added or updated.
    copyManifestEntries(newManifest, resultiveManifest);

    // return a not null manifest
    return resultiveManifest;
  }
  
  /**
   * Move an entry from JarInputStream to JarOutputStream.
   * 
   * @param jarIn        the JarInputStream as input.
   * @param jarOut       the JarOutputStream as output.
   * @param jarEntry     the entry to move instance.
   * @param data         the data buffer to use in write commands.
   * 
   * @throws IOException if any problem occurs.
   */
  static void moveJarEntry(JarInputStream jarIn, JarOutputStream jarOut, JarEntry jarEntry, byte[] data)
    throws IOException {

    // A copy of the input entry's metadata is written, but its compressed size is left to the
    // output stream, since recompressing can give another size.
    JarEntry outEntry = new JarEntry(jarEntry);
    outEntry.setCompressedSize(-1);
    jarOut.putNextEntry(outEntry);

    // read data
    byte[] bytes = readJarEntryBytes(jarEntry, jarIn, data);
    
    // write data
    jarOut.write(bytes, 0, bytes.length);
    
    // close both entries
    jarIn.closeEntry();
    // Closing the input entry positions jarIn at the next entry, and closing the output entry
    // finishes it in the archive.
    jarOut.closeEntry();
  }
  
  /**
   * Read all bytes of the current JarEntry from JarInputStream.
   * 
   * @param jarEntry
   * @param jarIn
   * @param data
   * @return the bytes of the entry
   * @throws IOException
   */
  static byte[] readJarEntryBytes(JarEntry jarEntry, JarInputStream jarIn, byte[] data)
    throws IOException {

    // The whole entry is buffered in memory before it is written.
    ByteArrayOutputStream entryBytesOut = new ByteArrayOutputStream();
    int bytesRead = -1;
    
    // read returns -1 at the end of the current entry, not at the end of the archive.
    while ((bytesRead = jarIn.read(data)) != -1) {
      entryBytesOut.write(data, 0, bytesRead);
    }
    
    entryBytesOut.close();
    
    return entryBytesOut.toByteArray();
  }
  
  // not meant to be instantiated
  private JarUtils() {}

  /**
   * <p>
   * Updated Jar information
   * </p>
   */
  public static class JarInfo {

    /**
     * The byte array and entry list are kept and returned without copying, so changes made by a
     * caller show through.
     */
    private final byte[] jarBytes;
    private final Manifest manifest;
    private final List<JarEntry> jarEntryList;

    /**
     * @return the bytes of the Jar
     */
    public byte[] getJarBytes() {
      return jarBytes;
    }

    /**
     * @return the Jar's manifest
     */
    public Manifest getManifest() {
      return manifest;
    }

    /**
     * @return the entries copied into the Jar
     */
    public List<JarEntry> getJarEntryList() {
      return jarEntryList;
    }

    public JarInfo(byte[] jarBytes, Manifest manifest,
        List<JarEntry> jarEntryList) {
      this.jarBytes = jarBytes;
      this.manifest = manifest;
      this.jarEntryList = jarEntryList;
    }
  }
}
