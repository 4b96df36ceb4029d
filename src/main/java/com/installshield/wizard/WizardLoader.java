package com.installshield.wizard;

import com.installshield.boot.CoreURLUtils;
import com.installshield.qjml.QJML;
import com.installshield.wizard.service.ServicesDefinition;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads a wizard from its home, a jar or zip file or a directory: the
 * wizard.inf at its root names the resource id folder that holds the services
 * definition, the wizard and its tree.
 */
public class WizardLoader {
    private static final String WIZARD_INF = "wizard.inf";
    private static final String SERVICES_DEF = "/services.xml";

    public WizardLoader() {
    }

    /**
     * Returns the URL of an entry of a wizard home.
     */
    private static URL createURL(String home, String entry) throws IOException {
        while (entry.startsWith("/"))
            entry = entry.substring(1);
        // Leading slashes are stripped so the join has one: home h and "/res1/wizard.xml" give
        // "h+/res1/wizard.xml".
        return new URL("archive", "", -1, CoreURLUtils.encodeArchiveURLPath(home + "+/" + entry));
    }

    /**
     * Loads the wizard of a home, its beans' classes from the home when the
     * running program lacks them (a suite's child installer holds its own).
     */
    public Wizard load(String home, String[] args) throws WizardException {
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        try {
            // Only a home that exists on disk is added; its loader asks the previous one first, so
            // the running program's classes win.
            if (new File(home).exists())
                thread.setContextClassLoader(new URLClassLoader(new URL[] {new File(home).toURI().toURL()}, loader));
            WizardInf inf = new WizardInf(WizardLoader.class.getName().getBytes());
            // wizard.inf is read first because it names the resource id folder and the definition
            // paths the reads below use.
            InputStream in = createURL(home, WIZARD_INF).openStream();
            try {
                inf.read(in);
            } finally {
                in.close();
            }
            String resId = inf.getResId();
            ServicesDefinition def = (ServicesDefinition)QJML.read(createURL(home, resId + SERVICES_DEF), ServicesDefinition.class);
            Wizard wizard = (Wizard)QJML.read(createURL(home, resId + inf.getWizard()), Wizard.class);
            WizardTree tree = (WizardTree)QJML.read(createURL(home, resId + inf.getWizardTree()), WizardTree.class);
            wizard.setHome(home);
            wizard.setWizardInf(inf);
            wizard.setServicesDefinition(def);
            wizard.setCommandLineArgs(args);
            wizard.setWizardTree(tree);
            return wizard;
        } catch (IOException e) {
            // Only IOException becomes code 100; the previous context loader is restored either
            // way.
            throw new WizardException(100, "cannot load the wizard of " + home + ": " + e.getMessage());
        } finally {
            thread.setContextClassLoader(loader);
        }
    }
}
