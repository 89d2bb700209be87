/*
 * Stand-in for the UIUC OAI-PMH harvesting library, which no registry serves: one record of a
 * ListRecords response, its header and the element its metadata holds.
 */
package uiuc.oai;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OAIRecord {

  private Element record;
  private String metadata_prefix;

  OAIRecord(Element record, String metadata_prefix) {
    this.record = record;
    this.metadata_prefix = metadata_prefix;
  }

  public String getIdentifier() {
    return headerValue("identifier");
  }

  public String getDatestamp() throws OAIException {
    return headerValue("datestamp");
  }

  /**
   * The metadata format that the records were asked for in.
   */
  public String getMetadataPrefix() throws OAIException {
    return metadata_prefix;
  }

  /**
   * The element inside metadata, or null for a deleted record.
   */
  public Node getMetadata() throws OAIException {
    NodeList nl = record.getElementsByTagNameNS(OAIRepository.OAI_NS, "metadata");
    if ( nl.getLength() == 0 ) {
      return null;
    }
    for ( Node n = nl.item(0).getFirstChild(); n != null; n = n.getNextSibling() ) {
      if ( n.getNodeType() == Node.ELEMENT_NODE ) {
        return n;
      }
    }
    return null;
  }

  private String headerValue(String name) {
    NodeList nl = record.getElementsByTagNameNS(OAIRepository.OAI_NS, name);
    return nl.getLength() > 0 ? nl.item(0).getTextContent().trim() : null;
  }

  public String toString() {
    return "OAIRecord:"+getIdentifier();
  }
}
