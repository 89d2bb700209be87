/*
 * Calls several record importers directly against one Hibernate session, parsing each XML string
 * into a namespace-aware DOM and passing its root element as the record. importRecord commits
 * after each import, so SQL queries outside the session see the rows, and the database is reset
 * once for the whole class. The checks cover title truncation, licence lookup under a namespace
 * prefix, a record imported twice with an empty collection name, and the address parts of an
 * availability.
 */
package com.galmetro.ia.metadata_submission.impl;

import static org.junit.Assert.*;

import com.galmetro.ia.TestDatabase;
import com.galmetro.ia.resources.AvailabilityHDO;
import com.galmetro.ia.resources.ResourceHDO;
import com.galmetro.ia.util.HibernateUtil;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import net.sf.hibernate.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

public class ImportersTest {

  private static final String DC = "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"";
  private Session sess;

  /**
   * The reset runs once per class, so rows committed by earlier tests remain; each test therefore
   * uses its own identifiers.
   */
  @BeforeClass
  public static void seed() throws Exception {
    TestDatabase.reset();
  }

  @Before
  public void open() throws Exception {
    sess = HibernateUtil.newSession();
  }

  @After
  public void close() throws Exception {
    // Imports are already committed in importRecord, so this rollback only discards what a failed
    // import left uncommitted.
    sess.connection().rollback();
    sess.close();
  }

  private ResourceHDO importRecord(RecordImporter importer, String identifier, String xml) throws Exception {
    // Imports into the collection named Imports.
    return importRecord(importer, identifier, "Imports", xml);
  }

  private ResourceHDO importRecord(RecordImporter importer, String identifier, String collection, String xml) throws Exception {
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // Without namespace awareness the DOM holds only prefixed names, and a prefix such as terms
    // could not be tied to its URI.
    dbf.setNamespaceAware(true);
    Element root = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
    // The root is passed twice and the other arguments are fixed; only the identifier, collection
    // name and XML change between calls.
    ResourceHDO resource = importer.impRecord(identifier, "test", null, null, collection, root, root, null, sess);
    sess.flush();
    sess.connection().commit();
    return resource;
  }

  @Test
  public void aDublinCoreRecordWithoutLicenceOrTypeIsKeptAndLongTitlesAreCut() throws Exception {
    StringBuffer title = new StringBuffer();
    // Thirty repeats of the eleven-character phrase give 330 characters, which the importer must
    // cut to exactly 200.
    for ( int i=0; i<30; i++ ) {
      title.append("Long title ");
    }
    ResourceHDO resource = importRecord(new GenericDCImporter(), "dc-1",
      "<oai_dc:dc xmlns:oai_dc=\"http://www.openarchives.org/OAI/2.0/oai_dc/\" "+DC+"><dc:title>"+title+"</dc:title>"
      +"<dc:license>Open</dc:license></oai_dc:dc>");
    assertEquals(200, resource.getTitle().length());
    assertEquals("Open", resource.getLicense().getName());
    // A licence given without an authority is expected under the LicenseTypes authority.
    assertEquals("LicenseTypes", resource.getLicense().getAuthority().getName());
    // The record has no dc:type, so the item type stays null and the import still succeeds.
    assertNull(resource.getItemType());
  }

  @Test
  public void theLicenceIsFoundWhateverPrefixTheRecordGivesItsTerms() throws Exception {
    RecordImporter[] importers = { new iNodeResourceImporter(), new MLAInstitutionImporter(), new RSLPImporter() };
    for ( int i=0; i<importers.length; i++ ) {
      ResourceHDO resource = importRecord(importers[i], "licence-"+i,
        "<description xmlns=\"http://example.org/record\" "+DC+" xmlns:terms=\"http://purl.org/dc/terms/\">"
        +"<dc:title>Licensed</dc:title><terms:license>Licence "+i+"</terms:license></description>");
      assertEquals(importers[i].getClass().getName(), "Licence "+i, resource.getLicense().getName());
    }
  }

  @Test
  public void aRecordSentTwiceWithoutACollectionIsKeptOnceInDefault() throws Exception {
    // An empty collection name must place both imports in Default. A second row would make the
    // query return "Default;Default", so the single name shows that the record was stored once.
    String[] records = { "<collection xmlns=\"com.example/ns/oai/complete/\" "+DC+"><dc:identifier>coll-1</dc:identifier></collection>",
                         "<oai_dc:dc xmlns:oai_dc=\"http://www.openarchives.org/OAI/2.0/oai_dc/\" "+DC+"><dc:title>Locks</dc:title></oai_dc:dc>" };
    RecordImporter[] importers = { new MichaelImporter(), new GenericDCImporter() };
    for ( int i=0; i<importers.length; i++ ) {
      importRecord(importers[i], "twice-"+i, "", records[i]);
      importRecord(importers[i], "twice-"+i, "", records[i]);
      assertEquals(importers[i].getClass().getName(), "Default", TestDatabase.query("select c.NAME from RESOURCE r, COLLECTION c "
        +"where r.COLLECTION_ID = c.ID and r.IDENTITY_STRING = 'twice-"+i+"'"));
    }
  }

  @Test
  public void anAvailabilityAddressKeepsCountyBeforeCountry() throws Exception {
    ResourceHDO resource = importRecord(new SeamlessUKImporter(), "ci-1",
      "<ci:record xmlns:ci=\"http://www.seamlessuk.info/ci/\" "+DC+"><dc:title>Library</dc:title>"
      +"<ci:availability><ci:servicecoverage>Sheffield</ci:servicecoverage><ci:address><ci:street>Surrey Street</ci:street>"
      +"<ci:posttown>Sheffield</ci:posttown><ci:county>South Yorkshire</ci:county><ci:country>England</ci:country>"
      +"<ci:postcode>S1 1XZ</ci:postcode></ci:address></ci:availability></ci:record>");
    // The county and country come back as separate fields. The postcode and the service coverage
    // are stored as lower-cased normalised place names: S1 1XZ becomes s1 1xz and Sheffield
    // becomes sheffield.
    AvailabilityHDO availability = (AvailabilityHDO) resource.getAvailability().get(0);
    assertEquals("South Yorkshire", availability.getDeliveryAddress().getCounty());
    assertEquals("England", availability.getDeliveryAddress().getCountry());
    assertEquals("s1 1xz", availability.getDeliveryPoint().getNormalisedPlaceName());
    assertEquals("sheffield", availability.getAreaServed().getNormalisedPlaceName());
  }
}
