package com.installshield.product.service.registry;

import com.installshield.wizard.service.Service;

/**
 * The registry of installed software, shared by a wizard and its child
 * wizards.
 */
public interface RegistryService extends Service {
}
