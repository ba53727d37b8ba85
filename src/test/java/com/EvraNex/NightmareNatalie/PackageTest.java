/*
 * Builds the resources with aapt2 into an APK and a text symbol table, then checks that every
 * field of each nested class of R appears in that table with the same value, and that the APK's
 * badging starts with BuildConfig's id and versions.
 */
package com.EvraNex.NightmareNatalie;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.Test;

public class PackageTest {
  private static String run(String... command) throws Exception {
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes());
    // The merged output doubles as the failure message, and reading it fully before waitFor keeps
    // the tool from blocking on a full pipe.
    assertTrue(output, process.waitFor() == 0);
    return output;
  }

  @Test
  public void packageHoldsEveryIdOfRAndTheVersionOfBuildConfig() throws Exception {
    run("aapt2", "compile", "--dir", "src/main/res", "-o", "target/res.zip");
    run("aapt2", "link", "target/res.zip", "--manifest", "src/main/AndroidManifest.xml",
        "-I", "/usr/share/android-framework-res/framework-res.apk", "-o", "target/app.apk",
        "--output-text-symbols", "target/R.txt");
    List<String> symbols = Files.readAllLines(Path.of("target/R.txt"));
    for (Class<?> type : R.class.getDeclaredClasses()) {
      for (Field field : type.getFields()) {
        // Zero-padding to eight hex digits turns a value of 0x7f01 into 0x00007f01.
        String line = String.format("int %s %s 0x%08x",
            type.getSimpleName(), field.getName(), field.getInt(null));
        assertTrue(line, symbols.contains(line));
      }
    }
    String badging = run("aapt", "dump", "badging", "target/app.apk");
    assertTrue(badging, badging.startsWith(String.format(
        "package: name='%s' versionCode='%d' versionName='%s'",
        BuildConfig.APPLICATION_ID, BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME)));
  }
}
