/*
 * Checks that each Assert precondition throws IllegalArgumentException with the caller's message
 * on bad input and returns quietly on good input. It also checks that IoUtils.closeIfPossible
 * swallows an IOException thrown by close and accepts null.
 */
package org.renlavia.osgi.commons.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AssertTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Passes only when the check throws IllegalArgumentException whose message is exactly bad.
   */
  private static void assertRejected(Runnable check) {
    try {
      check.run();
      fail();
    } catch (IllegalArgumentException expected) {
      assertEquals("bad", expected.getMessage());
    }
  }

  @Test
  public void rejectsWithCallersMessage() throws IOException {
    final File file = folder.newFile();
    final File dir = folder.getRoot();

    assertRejected(() -> Assert.notNull(null, "bad"));
    assertRejected(() -> Assert.hasText(" \t", "bad"));
    assertRejected(() -> Assert.notEmpty(Collections.emptyList(), "bad"));
    assertRejected(() -> Assert.notEmpty(new Object[0], "bad"));
    // A directory fails fileExists and a plain file fails dirExists, so the two checks tell them
    // apart.
    assertRejected(() -> Assert.fileExists(dir, "bad"));
    assertRejected(() -> Assert.dirExists(file, "bad"));

    // Surrounding white space is allowed as long as one other character remains.
    Assert.hasText(" x ", "bad");
    Assert.notEmpty(new Object[] { 1 }, "bad");
    Assert.fileExists(file, "bad");
    Assert.dirExists(dir, "bad");
  }

  @Test
  public void closesQuietly() {
    final boolean[] closed = new boolean[1];
    IoUtils.closeIfPossible(new Closeable() {
      @Override
      public void close() throws IOException {
        closed[0] = true;
        // The exception from close must not escape, and the flag proves close was still reached.
        throw new IOException("ignored");
      }
    });
    IoUtils.closeIfPossible(null);
    assertTrue(closed[0]);
  }
}
