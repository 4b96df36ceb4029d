package com.installshield.build;

import com.installshield.util.MainRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;

import org.junit.Test;

/**
 * The README's example: its build script writes the installer, which
 * installs the product in the console; the launcher it writes starts the
 * application and the uninstaller it writes removes the product. A
 * definition naming a missing file fails the build.
 */
public class ExampleInstallerTest {
    private static final String JAVA = new File(System.getProperty("java.home"), "bin/java").getPath();

    private static String run(File dir, String[] command, String input, int exitCode) throws Exception {
        return MainRunner.exec(command, dir, new String[] {"PATH=" + new File(JAVA).getParent() + File.pathSeparator + System.getenv("PATH")}, input, exitCode);
    }

    private static File copyExample() throws Exception {
        Path from = new File("examples/hello").toPath();
        Path base = Files.createTempDirectory("example");
        Path to = base.resolve("examples/hello");
        for (Iterator i = Files.walk(from).iterator(); i.hasNext(); ) {
            Path p = (Path) i.next();
            if (p.toString().indexOf("target") != -1 || p.getFileName().toString().equals("isdb"))
                continue;
            Path target = to.resolve(from.relativize(p).toString());
            if (Files.isDirectory(p))
                Files.createDirectories(target);
            else
                Files.copy(p, target, StandardCopyOption.COPY_ATTRIBUTES);
        }
        // the engine the script builds with, as at the project's root
        Files.createSymbolicLink(base.resolve("target"), new File("target").getAbsoluteFile().toPath());
        return to.toFile();
    }

    @Test
    public void theExampleBuildsInstallsRunsAndUninstalls() throws Exception {
        File example = copyExample();
        run(example, new String[] {"sh", "build.sh"}, "", 0);
        File home = new File(example, "home");
        String setup = new File(example, "target/installer/disk1/setup.jar").getPath();

        String out = run(example, new String[] {JAVA, "-Duser.home=" + home, "-jar", setup, "-console"}, "\n\n\n\n", 0);
        File installed = new File(home, "hello-world");
        assertTrue(out, out.indexOf("Hello World is installed in " + installed) != -1);
        assertTrue(new File(installed, "README.txt").isFile());
        assertEquals("Hello, there!\n", run(example, new String[] {new File(installed, "bin/hello").getPath(), "there"}, "", 0));

        run(example, new String[] {JAVA, "-Duser.home=" + home, "-jar", new File(installed, "_uninst/uninstall.jar").getPath(), "-console"}, "\n\n\n", 0);
        assertFalse(new File(installed, "README.txt").exists());
        assertFalse(new File(installed, "bin").exists());
        assertFalse(new File(installed, "_uninst").exists());
        assertFalse(installed.exists());
    }

    @Test
    public void aDefinitionNamingAMissingFileFailsTheBuild() throws Exception {
        File example = copyExample();
        run(example, new String[] {"sh", "build.sh"}, "", 0);
        File product = new File(example, "product.xml");
        Files.write(product.toPath(), new String(Files.readAllBytes(product.toPath())).replace("<string>files</string>", "<string>no such files</string>").getBytes());
        String out = run(example, new String[] {JAVA, "-cp", "../../target/classes:../../target/lib/*:target/classes",
            "com.installshield.build.Build", ".", "target/again"}, "", 1);
        assertTrue(out, out.indexOf("Files source not found: no such files") != -1);
        assertTrue(out, out.indexOf("Build failed: 1 error(s)") != -1);
    }
}
