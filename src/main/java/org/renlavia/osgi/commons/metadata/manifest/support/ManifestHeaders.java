package org.renlavia.osgi.commons.metadata.manifest.support;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Manifest;

import org.osgi.framework.Bundle;

/**
 * <p>
 * A subclass of {@link java.util.HashMap} holding the main entries of a
 * {@code META-INF/MANIFEST.MF} as {@link String} keys and values.
 * </p>
 */
public class ManifestHeaders extends HashMap<String, String> {

  /**
   * Derived from the hash of "urn:" plus the fully qualified class name. It stays fixed across
   * builds but changes if the class is renamed or moved, and then previously serialized instances
   * can no longer be read.
   */
  private static final long serialVersionUID = ("urn:" + ManifestHeaders.class
      .getName()).hashCode();

  /**
   * Constructs a {@link ManifestHeaders} using the {@link Map}'s entries as
   * its backing set of entries
   * 
   * @param manifestHeadersMap
   *          a {@link Map} instance
   */
  public ManifestHeaders(Map<?, ?> manifestHeadersMap) {
    readEntries(manifestHeadersMap);
  }

  /**
   * Constructs a {@link ManifestHeaders} using the {@link Dictionary}'s
   * key-value entries as its backing set of entries
   * 
   * @param manifestHeadersDictionary
   *          a {@link Dictionary} instance
   */
  public ManifestHeaders(Dictionary<?, ?> manifestHeadersDictionary) {
    readEntries(manifestHeadersDictionary);
  }

  /**
   * <p>
   * Constructs a {@link ManifestHeaders} using the {@link Manifest}'s main
   * attributes as its backing set of entries.
   * </p>
   * <p>
   * Note, that unlike the {@link #ManifestHeaders(Map)} or
   * {@link #ManifestHeaders(Dictionary)} constructor this constructor is typed
   * specifically to a {@link Manifest}. A {@link Manifest} is <b>NOT</b> a
   * {@link Map} of {@code <String, String>} keys and values.
   * </p>
   * 
   * @param manifest
   *          a {@link Manifest} instance
   */
  public ManifestHeaders(Manifest manifest) {
    // The main attributes are a Map keyed by Attributes.Name, so the Map overload applies and each
    // key becomes the plain header name through toString.
    readEntries(manifest.getMainAttributes());
  }

  /**
   * <p>
   * Constructs a {@link ManifestHeaders} using the {@link Bundle}'s
   * {@code META-INF/MANIFEST.MF} entries as its backing set of entries.
   * </p>
   * 
   * @param bundle
   *          a {@link Bundle} instance
   */
  public ManifestHeaders(Bundle bundle) {
    readEntries(bundle.getHeaders());
  }

  /**
   * Reads a {@link Dictionary}'s key-value entries as its backing set of
   * entries
   * 
   * @param objectsDictionary
   *          a {@link Dictionary} instance
   */
  protected void readEntries(Dictionary<?, ?> objectsDictionary) {
    Enumeration<?> keys = objectsDictionary.keys();
    Object key = null;
    while (keys.hasMoreElements()) {
      key = keys.nextElement();
      // Keys and values are stored in their toString form, and a key repeated under the same
      // string overwrites the earlier entry.
      put(key.toString(), objectsDictionary.get(key).toString());
    }
  }

  /**
   * Reads a {@link Map}'s key-value entries as its backing set of entries
   * 
   * @param objectsMap
   *          a {@link Map} instance
   */
  protected void readEntries(Map<?, ?> objectsMap) {
    for (Map.Entry<?, ?> entry : objectsMap.entrySet()) {
      // Every key and value must be non-null here, since a null one makes toString throw
      // NullPointerException.
      put(entry.getKey().toString(), entry.getValue().toString());
    }
  }
}
