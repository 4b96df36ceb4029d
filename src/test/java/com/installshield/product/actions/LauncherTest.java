/*
 * Checks JVM resolution and shell launchers end to end. install builds a product tree with a JVM
 * resolution into the shared jvmDir and an Echo launcher, writes it as a home with a JVM service
 * and a bundled installer script, installs it with a fresh wizard's product service, and then
 * compiles Echo into the product's class path. The single test sets dir and jvmDir before the
 * first install, installs three products, runs their launchers through run and reads the shared
 * JVM's use count through count.
 */
package com.installshield.product.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.installshield.product.Product;
import com.installshield.product.ProductComponent;
import com.installshield.product.ProductTree;
import com.installshield.product.TestProductHome;
import com.installshield.product.service.product.ProductService;
import com.installshield.qjml.QJML;
import com.installshield.util.FileUtils;
import com.installshield.util.MainRunner;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.AsynchronousOperation;
import com.installshield.wizard.service.ServiceDef;
import com.installshield.wizard.service.ServicesDefinition;
import com.installshield.wizard.service.system.PureJavaSystemUtilServiceImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.tools.ToolProvider;

import org.junit.Test;

/**
 * Products resolve a JVM - the running one, or the one a bundled installer
 * puts in a folder two products share - and each writes a shell launcher; a
 * launcher starts its application on that JVM, or tells that no JVM was
 * found. Uninstalling counts the shared JVM down, and its folder goes with
 * the last product.
 */
public class LauncherTest {
    private File dir;
    /**
     * Shared JVM folder of every install; install reads it, so the test must set it first.
     */
    private File jvmDir;

    /**
     * Installs a product with a JVM resolution, of the running JVM or of the
     * bundled one, and a launcher of the class Echo, through the product
     * service of a wizard of its own.
     */
    private ProductService install(String uid, File location, boolean bundled) throws Exception {
        Product product = new Product();
        product.setKey(TestProductHome.key(uid, "1"));
        product.setInstallLocation(location.getPath());
        ProductTree tree = new ProductTree(product);
        tree.getUninstallerArchive().setActive(false);
        ProductComponent component = new ProductComponent();
        component.setKey(TestProductHome.key(uid + "-CORE", "1"));
        tree.add(product, component);

        JVMResolution resolution = new JVMResolution();
        resolution.setInstallLocation(jvmDir.getPath());
        UnixJVMResolutionExtra jvmExtra = new UnixJVMResolutionExtra();
        if (bundled) {
            jvmExtra.setUseCurrentJVM(false);
            jvmExtra.setBundledJVMResource("jvm/install.sh");
        }
        resolution.getExtendedProperties().put("unix", jvmExtra);
        tree.add(component, resolution);

        Launcher launcher = new Launcher();
        launcher.setTitle("Echo");
        launcher.setMainClass("Echo");
        launcher.setMainClassArguments("a");
        // Class path, system property and launcher file name all hold spaces, so each must reach
        // the JVM as one word; at run time "b c" is expected back as a single argument.
        launcher.setClassPath(new String[] {new File(location, "lib dir").getPath()});
        launcher.setSystemProperties(new String[] {"app.name=my app"});
        launcher.setJavaArguments("-Xmx64m");
        UnixLauncherExtra launcherExtra = new UnixLauncherExtra();
        launcherExtra.setFileName("bin/start echo");
        launcher.getExtendedProperties().put("unix", launcherExtra);
        tree.add(component, launcher);

        File home = new TestProductHome().write(tree);
        File servicesXml = new File(home, "res/services.xml");
        ServicesDefinition services = (ServicesDefinition)QJML.read(servicesXml.toURI().toURL(), ServicesDefinition.class);
        services.putServiceDef(new ServiceDef("jvmService", "com.installshield.wizard.service.jvm.JVMService", "com.installshield.wizard.service.jvm.PureJavaJVMServiceImpl"));
        QJML.write(services, ServicesDefinition.class, servicesXml.getPath());
        // the bundled JVM installer: it installs a java that tells it ran
        new File(home, "res/jvm").mkdir();
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        // Makes jre/bin/java a wrapper that prints resolved jvm to standard error and then execs
        // the running JVM's java with all its arguments, so a launcher on the bundled JVM still
        // runs Echo.
        Files.write(new File(home, "res/jvm/install.sh").toPath(), ("#!/bin/sh\nmkdir -p jre/bin\n"
            + "printf '#!/bin/sh\\necho resolved jvm >&2\\nexec \"%s\" \"$@\"\\n' '" + java + "' > jre/bin/java\n"
            + "chmod +x jre/bin/java\n").getBytes());

        ProductService ps = (ProductService)Wizard.loadWizard(home.getPath(), new String[0]).getServices().getService("productService");
        // The install is expected to return 0.
        assertEquals(new Integer(0), ps.installProduct("/product.xml", new AsynchronousOperation(), 1, 1));
        // Echo is compiled only after the install, into the lib dir on the launcher's class path;
        // it prints its arguments, app.name and java.home.
        File echo = new File(location, "lib dir/Echo.java");
        echo.getParentFile().mkdirs();
        Files.write(echo.toPath(), ("public class Echo { public static void main(String[] args) {"
            + " System.out.println(\"args=\" + java.util.Arrays.asList(args) + \" app.name=\" + System.getProperty(\"app.name\")"
            + " + \" java.home=\" + System.getProperty(\"java.home\")); } }").getBytes());
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, echo.getPath()));
        return ps;
    }

    private static String run(File launcher, String arg, int exitCode) throws Exception {
        // Runs the launcher with one extra argument, expecting the given exit code, and returns
        // its output.
        return MainRunner.exec(new String[] {launcher.getPath(), arg}, null, null, "", exitCode);
    }

    private String count() throws Exception {
        // JVMCount in the shared folder counts the installed products that use the bundled JVM.
        return FileUtils.readTextFromFile(new File(jvmDir, "JVMCount").getPath(), null).trim();
    }

    @Test
    public void aLauncherStartsItsApplicationOnTheResolvedJVMWhichTheLastUninstallRemoves() throws Exception {
        // The in-memory registry is static, so products left by other tests are cleared first.
        TestProductHome.MemoryRegistry.installed.removeAllElements();
        dir = Files.createTempDirectory("launcher").toFile();
        jvmDir = new File(dir, "shared jvm");
        File first = new File(dir, "first app");
        File second = new File(dir, "second app");
        File third = new File(dir, "third app");

        install("FIRST", first, false);
        File launcher = new File(first, "bin/start echo");
        assertTrue(launcher.canExecute());
        assertFalse("the running JVM stays where it is", jvmDir.exists());
        String out = run(launcher, "b c", 0);
        // The launcher's own argument a comes first, then "b c" as one argument; java.home shows
        // the running JVM was used.
        assertTrue(out, out.indexOf("args=[a, b c] app.name=my app java.home=" + System.getProperty("java.home")) != -1);

        ProductService secondService = install("SECOND", second, true);
        // The first bundled install creates the shared folder and sets the count to 1; the next
        // raises it to 2.
        assertTrue(new File(jvmDir, "jvm").isFile());
        assertEquals("1", count());
        ProductService thirdService = install("THIRD", third, true);
        assertEquals("2", count());
        launcher = new File(second, "bin/start echo");
        out = run(launcher, "b c", 0);
        // The wrapper's line shows the second launcher started on the bundled JVM.
        assertTrue(out, out.indexOf("resolved jvm") != -1);
        assertTrue(out, out.indexOf("args=[a, b c] app.name=my app") != -1);

        // Uninstalling SECOND deletes its launcher and counts the shared JVM down to 1 without
        // removing the folder.
        secondService.uninstallProduct("/product.xml", new AsynchronousOperation());
        assertFalse(launcher.exists());
        assertEquals("1", count());

        // without its JVM the launcher has nothing to start the application on
        File moved = new File(dir, "moved");
        // Moving the shared folder aside makes THIRD's launcher exit with 1 and the no-JRE
        // message; the folder is put back so the last uninstall finds it.
        assertTrue(jvmDir.renameTo(moved));
        out = run(new File(third, "bin/start echo"), "b", 1);
        assertTrue(out, out.indexOf("No Java Runtime Environment(JRE) was found on this system.") != -1);
        assertTrue(moved.renameTo(jvmDir));

        thirdService.uninstallProduct("/product.xml", new AsynchronousOperation());
        assertFalse(new File(third, "bin/start echo").exists());
        boolean deletedOnExit = false;
        // A subclass exposes the list of directories queued for recursive deletion at exit; after
        // the last uninstall the shared JVM folder must be in it.
        for (Enumeration e = new PureJavaSystemUtilServiceImpl() {
                Enumeration directories() {
                    return directoriesToRecursivelyDeleteOnExit();
                }
            }.directories(); e.hasMoreElements();)
            deletedOnExit |= new File((String)e.nextElement()).equals(jvmDir);
        assertTrue(deletedOnExit);
    }
}
