package com.installshield.product.wizardbeans;

import com.installshield.database.designtime.ISDatabaseDef;
import com.installshield.database.designtime.ISInstallationTypeDef;
import com.installshield.product.Product;
import com.installshield.product.ProductFeature;
import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardBean;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.WizardTreeIterator;
import com.installshield.wizard.WizardTreeIteratorFactory;
import com.installshield.wizard.service.ServiceException;

import java.beans.Transient;
import java.util.Properties;
import java.util.Vector;

/**
 * A wizard panel to choose the product's setup type among the installation
 * types of the dialog database. Choosing one records it as the database's
 * selected installation type, activates exactly the features of
 * "/product.xml" the type names (a type naming none leaves them as they are)
 * and activates the setup type sequences of this panel that belong to it,
 * deactivating the others. On the first entry the type already chosen, else
 * the first, is chosen.
 */
public class SetupTypePanel extends WizardPanel {
    /**
     * This is set after the first entry, so coming back to the panel does not reset features the
     * user changed since.
     */
    private boolean typeApplied = false;

    /**
     * Adds the bean ids of the features below a bean (the root for null),
     * descending through nested products and features.
     */
    private void collectFeatures(ProductService ps, String parentId, Vector ids) throws ServiceException {
        // Products are walked before features. Nested products add their features' ids but never
        // their own.
        Properties[] products = ps.getProductBeanChildren("/product.xml", parentId, new String[] {"beanId"}, filter(Product.class));
        for (int i = 0; i < products.length; i++)
            collectFeatures(ps, products[i].getProperty("beanId"), ids);
        Properties[] features = ps.getProductBeanChildren("/product.xml", parentId, new String[] {"beanId"}, filter(ProductFeature.class));
        for (int i = 0; i < features.length; i++) {
            ids.addElement(features[i].getProperty("beanId"));
            collectFeatures(ps, features[i].getProperty("beanId"), ids);
        }
    }

    /**
     * On the first entry chooses the type already chosen, else the first;
     * later entries keep the features as they are now.
     */
    public boolean entered(WizardBeanEvent event) {
        if (!typeApplied) {
            ISInstallationTypeDef[] types = getSetupTypes();
            String selected = getSelectedSetupType();
            // A stored name that matches no type is replaced by the first type. With no types at
            // all, a stored name is applied again as it is.
            if (findSetupType(types, selected) == null && types.length > 0)
                selected = types[0].getName();
            if (selected != null)
                setSelectedSetupType(selected);
            // This is set even when no type was chosen, so the choice is never retried.
            typeApplied = true;
        }
        return true;
    }

    private static Properties filter(Class type) {
        Properties p = new Properties();
        p.put("filter.class", type.getName());
        return p;
    }

    private static ISInstallationTypeDef findSetupType(ISInstallationTypeDef[] types, String name) {
        for (int i = 0; i < types.length; i++) {
            // A null name matches no type.
            if (types[i].getName().equals(name))
                return types[i];
        }
        return null;
    }

    private ISDatabaseDef getDatabaseDef() throws ServiceException {
        return getServices().getISDatabase().getDatabaseDef();
    }

    /**
     * The name of the setup type chosen, or null; kept in the dialog
     * database, not in the bean's definition.
     */
    @Transient
    public String getSelectedSetupType() {
        try {
            return getDatabaseDef().getSelectedInstallationType();
        } catch (ServiceException e) {
            logEvent(this, "err", e);
            // A failure is logged and read as no choice.
            return null;
        }
    }

    /**
     * The installation types of the dialog database, in their order.
     */
    public ISInstallationTypeDef[] getSetupTypes() {
        try {
            return getDatabaseDef().getInstallationTypes();
        } catch (ServiceException e) {
            logEvent(this, "err", e);
            return new ISInstallationTypeDef[0];
        }
    }

    /**
     * Chooses the setup type of the name: records it, sets the features it
     * names and the setup type sequences that belong to it.
     */
    public void setSelectedSetupType(String name) {
        try {
            ISDatabaseDef db = getDatabaseDef();
            db.setSelectedInstallationType(name);
            ISInstallationTypeDef type = findSetupType(db.getInstallationTypes(), name);
            // An unknown name, or a type naming no features, leaves every active flag as it is.
            // The sequences below are still switched.
            String[] features = type == null ? new String[0] : type.getFeatures();
            if (features.length > 0) {
                ProductService ps = (ProductService) getService("productService");
                Vector ids = new Vector();
                collectFeatures(ps, null, ids);
                // Every feature found is set, and is active only if the type names its bean id.
                // Example: type names f1, features f1, f2 and f3, so f1 is active and the others
                // are not.
                for (int i = 0; i < ids.size(); i++) {
                    boolean active = false;
                    for (int j = 0; !active && j < features.length; j++)
                        active = features[j].equals(ids.elementAt(i));
                    ps.setProductBeanProperty("/product.xml", (String) ids.elementAt(i), "active", Boolean.valueOf(active));
                }
            }
        } catch (ServiceException e) {
            logEvent(this, "err", e);
        }
        // This runs even when the database step failed, so the sequences follow the requested name
        // regardless.
        WizardTreeIterator it = WizardTreeIteratorFactory.createClassTypeIterator(getWizard().getWizardTree(), SetupTypeSequence.class);
        for (WizardBean b = it.getNext(it.begin()); b != it.end(); b = it.getNext(b)) {
            SetupTypeSequence sequence = (SetupTypeSequence) b;
            // Only sequences tied to this panel's bean id are touched. Their panel id and setup
            // type must not be null.
            if (sequence.getSetupTypePanel().equals(getBeanId()))
                sequence.setActive(sequence.getSetupType().equals(name));
        }
    }
}
