/*
 * Runs one remote search from the command line and prints the first records it returns. The
 * arguments are the Spring config locations, and the "SearchService" bean from that context
 * yields, through its RMI client factory, a search session factory and then a session. The query
 * is a prefix-notation string run against the CitizensInformation info type. The code then waits
 * up to five seconds for results, fetches at most ten records in the display format and closes the
 * result set and the session. Lookup, remote and search exceptions are printed and end the run.
 */
package com.galmetro.ia.test;

import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import org.dallanex.search.SearchException;
import org.dallanex.search.SearchSession;
import org.dallanex.search.SearchSessionFactory;
import org.dallanex.search.landscape.InfoTypeSpecification;
import org.dallanex.search.provider.iface.Condition;
import org.dallanex.search.provider.iface.OrCondition;
import org.dallanex.search.util.QueryModel.PrefixString.PrefixString;
import org.dallanex.search.util.RecordModel.ArchetypeRecordFormatSpecification;
import org.dallanex.search.util.RecordModel.ExplicitRecordFormatSpecification;
import org.dallanex.search.util.RecordModel.InformationFragment;
import org.dallanex.search.util.RecordModel.RecordFormatSpecification;
import org.dallanex.search.util.ResultSet.IRResultSetException;
import org.dallanex.search.util.ResultSet.RSStatusMaskCondition;
import org.dallanex.search.util.ResultSet.ResultCountCondition;
import org.dallanex.search.util.ResultSet.TransformingIRResultSet;
import org.dallanex.service.RMIClientFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class StandAloneSearchClient {

  /**
   * Used twice: it is passed to search and again as the requested format in getFragment.
   */
  private static RecordFormatSpecification request_spec = new ArchetypeRecordFormatSpecification("F");
  /**
   * Passed to getFragment as the format each returned record is rendered in.
   */
  private static ExplicitRecordFormatSpecification display_spec = new ExplicitRecordFormatSpecification("text:html:B");


  public static void main(String[] args) {

    ApplicationContext ctx = new ClassPathXmlApplicationContext(args);

    try {

      SearchSessionFactory search_session_factory = null;
      SearchSession search_session = null;

      TransformingIRResultSet rs = null;


      RMIClientFactory rmi_cf = (RMIClientFactory) ctx.getBean("SearchService");

      search_session_factory = (SearchSessionFactory) rmi_cf.getInstance();
      System.err.println("Got Session Factory");


      search_session = search_session_factory.getSearchSession();
      System.err.println("Got Session");


      rs = search_session.search( new InfoTypeSpecification("InfoType","CitizensInformation"),
                            new PrefixString( "@attrset bib-1 @and @attr 1=1016 HEALTH @attr 1=2061 \"S11 7GD\"" ), request_spec );
      System.err.println("Waiting for up to 5 seconds for 10 records or search complete");
      // The OrCondition is met as soon as either ten results exist or the result set status
      // matches mask 12. If neither happens within 5000 ms, the call returns false and the else
      // branch runs.
      if ( rs.waitForCondition(new OrCondition( new Condition[] {
                                               new ResultCountCondition(10),
                                               new RSStatusMaskCondition(12) } ), 5000L ) ) {

        // This branch also runs when ten results arrived first, so the count printed here may
        // still grow afterwards.
        System.err.println("Search is complete, hitcount="+rs.getFragmentCount());

        long result_count = rs.getFragmentCount();
        if ( result_count > 0L ) {
          // Caps the fetch at ten. For example, 25 hits fetch 10 and 3 hits fetch 3. The cast
          // cannot overflow because the value is never above 10.
          int num_to_request = (int)(result_count > 10L ? 10L : result_count );
          // The fetch starts at position 1, so these are the first records of the result set.
          InformationFragment[] records = rs.getFragment(1,num_to_request,request_spec,display_spec);
          for ( int i=0; i<records.length; i++ ) {
            System.err.println(records[i]);
          }
        }
        else {
          System.err.println("No hits");
        }
      }
      else {
        System.err.println("Search still running");
      }

      System.err.println("Calling close");
      // Reached on both the waited and the still-running paths, but skipped if any call above
      // throws.
      rs.close();
      search_session.close();
    }
    catch ( NotBoundException nbe ) {
      nbe.printStackTrace();
    }
    catch ( RemoteException re ) {
      re.printStackTrace();
    }
    catch ( MalformedURLException murle ) {
      murle.printStackTrace();
    }
    catch ( SearchException se ) {
      se.printStackTrace();
    }
    catch ( IRResultSetException irrse ) {
      irrse.printStackTrace();
    }
  }
}
