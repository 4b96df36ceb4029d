package com.installshield.ui.controls.swing;

import com.installshield.product.ProductBean;
import com.installshield.product.service.product.ProductService;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * An uninstall product control in Swing: its text (if any) above a list of
 * the installed product the uninstaller removes, where it is installed, and
 * its features that go with it.
 */
public class SwingUninstallProductControl extends DefaultSwingControl {
    private JScrollPane scroll = null;
    private JList list = null;

    protected void createControl() {
        // The lines are read once, when the control is built. Later changes to the product are not
        // shown.
        String[] lines = getUninstallLines(wizardServices);
        list = new JList(lines);
        // Shows 1 to 6 rows: 0 lines give 1, 4 give 4, 9 give 6.
        list.setVisibleRowCount(Math.max(1, Math.min(6, lines.length)));
        scroll = new JScrollPane(list);
        if (getText().length() > 0)
            scroll.setColumnHeaderView(new JLabel(getText()));
    }

    public Object getNativeComponent() {
        return scroll;
    }

    /**
     * The lines shown.
     */
    public String[] getLines() {
        String[] lines = new String[list.getModel().getSize()];
        for (int i = 0; i < lines.length; i++)
            lines[i] = (String) list.getModel().getElementAt(i);
        return lines;
    }

    /**
     * What an uninstall removes: a line naming the product and where it is
     * installed, then a line for each installed feature that is active for
     * uninstall, indented by its depth, as the feature tree of an uninstall
     * (sequence 2) reads them.
     */
    public static String[] getUninstallLines(WizardServices services) {
        // This feature control is never shown. It only reads the product tree as an uninstall's
        // feature tree reads it.
        SwingFeatureControl features = new SwingFeatureControl();
        features.setWizardServices(services);
        features.setSequence(2);
        Vector lines = new Vector();
        // The location stays empty when the product service fails.
        String location = "";
        try {
            ProductService ps = (ProductService) services.getService("productService");
            // String.valueOf turns a null property into the text "null".
            location = services.resolveString(String.valueOf(ps.getProductBeanProperty("/product.xml", null, "installLocation")));
        } catch (ServiceException e) {
            // The failure is logged and the lines are still built.
            services.logEvent(features, "err", e);
        }
        // Without a product tree, not even the product line is returned.
        if (features.getProductTree() == null)
            return new String[0];
        ProductBean root = features.getProductTree().getRoot();
        lines.addElement(LocalizedStringResolver.resolve("com.installshield.product.i18n.ProductResources", "ProductSummary.preUninstall",
            new String[] {services.resolveString(root.getDisplayName()), location}));
        // Only visible features are walked, and of those only the ones active for uninstall get a
        // line.
        Object[] installed = features.getAllVisibleChildren(root);
        for (int i = 0; i < installed.length; i++) {
            ProductBean bean = (ProductBean) installed[i];
            if (features.isBeanActive(bean.getBeanId())) {
                StringBuffer line = new StringBuffer();
                // Two spaces per level of depth, so a feature at level 2 starts with 4 spaces.
                for (int d = 0; d < features.getProductTree().getLevel(bean); d++)
                    line.append("  ");
                lines.addElement(line.append(features.getNodeCaption(services.resolveString(bean.getDisplayName()), features.isBeanRequired(bean.getBeanId()))).toString());
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
