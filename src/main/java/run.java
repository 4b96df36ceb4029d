import com.installshield.boot.BootInf;
import com.installshield.boot.Bootstrap;
import com.installshield.boot.BootstrapInfo;
import com.installshield.boot.CoreFileUtils;
import com.installshield.boot.SetupCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The launcher of an installer archive ("java -jar setup.jar"): it reads the
 * archive's boot information, makes the archive the install data of its root
 * assembly and starts the boot information's start class with the command
 * line arguments.
 */
public class run {

    public static void main(String[] args) throws Exception {
        // The archive is wherever this class was loaded from: the jar, or a class folder when run
        // unpacked. Going through the URI decodes escaped characters such as spaces.
        String archive = new File(run.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();
        BootInf bootInf = new BootInf();
        // "run.inf" beside the archive comes first, then the one inside it
        File beside = new File(CoreFileUtils.getParent(archive), "run.inf");
        InputStream in = null;
        ZipFile zip = null;
        if (beside.isFile()) {
            in = new FileInputStream(beside);
        } else if (new File(archive).isDirectory()) {
            if (new File(archive, "run.inf").isFile())
                in = new FileInputStream(new File(archive, "run.inf"));
        } else {
            zip = new ZipFile(archive);
            ZipEntry entry = zip.getEntry("run.inf");
            if (entry != null)
                in = zip.getInputStream(entry);
        }
        // Without any run.inf, the boot information keeps its defaults.
        if (in != null) {
            bootInf.read(in);
            in.close();
        }
        if (zip != null)
            zip.close();
        // external wizards lie beside the wizard home: the archive, or the one "-home" names
        String home = args.length >= 2 && args[0].equals("-home") ? new File(args[1]).getAbsolutePath() : archive;
        SetupCache cache = new SetupCache(archive, CoreFileUtils.getParent(home));
        // boot information that names a root data location (an uninstaller's) has the install
        // data of its root, assembly.dat, in that folder
        String installData = archive;
        // Otherwise the archive itself is the root's install data.
        if (bootInf.getRootDataLocation() != null)
            installData = new File(new File(CoreFileUtils.getParent(archive), bootInf.getRootDataLocation()), "assembly.dat").getCanonicalPath();
        cache.putInstallDataFileName(bootInf.getRootUUID(), bootInf.getRootVersion(), installData);
        // The cache is set globally before the start class is loaded, so the started code finds
        // it.
        SetupCache.setSetupCache(cache);
        // With no start class named, the wizard is started.
        String startClass = bootInf.getStartClass() != null ? bootInf.getStartClass() : "com.installshield.wizard.Wizard";
        // The start class needs a public no-argument constructor and must implement Bootstrap.
        Bootstrap bootstrap = (Bootstrap)Class.forName(startClass).newInstance();
        bootstrap.startup(new BootstrapInfo(args, bootInf));
    }
}
