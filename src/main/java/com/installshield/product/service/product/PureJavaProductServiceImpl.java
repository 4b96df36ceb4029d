package com.installshield.product.service.product;

import com.installshield.database.runtime.ISDatabase;
import com.installshield.database.runtime.ISVariable;
import com.installshield.product.ProductBean;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareObjectKey;
import com.installshield.product.service.registry.ISLocalPersistedVariableDef;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.wizard.service.ServiceException;

import java.util.Hashtable;

/**
 * The product service done in Java alone; the implementor that a services
 * definition names for "productService".
 */
public class PureJavaProductServiceImpl extends GenericProductService {
    /**
     * By product name, the variable created last in this run.
     */
    private Hashtable localVariables = new Hashtable();

    public PureJavaProductServiceImpl() {
    }

    /**
     * Creates a local persisted variable of the product: an empty
     * ISLocalPersistedVariableDef to be given a name and a value. The
     * registry keeps it with the product's root: it is stored when the root
     * is recorded (installed), or at once if it is, and again when the
     * services shut down.
     */
    public ISVariable createLocalPersistedVariable(String productName) throws ServiceException {
        ISLocalPersistedVariableDef variable = new ISLocalPersistedVariableDef();
        // The registry gets it first; if the root has no key (error 315), nothing is kept here.
        getRegistry().addLocalPersistedVariable(getRootKey(productName), variable);
        // Replaces an earlier variable of the same product, so getLocalPersistedVariable returns
        // the newest.
        localVariables.put(productName, variable);
        return variable;
    }

    /**
     * The local persisted variable of the product: the one created last in
     * this run, else the first one the registry has stored for the installed
     * root; null when there is none.
     */
    public ISVariable getLocalPersistedVariable(String productName) throws ServiceException {
        ISVariable variable = (ISVariable)localVariables.get(productName);
        // Only when none was created in this run is the registry asked.
        if (variable == null) {
            ISVariable[] stored = getRegistry().getLocalPersistedVariables(getRootKey(productName));
            // An empty array leaves the result null.
            if (stored.length > 0)
                variable = stored[0];
        }
        return variable;
    }

    /**
     * Sets the global persisted variables of the registry as variables of
     * the wizard (in its dialog database), so that values persisted by an
     * earlier run are seen in this one.
     */
    public void initializeGlobalVariables() throws ServiceException {
        ISVariable[] variables = getRegistry().getGlobalPersistedVariables();
        ISDatabase database = getServices().getISDatabase();
        // A stored value replaces any wizard variable of the same name.
        for (int i = 0; i < variables.length; i++)
            database.setVariableValue(variables[i].getName(), variables[i].getValue());
    }

    private RegistryService getRegistry() throws ServiceException {
        // Looked up anew on each call.
        return (RegistryService)getServices().getService("registryService");
    }

    private SoftwareObjectKey getRootKey(String productName) throws ServiceException {
        ProductBean root = getProductTree(productName).getRoot();
        // Only a SoftwareObject root has a key the registry can store variables under.
        if (!(root instanceof SoftwareObject))
            throw new ServiceException(315, "product " + productName + " has no software object as its root");
        return ((SoftwareObject)root).getKey();
    }
}
