package com.installshield.ui.controls.console;

import com.installshield.database.designtime.ISInstallationTypeDef;
import com.installshield.product.DynamicProductReference;
import com.installshield.ui.controls.ISProductControl;
import com.installshield.ui.controls.swing.SwingProductControl;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.MnemonicString;
import com.installshield.util.TTYDisplay;
import com.installshield.wizard.console.ConsoleChoice;
import com.installshield.wizard.service.ServiceException;

/**
 * A product control on the console: its text, then for each product of the
 * suite a question whether to install it (Yes or No, as its check box in
 * Swing) and, for a product to install whose installer has installation
 * types, its setup type chosen by number. Its model is the Swing product
 * control's, whose components are not built; the choices reach the products
 * as they do from Swing.
 */
public class ConsoleProductControl extends DefaultConsoleControl implements ISProductControl {
    private static final String PRODUCT_RESOURCES = "com.installshield.product.i18n.ProductResources";

    private Products products = null;

    public void consoleInteraction(TTYDisplay tty) {
        if (getText().length() > 0) {
            tty.printLine(getText());
            tty.printLine();
        }
        // products is null when init failed to build the model, and then only the text is shown.
        if (products == null)
            return;
        DynamicProductReference[] refs = products.getProducts();
        for (int i = 0; i < refs.length; i++) {
            String id = refs[i].getBeanId();
            boolean install = askYesNo(tty, resolveString(refs[i].getDisplayName()), refs[i].isActive());
            refs[i].setActive(install);
            // States are updated right after each answer, before this product's installation types
            // are read.
            products.updateProductActiveStates();
            ISInstallationTypeDef[] types = products.getInstallationTypes(id);
            // The setup type is asked only for a product to install that has at least one type. A
            // null or empty type list skips the question.
            if (install && types != null && types.length > 0) {
                String[] names = new String[types.length];
                // This stays -1 when no type matches the selected id, so the choice has no
                // default.
                int selected = -1;
                for (int j = 0; j < types.length; j++) {
                    names[j] = MnemonicString.stripMn(resolveString(types[j].getDisplayName()));
                    if (types[j].getName().equals(products.getSelectedInstallationTypeId(id)))
                        selected = j;
                }
                ConsoleChoice choice = new ConsoleChoice();
                choice.setCaption(LocalizedStringResolver.resolve(PRODUCT_RESOURCES, "ProductPanel.setupType"));
                choice.setOptions(names);
                choice.setSelected(selected);
                choice.consoleInteraction(tty);
                // names parallels types, so the index chosen maps back to the same type.
                products.setSelectedInstallationTypeId(id, types[choice.getSelectedIndex()].getName());
                // After each new setup type, feature states are updated first and the setup type
                // sequence is built second.
                products.updateProductFeatureStates();
                products.createSetupTypeRefSequence();
            }
            tty.printLine();
        }
    }

    public void init() {
        products = new Products();
        products.setWizard(getWizard());
        products.setWizardServices(getWizardServices());
        try {
            products.create(getWizardServices().getISDatabase().getDatabaseDef(), getControlDefinition(), getContainer());
        } catch (ServiceException e) {
            getWizardServices().logEvent(this, "err", e);
            // A failed build is logged and leaves products null, so from then on the control only
            // prints its text.
            products = null;
        }
    }

    /**
     * The Swing product control without its components, with the methods the
     * console uses opened to it.
     */
    private static class Products extends SwingProductControl {
        /**
         * Left empty so that no Swing components are built for the console.
         */
        protected void createControl() {
        }

        /**
         * Overridden only to widen access so the enclosing console control can call it.
         */
        public String getSelectedInstallationTypeId(String productId) {
            return super.getSelectedInstallationTypeId(productId);
        }

        public void setSelectedInstallationTypeId(String productId, String installTypeId) {
            super.setSelectedInstallationTypeId(productId, installTypeId);
        }
    }
}
