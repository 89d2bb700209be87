/*
 * Starts the real server in a child JVM and drives it through the client command-line entry
 * points. Submitter sends record files to a named collection, CollectionDeleteUtility removes a
 * collection, and ShutdownCMD stops the server. The checks read the database directly for
 * resources, categories, agents and review folder items. The last test starts the server with a
 * context file that does not exist and expects the process to exit after logging the problem.
 */
package com.galmetro.ia.service;

import static org.junit.Assert.*;

import com.galmetro.ia.TestDatabase;
import com.galmetro.ia.TestServer;
import com.galmetro.ia.metadata_submission.client.Submitter;
import com.galmetro.ia.util.CollectionDeleteUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class IAServiceManagerTest {

  /**
   * Writes the XML to a temporary file that is removed when the JVM exits; Submitter takes its
   * path as an argument.
   */
  private static File record(String name, String xml) throws Exception {
    File f = File.createTempFile("record-"+name, ".xml");
    f.deleteOnExit();
    FileWriter w = new FileWriter(f);
    w.write(xml);
    w.close();
    return f;
  }

  @Test
  public void theServerTakesSubmissionsUntilItIsShutDown() throws Exception {
    TestDatabase.reset();
    TestServer server = new TestServer("ServerApplicationContext.xml");
    try {
      assertTrue(server.output.toString(), server.waitFor("iNode server startup completed", 60000));

      String dc = "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"";
      File[] files = {
        record("dc", "<oai_dc:dc xmlns:oai_dc=\"http://www.openarchives.org/OAI/2.0/oai_dc/\" "+dc+">"
          +"<dc:title>Knitting for beginners</dc:title><dc:subject>Knitting, Crochet</dc:subject></oai_dc:dc>"),
        record("rdf", "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" "+dc+">"
          +"<rdf:Description rdf:about=\"http://example.org/bowls\"><dc:title>Bowls club</dc:title>"
          +"<dc:description>Crown green</dc:description><dc:subject dc:authority=\"IPSV\">Sport</dc:subject></rdf:Description></rdf:RDF>"),
        record("pnds", "<pndsdc:description xmlns:pndsdc=\"http://purl.org/mla/pnds/pndsdc/\" xmlns:e20cl=\"http://example.org/e20cl/\" "
          +"xmlns:dcterms=\"http://purl.org/dc/terms/\" xmlns:pndsterms=\"http://purl.org/mla/pnds/terms/\" "+dc+">"
          +"<dc:identifier>http://example.org/photo</dc:identifier><dc:title>Steelworks</dc:title>"
          +"<dc:creator>Jane Photographer</dc:creator></pndsdc:description>"),
        record("broken", "<oai_dc:dc xmlns:oai_dc=\"http://www.openarchives.org/OAI/2.0/oai_dc/\"><unclosed></oai_dc:dc>") };
      // The arguments are the client context, the target collection name and then one path per
      // record file.
      String[] args = new String[] { "ClientApplicationContext.xml", "Submitted", files[0].getPath(), files[1].getPath(), files[2].getPath(), files[3].getPath() };

      PrintStream err = System.err;
      ByteArrayOutputStream reported = new ByteArrayOutputStream();
      // System.err is swapped to capture what Submitter prints about the malformed record, and
      // restored in finally so later output goes to the real stream.
      System.setErr(new PrintStream(reported, true));
      try {
        Submitter.main(args);
      }
      finally {
        System.setErr(err);
      }
      // The unclosed element makes one file fail with a SAXParseException, while the three
      // well-formed files are still stored, as the next check shows.
      assertTrue(reported.toString(), reported.toString().indexOf("SAXParseException") >= 0);

      assertEquals("Bowls club;Knitting for beginners;Steelworks", TestDatabase.query("select r.TITLE from RESOURCE r, COLLECTION c "
        +"where r.COLLECTION_ID = c.ID and c.NAME = 'Submitted' order by r.TITLE"));
      // "Knitting, Crochet" yields two category codes and the RDF subject yields Sport, three
      // postings in all.
      assertEquals("Crochet;Knitting;Sport", TestDatabase.query("select c.AUTHORITY_CODE from CATEGORY_POSTING p, CATEGORY c where p.CATEGORY_ID = c.ID order by 1"));
      assertEquals("Jane Photographer", TestDatabase.query("select a.NAME from RESOURCE_AGENT ra, RES_AGENT a where ra.AGENT_ID = a.ID"));
      // The seed asks for editor review; without it a record is not passed to review.
      String review = "select r.TITLE from FOLDER_ITEM i, FOLDER f, RESOURCE r where i.FOLDER_ID = f.ID and f.NAME = '/ReviewPending' "
        +"and i.ITEM_ID = r.ID order by r.TITLE";
      assertEquals("Bowls club;Knitting for beginners;Steelworks", TestDatabase.query(review));
      // The property is switched off in the database while the server keeps running. The next
      // submission, Allotments, is stored once, but the review folder keeps the same three titles.
      TestDatabase.execute("update PROPERTY_SET set PROP_VALUE = 'false' where PROP_NAME = 'ia.core.EditorReview'");
      Submitter.main(new String[] { "ClientApplicationContext.xml", "Submitted", record("more", "<oai_dc:dc "
        +"xmlns:oai_dc=\"http://www.openarchives.org/OAI/2.0/oai_dc/\" "+dc+"><dc:title>Allotments</dc:title></oai_dc:dc>").getPath() });
      assertEquals("1", TestDatabase.query("select count(*) from RESOURCE where TITLE = 'Allotments'"));
      assertEquals("Bowls club;Knitting for beginners;Steelworks", TestDatabase.query(review));

      ShutdownCMD.main(new String[] { "ClientApplicationContext.xml" });
      // The shutdown command must make the child exit within 30 seconds and log the shutdown
      // reason.
      assertTrue(server.process.waitFor(30, TimeUnit.SECONDS));
      assertTrue(server.output.indexOf("INode System Shutdown : System user invoked shutdown command") >= 0);
    }
    finally {
      // The child is killed even when a check fails, so no server is left running into the next
      // test.
      server.process.destroy();
    }
  }

  @Test
  public void aRecordStoredAfterQueuedOnesAreDeletedIsQueuedToo() throws Exception {
    TestDatabase.reset();
    TestServer server = new TestServer("ServerApplicationContext.xml");
    try {
      assertTrue(server.output.toString(), server.waitFor("iNode server startup completed", 60000));
      String dc = "<oai_dc:dc xmlns:oai_dc=\"http://www.openarchives.org/OAI/2.0/oai_dc/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>";
      Submitter.main(new String[] { "ClientApplicationContext.xml", "CollA", record("a", dc+"Allotments</dc:title></oai_dc:dc>").getPath(),
        record("b", dc+"Bowls club</dc:title></oai_dc:dc>").getPath() });
      // Deletes CollA by the id read from its row; its two records were submitted just before.
      CollectionDeleteUtility.main(new String[] { "DefaultApplicationContext.xml", TestDatabase.query("select ID from COLLECTION where NAME = 'CollA'"), "CollA" });
      Submitter.main(new String[] { "ClientApplicationContext.xml", "CollB", record("c", dc+"Cycling</dc:title></oai_dc:dc>").getPath(),
        record("d", dc+"Darts</dc:title></oai_dc:dc>").getPath() });

      // The folder must hold exactly CollB's two records at positions 0 and 1. The left join would
      // show a null title for any item still pointing at a deleted CollA record.
      assertEquals("0,Cycling;1,Darts", TestDatabase.query("select i.IDX, r.TITLE from FOLDER_ITEM i left join RESOURCE r on i.ITEM_ID = r.ID order by i.IDX"));
    }
    finally {
      server.process.destroy();
    }
  }

  @Test
  public void aContextThatFailsIsLogged() throws Exception {
    TestServer server = new TestServer("NoSuchContext.xml");
    // The child must exit by itself within 60 seconds, and waitFor then gives the reader thread up
    // to a second to copy the logged error.
    assertTrue(server.process.waitFor(60, TimeUnit.SECONDS));
    assertTrue(server.output.toString(), server.waitFor("ERROR IAServiceManager - Problem", 1000));
  }
}
