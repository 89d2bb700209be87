/*
 * Stand-in for the UIUC OAI-PMH harvesting library, which no registry serves: the records of a
 * ListRecords request, page by page; the next page is asked for with the resumption token when
 * the current one is used up.
 */
package uiuc.oai;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OAIRecordList {

  private OAIRepository repository;
  private List records = new ArrayList();
  private int current = 0;
  private String metadata_prefix;

  OAIRecordList(OAIRepository repository, String query, String metadata_prefix) throws OAIException {
    this.repository = repository;
    this.metadata_prefix = metadata_prefix;
    load(query);
  }

  private void load(String query) throws OAIException {
    records.clear();
    current = 0;
    Element page = repository.listRecordsPage(query);
    if ( page != null ) {
      NodeList nl = page.getElementsByTagNameNS(OAIRepository.OAI_NS, "record");
      for ( int i=0; i<nl.getLength(); i++ ) {
        records.add(new OAIRecord((Element) nl.item(i), metadata_prefix));
      }
    }
  }

  public boolean moreItems() throws OAIException {
    return current < records.size();
  }

  public OAIRecord getCurrentItem() {
    return current < records.size() ? (OAIRecord) records.get(current) : null;
  }

  public void moveNext() throws OAIException {
    current++;
    String token = repository.getRequestResumptionToken();
    if ( current >= records.size() && token != null ) {
      load("verb=ListRecords&resumptionToken="+java.net.URLEncoder.encode(token));
    }
  }
}
