package com.installshield.wizard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.installshield.util.FileUtils;
import com.installshield.util.process.ExecuteProcessSupport;
import com.installshield.wizard.TestWizardHome;
import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardSequence;
import com.installshield.wizard.service.system.SystemUtilService;

import java.io.File;

import org.junit.Test;

public class WizardServicesTest {

    @Test
    public void servicesAreFoundByNameAndRunProcesses() throws Exception {
        File home = TestWizardHome.write(new Wizard(), new WizardSequence());
        WizardServices services = Wizard.loadWizard(home.getPath(), new String[0]).getServices();

        SystemUtilService system = (SystemUtilService) services.getService("systemUtilService");
        String out = new File(home, "out/stdout.txt").getPath();
        ExecuteProcessSupport process = new ExecuteProcessSupport("/bin/sh", new String[] {"-c", "echo hello; exit 4"}, out, null);
        system.executeProcess(process, null);
        assertTrue(process.isProcessFinished());
        assertEquals(4, process.getProcessReturnCode());
        assertEquals("hello\n", FileUtils.readTextFromFile(out, null));

        assertFalse(services.isServiceAvailable("noSuchService"));
        try {
            services.getService("noSuchService");
            fail("no error");
        } catch (ServiceException e) {
            assertEquals(301, e.getErrorCode());
        }
    }
}
