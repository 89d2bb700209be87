/*
 * Command-line client that loads a Spring context, fetches a submission service through its
 * SubmissionService bean, then parses each listed XML file into a DOM and submits its root element
 * to the given collection. Arguments are the context definition, the target collections string,
 * then one or more files; fewer than three arguments prints usage and exits with status 1.
 */
package com.galmetro.ia.metadata_submission.client;

import com.galmetro.ia.metadata_submission.MetadataSubmissionService;
import com.galmetro.ia.util.TRMIServiceClient;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.w3c.dom.Document;

public class Submitter {

    protected static DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

    public static void main(String args[]) {
        if ( args.length > 2 ) {

            try {
                // The shared static factory is made namespace aware and configured here, before
                // any builder is created; a parser that rejects one of these features throws,
                // landing in the catch below.
                dbf.setNamespaceAware(true);
                // Do not resolve external entities or DTDs from the input files
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                DocumentBuilder docBuilder = dbf.newDocumentBuilder();

              System.err.println("New app ctx, def="+args[0]);
                ApplicationContext ctx = new ClassPathXmlApplicationContext(new String[] { args[0] });
              TRMIServiceClient t = (TRMIServiceClient)ctx.getBean("SubmissionService");
              MetadataSubmissionService svc = (MetadataSubmissionService)t.getInstance();

              System.err.println("Got handle to submission service");
    
                // Index 2 onward are the files; args[1] goes to every submission unchanged.
                for ( int i = 2; i < args.length; i++ ) {
                  System.err.println("Processing: "+args[i]);
                    Document d = docBuilder.parse(args[i]);
                    // Each file is its own record, identified by the file's URI.
                    svc.submit(new java.io.File(args[i]).toURI().toString(),
                               null,
                               null,
                               "TestSubmitter",
                               "PublisherIdentity",
                               "PublisherCredentials",
                               args[1],
                               d.getDocumentElement(),
                               null);
                }
            }
            catch ( Exception e ) {
                // Any parse or submit failure ends the whole run here, so files after the failing
                // one are not processed.
                e.printStackTrace();
            }
        }
        else {
            System.err.println("Usage: Submitter app_context_def.xml target_collection xml_files+++");
            System.exit(1);
        }
    }
}
