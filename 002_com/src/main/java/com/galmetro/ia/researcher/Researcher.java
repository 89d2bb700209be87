package com.galmetro.ia.researcher;

import com.galmetro.ia.folder.FolderHeaderHDO;
import com.galmetro.ia.identity.PartyHDO;

public class Researcher {

  /**
   * Sets new_criteria on researcher_data and leaves it with an empty results folder.
   */
  public static void find(ResearcherDataHDO researcher_data, net.sf.hibernate.Session session, String new_criteria) {

    // Note new_critera passed as parameter rather than from researcher_data. We need it split?
    PartyHDO owner=null;

    // Set the critera
    researcher_data.setCriteria(new_criteria);

    // Ensure we have a folder to place results into
    if ( researcher_data.getResultsFolder() == null ) {
      // A missing folder is created and named after the researcher, so the clear below never sees
      // a null folder.
      researcher_data.setResultsFolder(new FolderHeaderHDO(owner,researcher_data.getResearcherName()));
    }

    // Clear out the current results
    researcher_data.getResultsFolder().getFolderItems().clear();
  }
}
