package com.installshield.product.service.registry;

/**
 * Base of the classes that hold the SQL text of the registry database's
 * definitions; the statements name their tables and columns themselves.
 */
public class VPDTableConst {
}
