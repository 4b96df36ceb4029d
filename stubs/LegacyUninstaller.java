/*
 * Stands in for the uninstaller of an install that an earlier engine
 * generation made (one that wrote no assembly.dat): the uninstall archive that
 * LegacyUninstallWizardAction finds through the install's record in
 * vpd.properties and runs silently before an install.
 *
 * Recording an earlier install, run from this file:
 *
 *   java stubs/LegacyUninstaller.java <registry folder> <uid> <version> <location>
 *
 * makes <location> with a file of the install (README.txt) and its
 * uninstaller, <location>/_uninst/uninstall.jar (this program), and adds the
 * install's record to <registry folder>/vpd.properties.
 *
 * Uninstalling, in the forms the action starts:
 *
 *   java -jar <location>/_uninst/uninstall.jar -silent -log [!]<log file> [-options <file>]
 *   <launcher> -silent -is:log <log file> [-options <file>]
 *
 * removes <location> and the install's record, and writes what it did to the
 * log file. It has no interface: without -silent it does nothing and exits
 * with 1.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class LegacyUninstaller {
    private static final String OWN = "uninstall.properties";

    public static void main(String[] args) throws Exception {
        if (args.length == 4 && !args[0].startsWith("-")) {
            record(new File(args[0]).getAbsoluteFile(), args[1], args[2], new File(args[3]).getAbsoluteFile());
            return;
        }
        boolean silent = false;
        String log = null;
        String options = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-silent"))
                silent = true;
            else if ((args[i].equals("-log") || args[i].equals("-is:log")) && i + 1 < args.length)
                log = args[++i];
            else if (args[i].equals("-options") && i + 1 < args.length)
                options = args[++i];
        }
        if (!silent) {
            System.err.println("use: -silent -log [!]<log file> | -is:log <log file> [-options <file>]");
            System.exit(1);
        }

        Properties own = new Properties();
        InputStream in = LegacyUninstaller.class.getResourceAsStream("/" + OWN);
        own.load(in);
        in.close();
        File vpd = new File(own.getProperty("registry"), "vpd.properties");
        String prefix = own.getProperty("record") + ".";
        Properties records = load(vpd);
        File location = new File(records.getProperty(prefix + "location"));
        delete(location);
        // the other records stay as they are written
        StringBuffer kept = new StringBuffer();
        String[] lines = new String(Files.readAllBytes(vpd.toPath())).split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].startsWith(prefix))
                kept.append(lines[i]).append('\n');
        }
        Files.write(vpd.toPath(), kept.toString().getBytes());

        if (log != null) {
            FileWriter w = new FileWriter(log.startsWith("!") ? log.substring(1) : log);
            w.write("removed " + records.getProperty(prefix + "uid") + " " + records.getProperty(prefix + "version") + " from " + location
                + (options != null ? " with the options of " + options : "") + "\n");
            w.close();
        }
    }

    private static void record(File registry, String uid, String version, File location) throws IOException {
        File vpd = new File(registry, "vpd.properties");
        Properties records = load(vpd);
        int n = 1;
        while (records.getProperty(n + ".uid") != null)
            n++;

        File uninstaller = new File(location, "_uninst");
        uninstaller.mkdirs();
        Files.write(new File(location, "README.txt").toPath(), (uid + " " + version + ", installed by an earlier engine generation\n").getBytes());
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, LegacyUninstaller.class.getName());
        JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(uninstaller, "uninstall.jar")), manifest);
        jar.putNextEntry(new JarEntry(LegacyUninstaller.class.getName() + ".class"));
        InputStream in = LegacyUninstaller.class.getResourceAsStream(LegacyUninstaller.class.getName() + ".class");
        in.transferTo(jar);
        in.close();
        Properties own = new Properties();
        own.setProperty("registry", registry.getPath());
        own.setProperty("record", String.valueOf(n));
        jar.putNextEntry(new JarEntry(OWN));
        own.store(jar, null);
        jar.close();

        registry.mkdirs();
        FileWriter w = new FileWriter(vpd, true);
        w.write(n + ".uid=" + uid + "\n" + n + ".version=" + version + "\n" + n + ".location=" + location + "\n"
            + n + ".uninstaller=_uninst|uninstall.jar\n");
        w.close();
    }

    private static Properties load(File file) throws IOException {
        Properties p = new Properties();
        if (file.isFile()) {
            InputStream in = new FileInputStream(file);
            p.load(in);
            in.close();
        }
        return p;
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        f.delete();
    }
}
