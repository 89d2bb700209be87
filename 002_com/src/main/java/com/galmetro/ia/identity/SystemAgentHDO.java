/*
 * Party subtype for a non-human agent; adds no fields beyond PartyHDO.
 */
package com.galmetro.ia.identity;

public class SystemAgentHDO extends PartyHDO {

    public SystemAgentHDO() {
    }

    public SystemAgentHDO(String name) {
        super(name);
    }
}
