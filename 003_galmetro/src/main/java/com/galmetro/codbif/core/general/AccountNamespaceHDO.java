package com.galmetro.codbif.core.general;

/**
 * The namespace that a ValidAccountHDO's identifier belongs to.
 */
public class AccountNamespaceHDO {
}
