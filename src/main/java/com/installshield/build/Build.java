package com.installshield.build;

import com.installshield.archive.ArchiveEntry;
import com.installshield.archive.ArchiveFilter;
import com.installshield.archive.ArchiveTypeInfo;
import com.installshield.archive.ArchiveWriter;
import com.installshield.archive.ResourceWriterFactory;
import com.installshield.archive.index.ArchiveIndexWriter;
import com.installshield.archive.writers.ArchiveWriterFactory;
import com.installshield.archive.writers.AssemblyWriter;
import com.installshield.archive.writers.BaseInstallWriter;
import com.installshield.database.ConnectionDef;
import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.Product;
import com.installshield.product.ProductBean;
import com.installshield.product.ProductBuilder;
import com.installshield.product.ProductTree;
import com.installshield.product.actions.UninstallerArchive;
import com.installshield.product.service.product.ProductBeansPropertiesMethod;
import com.installshield.product.wizardbeans.ProductBeanPropertiesOption;
import com.installshield.qjml.QJML;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.JavaPropertiesMethod;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardInf;
import com.installshield.wizard.WizardLoader;
import com.installshield.wizard.WizardTree;
import com.installshield.wizard.service.ServicesDefinition;
import com.installshield.wizard.service.StringResolverMethodDef;
import com.installshield.wizard.service.WizardServicesFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

/**
 * The build command: it turns the definitions in a folder into an
 * installer archive, "&lt;output folder&gt;/disk1/setup.jar", that starts
 * with "java -jar" (with "-span", its required assemblies spanned into it),
 * or with "-assembly" into an assembly. The folder holds wizard.xml and
 * wizardTree.xml (the wizard and its tree), and may hold product.xml (the
 * product tree), the uninstaller wizard definitions the product's
 * uninstaller names, and isdb (the dialog database). The archive holds the
 * engine classes of this JVM's class path. The command exits with 1 when an
 * error was logged or a definition file is missing.
 */
public class Build {
    private static final String ARCHIVE_NAME = "setup.jar";
    private static final String ASSEMBLY = "-assembly";
    private static final String SPAN = "-span";

    public static void main(String[] args) throws Exception {
        // The form exists only with three arguments. In the check below, args.length == 3 is
        // tested before form.equals, so a null form is never dereferenced.
        String form = args.length == 3 ? args[0] : null;
        // Exit code 2 is for usage, 1 for a failed build.
        if (args.length != 2 && !(args.length == 3 && (form.equals(ASSEMBLY) || form.equals(SPAN)))) {
            System.err.println("use: Build [" + ASSEMBLY + " | " + SPAN + "] <definition folder> <output folder>");
            System.exit(2);
        }
        int errors;
        try {
            // The folder and the output are always the last two arguments, so the optional form
            // shifts nothing.
            errors = build(new File(args[args.length - 2]), args[args.length - 1], form);
        } catch (FileNotFoundException e) {
            System.err.println("err: " + e.getMessage());
            errors = 1;
        }
        if (errors > 0) {
            System.err.println("Build failed: " + errors + " error(s)");
            System.exit(1);
        }
    }

    /**
     * Builds the installer and returns the number of errors logged.
     */
    public static int build(File folder, String output) throws Exception {
        return build(folder, output, null);
    }

    /**
     * Builds the installer, with its required assemblies spanned into its own
     * resources when the form is "-span", or with the form "-assembly" the
     * assembly "&lt;output folder&gt;/&lt;uuid&gt;/&lt;version&gt;/assembly.dat" of the
     * product, which a required assembly names; returns the number of errors
     * logged, and says what it built when there were none.
     */
    public static int build(File folder, String output, String form) throws Exception {
        Wizard wizard = (Wizard)read(folder, "wizard.xml", Wizard.class);
        WizardTree tree = (WizardTree)read(folder, "wizardTree.xml", WizardTree.class);
        File productFile = new File(folder, "product.xml");
        // Without product.xml no product beans are built, and the wizard id and "1.0" name the
        // build.
        ProductTree product = productFile.isFile() ? (ProductTree)read(folder, "product.xml", ProductTree.class) : null;
        File isdb = new File(folder, "isdb");
        // Without isdb the temporary database starts empty.
        ISDatabaseDef database = new ISDatabaseDef(ConnectionDef.createTempDatabase(isdb.isFile() ? new FileInputStream(isdb) : null));

        String resId = wizard.getId();
        // wizard.inf is written only near the end, after the builds and the definitions.
        WizardInf inf = new WizardInf(WizardLoader.class.getName().getBytes());
        inf.setResId(resId);
        wizard.setWizardInf(inf);
        wizard.setWizardTree(tree);

        // the build resolves strings as the run time will
        ServicesDefinition services = new ServicesDefinition();
        services.putStringResolverMethod(new StringResolverMethodDef(JavaPropertiesMethod.class.getName(), 3));
        services.putStringResolverMethod(new StringResolverMethodDef(LocalizedStringResolver.class.getName(), 3));
        wizard.setBuildtimeServices(WizardServicesFactory.createLocalWizardServices(resId, folder.getAbsolutePath(), "", new ServicesDefinition(services), wizard, null));

        String uuid = resId;
        String version = "1.0";
        if (product != null && product.getRoot() instanceof Product) {
            uuid = ((Product)product.getRoot()).getKey().getUID();
            version = ((Product)product.getRoot()).getKey().getVersion().toString();
        }
        // The form picks the writer: "-assembly" an assembly, "-span" a suite installer, none a
        // plain installer, both named setup.jar.
        ArchiveWriter writer;
        if (ASSEMBLY.equals(form))
            writer = ArchiveWriterFactory.createAssemblyWriter(uuid, version, wizard.getName(), 0, 0, true, output, resId, "",
                new ArchiveIndexWriter(), "en", null);
        else if (SPAN.equals(form))
            writer = ArchiveWriterFactory.createSuiteInstallWriter(null, output, uuid, resId, wizard.getName(), wizard.getTitle(), version,
                0, 0, "en", "en", null, null, null, new ArchiveTypeInfo(ARCHIVE_NAME));
        else
            writer = ArchiveWriterFactory.createInstallWriter(null, output, uuid, resId, wizard.getName(), wizard.getTitle(), version,
                0, 0, "en", "en", null, null, null, new ArchiveTypeInfo(ARCHIVE_NAME));
        BuildSupport support = new BuildSupport(wizard, writer, services, database);

        // An assembly gets no manifest and no engine, so it cannot start with "java -jar" on its
        // own.
        if (!ASSEMBLY.equals(form)) {
            writer.putClassResource(Wizard.createManifest().getInputStream(), "META-INF/MANIFEST.MF");
            // the launcher and engine, and the database engine of the dialog database
            putEngine(writer, Class.forName("run"));
            putEngine(writer, Class.forName("org.hsqldb.jdbc.JDBCDriver"));
        }

        // The wizard and the product beans are built before services.xml is put, since both add
        // services and resolvers that the file must hold.
        wizard.build(support);
        if (product != null)
            buildProduct(product, folder, support);
        support.putDefinition(services, ServicesDefinition.class, "/services.xml");
        // Definitions are written after services.xml is put, so it goes out with the rest.
        support.writeDefinitions();

        // the dialog database, as the wizard's build left it
        ByteArrayOutputStream script = new ByteArrayOutputStream();
        // The script is taken after the builds, which add events to the database through the
        // support.
        database.writeScript(script);
        support.putResource(new ByteArrayInputStream(script.toByteArray()), "isdb");
        writer.putClassResource(inf.getInputStream(), "wizard.inf");
        writer.write();
        // Errors logged by the support and errors of the writer both count.
        int errors = support.getErrorCount() + writer.getErrorCount();
        if (errors == 0)
            System.out.println("Built " + (writer instanceof AssemblyWriter ? ((AssemblyWriter)writer).getArchiveFileName() : ((BaseInstallWriter)writer).getArchiveFileName()));
        return errors;
    }

    /**
     * The exclusions are read only after every product bean was built, since beans add them
     * through excludeUninstallerResource.
     */
    private static void buildProduct(ProductTree product, File folder, BuildSupport support) throws IOException {
        support.putRequiredService("productService");
        support.putRequiredService("fileService");
        support.putStringResolverMethod(new StringResolverMethodDef(ProductBeansPropertiesMethod.class.getName(), 3));
        support.getWizard().addStartupBean(new ProductBeanPropertiesOption());
        buildBean(product.getRoot(), product, support);
        UninstallerArchive uninstaller = product.getUninstallerArchive();
        buildBean(uninstaller, product, support);
        buildBean(product.getUninstallerLauncher(), product, support);
        buildBean(product.getUninstallerJVMResolution(), product, support);
        String[] exclusions = support.getUninstallerExclusions();
        for (int i = 0; i < exclusions.length; i++)
            uninstaller.putResourceExclusion(exclusions[i]);
        // the uninstaller's wizard, put where the uninstaller looks for it
        if (uninstaller.isActive() && uninstaller.getUninstallerWizard() != null) {
            // The uninstaller's wizard and tree are read from the definition folder under the
            // names the uninstaller gives, and stored under those same names.
            support.putDefinition(read(folder, uninstaller.getUninstallerWizard(), Wizard.class), Wizard.class, uninstaller.getUninstallerWizard());
            support.putDefinition(read(folder, uninstaller.getUninstallerWizardTree(), WizardTree.class), WizardTree.class, uninstaller.getUninstallerWizardTree());
        }
        support.putDefinition(product, ProductTree.class, "/product.xml");
    }

    /**
     * A bean of both types runs both builds. Parents are built before their children, depth first.
     */
    private static void buildBean(ProductBean bean, ProductTree product, BuildSupport support) {
        if (bean instanceof GenericSoftwareObject)
            ((GenericSoftwareObject)bean).build(support);
        if (bean instanceof ProductBuilder)
            ((ProductBuilder)bean).build(support);
        for (Enumeration e = product.children(bean); e.hasMoreElements(); )
            buildBean((ProductBean)e.nextElement(), product, support);
    }

    /**
     * Puts the classes and resources of the class path entry that holds the
     * class, less its folders, manifest and signatures.
     */
    private static void putEngine(ArchiveWriter writer, Class engineClass) throws Exception {
        // The code source is either a jar or a class folder.
        String location = new File(engineClass.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        writer.putArchive(location, new ArchiveFilter() {
            public boolean filter(ArchiveEntry entry, ResourceWriterFactory factory) {
                // The name is upper-cased, so META-INF is matched in any case.
                // "meta-inf/services/x" is kept, while the manifest, signature files and folder
                // entries are dropped.
                String name = entry.getName().replace(File.separatorChar, '/').toUpperCase();
                return !name.endsWith("/") && (!name.startsWith("META-INF/") || name.startsWith("META-INF/SERVICES/"));
            }
        });
    }

    /**
     * The stream is closed even when parsing fails. A missing file throws FileNotFoundException.
     */
    private static Object read(File folder, String name, Class type) throws IOException {
        InputStream in = new FileInputStream(new File(folder, name));
        try {
            return QJML.read(in, type);
        } finally {
            in.close();
        }
    }
}
