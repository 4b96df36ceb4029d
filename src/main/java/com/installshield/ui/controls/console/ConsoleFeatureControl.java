package com.installshield.ui.controls.console;

import com.installshield.product.ProductBean;
import com.installshield.product.ProductTree;
import com.installshield.ui.controls.ISFeatureControl;
import com.installshield.ui.controls.swing.SwingFeatureControl;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.TTYDisplay;
import com.installshield.wizard.service.ServiceException;

import java.util.Vector;

/**
 * A feature control on the console: its text, then the features numbered,
 * each checked ([x]) or not and indented below its parent, as the Swing tree
 * shows them. Typing a feature's number checks or unchecks it, by the tree's
 * rules (a required or disabled feature stays as it is); Enter ends. In
 * uninstall mode (sequence 2) the product comes first and the installed
 * features are checked to be uninstalled. Its model is the Swing feature
 * control's, built without a window.
 */
public class ConsoleFeatureControl extends DefaultConsoleControl implements ISFeatureControl {
    private static final String PRODUCT_RESOURCES = "com.installshield.product.i18n.ProductResources";
    private static final String WIZARD_RESOURCES = "com.installshield.wizard.i18n.WizardResources";

    /**
     * Null when building the model failed. The interaction then shows only the text.
     */
    private Features features = null;

    public void consoleInteraction(TTYDisplay tty) {
        if (getText().length() > 0)
            tty.printLine(getText());
        if (features == null || features.getProductTree() == null)
            return;
        while (true) {
            // a check box changed clears the model's tree, so it is read again each time
            ProductTree tree = features.getProductTree();
            ProductBean root = tree.getRoot();
            Vector rows = new Vector();
            // the product is shown, and can be chosen, in uninstall mode only, as in the tree
            if (features.getSequence() == 2)
                rows.addElement(root);
            Object[] children = features.getAllVisibleChildren(root);
            for (int i = 0; i < children.length; i++)
                rows.addElement(children[i]);
            for (int i = 0; i < rows.size(); i++) {
                ProductBean bean = (ProductBean) rows.elementAt(i);
                boolean required = features.isBeanRequired(bean.getBeanId());
                StringBuffer row = new StringBuffer("  ");
                // Install mode shows top-level features (level 1) flush. Uninstall mode adds one
                // step under the product, so a level-2 feature gets two steps.
                int indent = bean == root ? 0 : tree.getLevel(bean) - (features.getSequence() == 2 ? 0 : 1);
                for (int d = 0; d < indent; d++)
                    row.append("  ");
                // Numbered from 1. A required feature always shows checked.
                row.append(i + 1).append(". ").append(required || features.isBeanActive(bean.getBeanId()) ? "[x] " : "[ ] ");
                tty.printLine(row.append(features.getNodeCaption(resolveString(bean.getDisplayName()), required)).toString());
            }
            String answer = tty.prompt(LocalizedStringResolver.resolve(PRODUCT_RESOURCES, "FeaturePanel.toggle"), "");
            if (answer.length() == 0)
                break;
            int n;
            try {
                // A non-number becomes 0, which is out of range and gets the invalid-number
                // message.
                n = Integer.parseInt(answer);
            } catch (NumberFormatException e) {
                n = 0;
            }
            if (n < 1 || n > rows.size()) {
                // The row count is given as the highest valid number.
                tty.printLine(LocalizedStringResolver.resolve(WIZARD_RESOURCES, "TTYDisplay.invalidNumber", new String[] {Integer.toString(rows.size())}));
            } else {
                ProductBean bean = (ProductBean) rows.elementAt(n - 1);
                boolean active = features.isBeanActive(bean.getBeanId());
                features.toggleBeanActiveState(bean);
                // Unchanged after the toggle means the tree refused the change (required or
                // disabled), so the user is told.
                if (features.isBeanActive(bean.getBeanId()) == active)
                    tty.printLine(LocalizedStringResolver.resolve(PRODUCT_RESOURCES, "FeaturePanel.cannotChange",
                        new String[] {features.getNodeCaption(resolveString(bean.getDisplayName()), features.isBeanRequired(bean.getBeanId()))}));
            }
            // A blank line between rounds.
            tty.printLine();
        }
        tty.printLine();
    }

    public void init() {
        // A fresh model on each init, so feature states are read again.
        features = new Features();
        features.setWizard(getWizard());
        features.setWizardServices(getWizardServices());
        try {
            // Built on this control's definition and container. A database failure is logged and
            // leaves no model.
            features.create(getWizardServices().getISDatabase().getDatabaseDef(), getControlDefinition(), getContainer());
            features.init();
        } catch (ServiceException e) {
            getWizardServices().logEvent(this, "err", e);
            features = null;
        }
    }

    /**
     * The Swing feature control, its tree never shown, with the methods the
     * console uses opened to it.
     */
    private static class Features extends SwingFeatureControl {
        public ProductTree getProductTree() {
            return super.getProductTree();
        }

        public String getNodeCaption(String txt, boolean required) {
            return super.getNodeCaption(txt, required);
        }

        public boolean isBeanActive(String beanId) {
            return super.isBeanActive(beanId);
        }

        public boolean isBeanRequired(String beanId) {
            return super.isBeanRequired(beanId);
        }

        public void toggleBeanActiveState(ProductBean bean) {
            super.toggleBeanActiveState(bean);
        }
    }
}
