/*
 * Reads the manifest from the jar file named by the first argument and wraps it first as
 * ManifestHeaders and then as an OsgiManifest. It prints the symbolic name and the version, then
 * one line for each package in each import clause and export clause.
 */
import java.io.File;

import org.renlavia.osgi.commons.metadata.manifest.OsgiManifest;
import org.renlavia.osgi.commons.metadata.manifest.elements.PackageExportClause;
import org.renlavia.osgi.commons.metadata.manifest.elements.PackageImportClause;
import org.renlavia.osgi.commons.metadata.manifest.support.ManifestHeaders;
import org.renlavia.osgi.commons.utilities.JarUtils;

/**
 * Prints the OSGi headers of the bundle jar named by the first argument.
 */
public class ShowManifest {

  public static void main(String[] args) {
    // Expects at least one argument, the path of a jar file, resolved against the working
    // directory when it is relative.
    OsgiManifest manifest =
      new OsgiManifest(new ManifestHeaders(JarUtils.retrieveManifest(new File(args[0]))));

    System.out.println("Bundle-SymbolicName: " + manifest.getSymbolicName());
    System.out.println("Bundle-Version: " + manifest.getVersion());
    // A clause can name several packages, so the inner loop prints one line per package and
    // repeats that clause's version and resolution on each. The null check skips a manifest that
    // has no such header.
    if (manifest.getPackageImports() != null) {
      for (PackageImportClause imported : manifest.getPackageImports()) {
        for (String packageName : imported.getPackageNames()) {
          System.out.println("Import " + packageName + " " + imported.getVersion() + " "
            + imported.getResolution());
        }
      }
    }
    if (manifest.getPackageExports() != null) {
      for (PackageExportClause exported : manifest.getPackageExports()) {
        for (String packageName : exported.getPackageNames()) {
          System.out.println("Export " + packageName + " " + exported.getVersion());
        }
      }
    }
  }
}
