/*
 * Builds a temporary wizard home on disk in a fixed layout. It writes wizard.inf naming the
 * resource directory res, then writes the services definition, the wizard and the wizard tree
 * under res, each with QJML. The wizard passed in is changed before it is written: TestUI becomes
 * its only interface and two startup beans are added. A caller that changes the wizard further
 * must write wizard.xml again.
 */
package com.installshield.wizard;

import com.installshield.qjml.QJML;
import com.installshield.wizard.service.ServiceDef;
import com.installshield.wizard.service.ServicesDefinition;
import com.installshield.wizard.service.StringResolverMethodDef;
import com.installshield.wizard.service.system.SystemUtilServiceInitialize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Writes a wizard home directory as a build leaves it: wizard.inf, and the
 * services definition, wizard and tree under the resource id.
 */
public class TestWizardHome {

    public static File write(Wizard wizard, WizardBean root) throws Exception {
        File home = Files.createTempDirectory("wizard home").toFile();
        WizardInf inf = new WizardInf(WizardLoader.class.getName().getBytes());
        inf.setResId("res");
        OutputStream out = new FileOutputStream(new File(home, "wizard.inf"));
        inf.write(out);
        out.close();
        new File(home, "res").mkdir();
        // Each service is defined by its name, interface class and implementation class.
        // WizardServicesTest looks up systemUtilService by that name.
        ServicesDefinition services = new ServicesDefinition();
        services.putServiceDef(new ServiceDef("exitCodeService", "com.installshield.wizard.service.exitcode.ExitCodeService", "com.installshield.wizard.service.exitcode.PureJavaExitCodeServiceImpl"));
        services.putServiceDef(new ServiceDef("systemUtilService", "com.installshield.wizard.service.system.SystemUtilService", "com.installshield.wizard.service.system.PureJavaSystemUtilServiceImpl"));
        services.putStringResolverMethod(new StringResolverMethodDef(JavaPropertiesMethod.class.getName(), 3));
        services.putStringResolverMethod(new StringResolverMethodDef("com.installshield.util.LocalizedStringResolver", 3));
        QJML.write(services, ServicesDefinition.class, new File(home, "res/services.xml").getPath());
        wizard.setInterfaces(new WizardUI[] {new TestUI()});
        // This name matches TestUI.getName(), and TestUI is the only interface set just above.
        wizard.setInterfaceName("test");
        wizard.addStartupBean(new EchoOption());
        wizard.addStartupBean(new SystemUtilServiceInitialize());
        // The wizard is written only after its interface and startup beans are set, so the file
        // carries them.
        QJML.write(wizard, Wizard.class, new File(home, "res/wizard.xml").getPath());
        WizardTree tree = new WizardTree();
        tree.setRoot(root);
        QJML.write(tree, WizardTree.class, new File(home, "res/wizardTree.xml").getPath());
        return home;
    }
}
