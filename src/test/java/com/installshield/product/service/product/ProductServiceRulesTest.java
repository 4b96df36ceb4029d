/*
 * Exercises the product service of wizards built from in-memory product trees. Each test writes a
 * ProductTree to a TestProductHome, loads a Wizard from that home, and drives its "productService"
 * at "/product.xml". The tests cover an install into a destination that cannot be written, reading
 * and overriding bean and tree properties, requirement checks and filtering, and resolving a
 * suite's product reference into the part's own wizard. The requirements test depends on the
 * static TestProductHome.MemoryRegistry list, which it clears before use.
 */
package com.installshield.product.service.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.installshield.product.DynamicProductReference;
import com.installshield.product.DynamicSuite;
import com.installshield.product.Product;
import com.installshield.product.ProductFeature;
import com.installshield.product.ProductTree;
import com.installshield.product.SoftwareObjectReference;
import com.installshield.product.TestProductHome;
import com.installshield.product.wizardbeans.FilterMissingRequirements;
import com.installshield.product.wizardbeans.ResolveSuiteProductProperties;
import com.installshield.util.FileUtils;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.AsynchronousOperation;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

import java.io.File;
import java.util.Properties;

import org.junit.Test;

/**
 * The rules the product service's jobs rest on: a destination that cannot be
 * written, overriding the product definition, product tree and bean
 * properties ($P, -P), missing requirements, and the products of a suite.
 */
public class ProductServiceRulesTest {

    /**
     * Builds the root product with bean id "product" and uid PRODUCT version 1. Tests reach it as
     * $P(product.…) or by passing a null bean id, which reads the root's properties.
     */
    private static Product product(String location) {
        Product product = new Product();
        product.setBeanId("product");
        product.setDisplayName("Product");
        product.setKey(TestProductHome.key("PRODUCT", "1"));
        product.setInstallLocation(location);
        return product;
    }

    /**
     * Builds a feature whose single requirement is a reference to requiredUid version 1. When
     * requiredUid is "PRODUCT", the feature requires its own product, which the filter test treats
     * as met.
     */
    private static ProductFeature feature(String id, String requiredUid) {
        ProductFeature f = new ProductFeature();
        f.setBeanId(id);
        f.setDisplayName(id);
        SoftwareObjectReference ref = new SoftwareObjectReference();
        ref.setKey(TestProductHome.key(requiredUid, "1"));
        f.setRequired(new SoftwareObjectReference[] {ref});
        return f;
    }

    /**
     * Deactivates the uninstaller archive before the tree is written. The wizard is then loaded
     * from the written home with no command-line arguments.
     */
    private static Wizard load(ProductTree tree) throws Exception {
        tree.getUninstallerArchive().setActive(false);
        return Wizard.loadWizard(new TestProductHome().write(tree).getPath(), new String[0]);
    }

    @Test
    public void refusesADestinationThatCannotBeWritten() throws Exception {
        // The temp path is a regular file, so a child path under it can never be made into a
        // directory.
        File file = File.createTempFile("not a directory", ".txt");
        String destination = new File(file, "app").getPath();
        ProductTree tree = new ProductTree(product(destination));
        ProductService ps = (ProductService)load(tree).getServices().getService("productService");
        try {
            // The install is expected to throw error code 200 with a message naming the
            // destination, and to leave nothing at that path.
            ps.installProduct("/product.xml", new AsynchronousOperation(), 1, 1);
            fail("installed");
        } catch (ServiceException e) {
            assertEquals(200, e.getErrorCode());
            assertEquals("The destination " + destination + " cannot be written.", e.getMessage());
        }
        assertFalse(new File(destination).exists());
    }

    @Test
    public void readsAndSetsPropertiesAndOverridesTheDefinition() throws Exception {
        ProductTree tree = new ProductTree(product("/opt/product"));
        tree.add(tree.getRoot(), feature("core", "PRODUCT"));
        Wizard wizard = load(tree);
        WizardServices services = wizard.getServices();
        GenericProductService ps = (GenericProductService)services.getService("productService");

        // $P(bean.property) resolves against the loaded tree by bean id.
        assertEquals("core", services.resolveString("$P(core.displayName)"));
        // The -P option text has the form "beanId.property=value". The assertion after the
        // override below shows that this value still applies to an overriding tree.
        ps.processProductBeanPropertiesOption("/product.xml", "core.active=false");
        // Tree properties are addressed with the "productTree." prefix; reading without the prefix
        // throws error code 315.
        ps.setProductTreeProperty("/product.xml", "productTree.logFile", "install.log");
        assertEquals("install.log", ps.getProductTreeProperty("/product.xml", "productTree.logFile"));
        try {
            ps.getProductTreeProperty("/product.xml", "logFile");
            fail("read without the prefix");
        } catch (ServiceException e) {
            assertEquals(315, e.getErrorCode());
        }

        // The fetched tree is edited and installed as an override, so $P now sees "Changed".
        // Removing the override restores the definition's display name, "Product".
        ProductTree changed = ps.getSoftwareObjectTree("/product.xml");
        changed.getRoot().setDisplayName("Changed");
        ProductServiceUtils.overrideProductTree("/product.xml", changed, services);
        assertEquals("Changed", services.resolveString("$P(product.displayName)"));
        assertEquals("the -P value is kept", Boolean.FALSE, ps.getProductBeanProperty("/product.xml", "core", "active"));
        ProductServiceUtils.removeProductTreeOverride("/product.xml", services);
        assertEquals("Product", ps.getProductBeanProperty("/product.xml", null, "displayName"));

        // The written XML must contain the feature's bean id as a string element, which shows the
        // feature was serialized.
        String written = File.createTempFile("product", ".xml").getPath();
        ps.writeProductTree("/product.xml", written);
        assertTrue(FileUtils.readTextFromFile(written, null).indexOf("<string>core</string>") > 0);
    }

    @Test
    public void filtersOutTheBeansWhoseRequirementsAreMissing() throws Exception {
        // The list is static and shared, so it is cleared first; only LIB version 2 is then
        // installed. The test expects needsLib, which requires LIB version 1, to stay active, so
        // version 2 satisfies it.
        TestProductHome.MemoryRegistry.installed.removeAllElements();
        Product lib = product("/opt/lib");
        lib.setKey(TestProductHome.key("LIB", "2"));
        TestProductHome.MemoryRegistry.installed.addElement(lib);
        // The parent of a fresh temp file is an existing directory, used here as the install
        // location.
        ProductTree tree = new ProductTree(product(File.createTempFile("tmp", "").getParent()));
        tree.add(tree.getRoot(), feature("needsLib", "LIB"));
        tree.add(tree.getRoot(), feature("needsNothing", "PRODUCT"));
        tree.add(tree.getRoot(), feature("needsMissing", "MISSING"));
        Wizard wizard = load(tree);
        ProductService ps = (ProductService)wizard.getServices().getService("productService");

        // "requirements" fails because of the MISSING uid, and that makes the overall
        // CHECK_PASSED_KEY false. After overrideChecks names that check, the same run passes.
        String[] checks = ps.getInstallCheckNames("/product.xml");
        Properties results = ps.executeChecks("/product.xml", checks, "ifInstalling");
        assertEquals("false", results.getProperty("requirements"));
        assertEquals("false", results.getProperty(ProductService.CHECK_PASSED_KEY));
        ps.overrideChecks("/product.xml", new String[] {"requirements"});
        assertEquals("true", ps.executeChecks("/product.xml", checks, "ifInstalling").getProperty(ProductService.CHECK_PASSED_KEY));

        // The filter sets active, installable and enabled to false only on the bean with an unmet
        // requirement. needsLib and needsNothing keep their values, and the one missing
        // requirement is still reported.
        FilterMissingRequirements filter = new FilterMissingRequirements();
        filter.setWizard(wizard);
        filter.execute(null);
        assertEquals(Boolean.FALSE, ps.getProductBeanProperty("/product.xml", "needsMissing", "active"));
        assertEquals(Boolean.FALSE, ps.getProductBeanProperty("/product.xml", "needsMissing", "installable"));
        assertEquals(Boolean.FALSE, ps.getProductBeanProperty("/product.xml", "needsMissing", "enabled"));
        assertEquals(Boolean.TRUE, ps.getProductBeanProperty("/product.xml", "needsLib", "active"));
        assertEquals(Boolean.TRUE, ps.getProductBeanProperty("/product.xml", "needsNothing", "enabled"));
        assertEquals(1, ps.getMissingRequirements("/product.xml").length);

        // a requirement is removed through another reference of its key
        ProductFeature needsLib = feature("needsLib", "LIB");
        // removeRequired matches references by key, not by identity. A reference taken from a
        // different feature with the same key removes the entry and returns true.
        assertTrue(needsLib.removeRequired(feature("other", "LIB").getRequired()[0]));
        assertEquals(0, needsLib.getRequired().length);
    }

    @Test
    public void resolvesTheProductsOfASuite() throws Exception {
        // The part is written to its own wizard home. The name of that home folder is what the
        // suite reference gives as its installer.
        Product part = product("part-default");
        part.setDisplayName("Part");
        Wizard partWizard = load(new ProductTree(part));
        String partHome = new File(partWizard.getServices().getHome()).getName();

        // The reference carries a relative install location, "part", and is inactive; the suite
        // root sits at /opt/suite.
        DynamicSuite suite = new DynamicSuite();
        suite.setInstallLocation("/opt/suite");
        DynamicProductReference ref = new DynamicProductReference();
        ref.setBeanId("ref");
        ref.setInstaller(partHome);
        ref.setInstallLocation("part");
        ref.setActive(false);
        ProductTree tree = new ProductTree(suite);
        tree.add(suite, ref);
        Wizard wizard = load(tree);

        // Resolving pushes the reference's settings into the part wizard's product service. The
        // relative location becomes /opt/suite/part, and active becomes false.
        ResolveSuiteProductProperties resolve = new ResolveSuiteProductProperties();
        resolve.setWizard(wizard);
        resolve.execute(null);
        // getWizardServices(partHome) returns the services of the nested part wizard.
        ProductService partService = (ProductService)wizard.getServices().getWizardServices(partHome).getService("productService");
        assertEquals(new File("/opt/suite", "part").getPath(), partService.getProductBeanProperty("/product.xml", null, "installLocation"));
        assertEquals(Boolean.FALSE, partService.getProductBeanProperty("/product.xml", null, "active"));

        // The reference was given no display name. "Part" is read back from the part product
        // itself.
        DynamicProductReference[] refs = ProductServiceUtils.readProductRefs(this, wizard.getServices());
        assertEquals(1, refs.length);
        assertEquals("Part", refs[0].getDisplayName());
        assertEquals(partHome, refs[0].getInstaller());
    }
}
