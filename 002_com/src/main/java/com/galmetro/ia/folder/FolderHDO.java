package com.galmetro.ia.folder;

import com.galmetro.ia.identity.PartyHDO;

/**
 * A folder found by its owner and path, such as the "/ReviewPending" folder of the System agent.
 */
public class FolderHDO extends FolderHeaderHDO {

  public FolderHDO() {
  }

  public FolderHDO(PartyHDO owner, String path) {
    super(owner, path);
  }

}
