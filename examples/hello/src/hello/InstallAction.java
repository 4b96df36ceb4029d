package hello;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.AsynchronousOperation;
import com.installshield.wizard.service.MutableOperationState;

/**
 * The example's action: it installs the product of the installer through the
 * product service, or uninstalls it in the uninstaller, in a thread of its
 * own while it shows the service's progress. An install that logged errors,
 * or a failed uninstall, ends the run with exit code 1.
 */
public class InstallAction extends AsynchronousWizardAction implements Runnable {
    private boolean uninstall = false;
    private AsynchronousOperation operation;
    private String failure = null;

    public void execute(WizardBeanEvent event) {
        operation = new AsynchronousOperation();
        Thread worker = new Thread(this, "hello.install");
        worker.start();
        MutableOperationState state = operation.getState();
        while (worker.isAlive()) {
            if (state.getStatusDescription() != null)
                getState().setStatusDescription(state.getStatusDescription());
            getState().setPercentComplete(state.getPercentComplete());
            try {
                worker.join(200);
            } catch (InterruptedException e) {
            }
        }
        getState().setPercentComplete(100);
        if (failure != null)
            getWizard().exit(1, failure + "\n");
    }

    public boolean getUninstall() {
        return uninstall;
    }

    public void run() {
        try {
            ProductService service = (ProductService) getService(ProductService.NAME);
            if (uninstall)
                service.uninstallProduct(ProductService.DEFAULT_PRODUCT_SOURCE, operation);
            else if (service.installProduct(ProductService.DEFAULT_PRODUCT_SOURCE, operation, 1, 1).intValue() > 0)
                failure = "Hello World could not be installed: see the errors above.";
        } catch (Exception e) {
            logEvent(this, "err", e);
            failure = "Hello World could not be " + (uninstall ? "uninstalled: " : "installed: ") + e.getMessage();
        }
    }

    public void setUninstall(boolean uninstall) {
        this.uninstall = uninstall;
    }
}
