/*
 * Runs one web crawl for a stored synchronization task. run opens a Hibernate session, loads the
 * task, evaluates its script to get the preIndex and postIndex hooks, and seeds a FIFO work queue
 * with the base URL. processNext then fetches each queued URL, skips unsupported types and content
 * whose MD5 was already seen this run, and compares the stored per-URL date and checksum to decide
 * whether the resource changed. Changed resources are submitted unless an index pattern matches or
 * preIndex declines, and their state is committed. Links are queued with one less depth, filtered
 * by the root task's patterns.
 */
package com.galmetro.ia.harvest.web;

import com.galmetro.ia.content_analysis.ContentAnalysisException;
import com.galmetro.ia.content_analysis.ResourceInformation;
import com.galmetro.ia.content_analysis.StreamAnalyser;
import com.galmetro.ia.harvest.HarvestJob;
import com.galmetro.ia.harvest.HarvestService;
import com.galmetro.ia.harvest.util.Md5ChecksumBuilder;
import com.galmetro.ia.metadata_submission.MetadataSubmissionService;
import com.galmetro.ia.metadata_submission.SubmissionException;
import com.galmetro.ia.util.DataHelper;

import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.springframework.context.ApplicationContext;
import org.w3c.dom.Node;

public class WebHarvestJob extends HarvestJob {

  /**
   * The persisted task loaded in run. Its resources map holds the per-URL state that
   * lookupResourceData reads and updateResourceData writes.
   */
  private WebSynchronizationTaskHDO task = null;
  private ApplicationContext ctx = null;
  private HarvestService harvest_svc = null;
  private StreamAnalyser sa = null;
  private int records_processed = 0;
  private MetadataSubmissionService metadata_submission_service = null;
  /**
   * A FIFO of HarvestTaskInfo nodes. Taking from the head and appending children at the tail makes
   * the crawl breadth-first.
   */
  private LinkedList work_queue = new LinkedList();
  /**
   * URI strings of resources fetched with a supported type. Links already in this list are not
   * queued again.
   */
  private List processed = new ArrayList();
  /**
   * URL strings currently waiting in the work queue. addURL checks this list so a waiting URL is
   * queued only once, and processNext removes the URL when it is dequeued.
   */
  private List pending = new ArrayList();
  /**
   * Checksums seen in this run, so identical content reached through different URLs is analysed
   * only once.
   */
  private List md5 = new ArrayList();
  private Map associated_items = new HashMap();
  private boolean running = false;
  private HarvestTaskInfo root_task;
  /**
   * Opened in run and used for every commit in updateResourceData, so processNext needs run to
   * have set both session and task first.
   */
  private Session session = null;
  private Long task_id;
  /**
   * The Rhino context entered on the thread that calls run. The script's top-level scope and its
   * two hook functions are kept so processNext can call them with this same context.
   */
  private Context js_context = null;
  private Function pre_index = null;
  private Function post_index = null;
  private Scriptable scope = null;

  protected static Log log = LogFactory.getLog(WebHarvestJob.class);

  /**
   * Only stores references and fetches the submission service and stream analyser beans by name.
   * The session and task are set up later, in run.
   */
  public WebHarvestJob(Long task_id, ApplicationContext ctx, HarvestService harvest_svc) {

    try {
      this.task_id = task_id;
      this.ctx = ctx;
      this.harvest_svc = harvest_svc;

      metadata_submission_service = (MetadataSubmissionService) ctx.getBean("SubmissionService");

      sa = (StreamAnalyser) ctx.getBean("ResourceSummariser");
    }
    catch ( Throwable e ) {
      throw e;
    }
  }

  public void run() {

    try {

      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      session = factory.openSession();

      // The task is read through the newly opened session, so its patterns and stored resource
      // state are those in the database when the run starts.
      task = DataHelper.lookupHarvestInstructionById(session, task_id);

      log.debug("WebHarvestJob::WebHarvestJob - guid="+task.getQueuedBy());
      log.debug("Running Web Harvest Job - "+task.getBaseUrl());
      
      String task_script = task.getTaskScript();
      log.debug("Configuring task_script");

      js_context = Context.enter();
      scope = js_context.initStandardObjects();
      // The script is evaluated once and must define top-level functions preIndex and postIndex.
      // If either is missing, scope.get returns Rhino's NOT_FOUND marker, the cast fails and the
      // run ends in the catch below without crawling.
      js_context.evaluateString(scope, task_script, "IndexTaskScript", 1, null);

      pre_index = (Function) scope.get("preIndex",scope);
      post_index = (Function) scope.get("postIndex",scope);

      log.debug("Completed init of task script");

      // The root node takes its rules from the task, with null parent, exclude data and type.
      // Every descendant inherits its pattern lists through the three-argument constructor.
      root_task = new HarvestTaskInfo(new URL(task.getBaseUrl()), task.getDefaultDepth().longValue(), null, 
        task.getIncludePatterns(),
        task.getExcludePatterns(),
        task.getIndexPatterns(),
        task.getAdditionalMetadata(),
        task.getDefaultTermAuthority(),
        null,
        null);

      this.addURL(root_task);

      running = true;

      // Each iteration processes one node, and processNext may append children to the queue. The
      // loop therefore continues until no queued nodes remain.
      while ( running && ( work_queue.size() > 0 ) ) {

        HarvestTaskInfo hti = null;

        synchronized(work_queue) {
          hti = (HarvestTaskInfo) work_queue.removeFirst();
        }

        log.debug("Processing next item (queue size="+work_queue.size()+"): "+hti+"parent="+hti.parent);

        processNext(hti);
      }

      if ( session != null ) {
        log.debug("Closing session - Interval is "+task.getInterval());

        // The interval is in seconds: 3600 schedules the next run one hour later.
        Date next_due = new Date(System.currentTimeMillis()+task.getInterval().longValue()*1000);

        log.debug("next run scheduled for "+next_due);
        // Clearing queued-by and setting the next due time are committed through the JDBC
        // connection, because flush only sends the update without committing it.
        task.setQueuedBy(null);
        task.setNextDue(next_due);
        session.update(task);
        session.flush();
        session.connection().commit();
        session.close();
      }
    }
    catch ( Exception e ) {
      log.warn("Problem closing session",e);
    }
    finally {
      if ( session != null ) {
         try { session.close(); } catch ( Exception e ) {}
      }
      // The script context entered on this thread is left again
      if ( js_context != null ) {
        Context.exit();
      }
    }
  }

  private void processNext(HarvestTaskInfo task_info) {
    pending.remove(task_info.url.toString());
    boolean ok;
    log.debug("processing "+task_info.url+" remaining depth="+task_info.depth);

    URL url = task_info.url;
    int status_code = 0;
    HttpMethod get_method = null;

    try {
      ResourceInformation item = null;
      // A fresh client and single-connection manager are created for each URL. The finally block
      // releases the connection on every path.
      HttpConnectionManager connection_manager = new SimpleHttpConnectionManager();
      HttpClient http_client = new HttpClient(connection_manager);
      get_method = new GetMethod(url.toString());

      // Both timeouts are in milliseconds, so 60000 allows 60 seconds for connecting and for
      // reads.
      http_client.setTimeout(60000);
      http_client.setConnectionTimeout(60000);
      get_method.setFollowRedirects(true);
      get_method.setStrictMode(false);
      get_method.setRequestHeader("User-Agent","OpenHarvestRobot/1.1");
      get_method.setRequestHeader("Pragma","no-cache");

      status_code = http_client.executeMethod(get_method);

      if (status_code == 200) {
        // 200 response - go an extract metadata
        get_method.getResponseHeaders();
        Header content_type_header = get_method.getResponseHeader("Content-Type");
        get_method.getResponseHeader("Content-Length");
        Header last_modified_header = get_method.getResponseHeader("last-modified");
        Header resource_date_header = get_method.getResponseHeader("date");
        Header resource_lang_header = get_method.getResponseHeader("Content-Language");
        get_method.getResponseHeader("Content-Range");
        Header content_encoding_header = get_method.getResponseHeader("Content-Encoding");

        String content_type = null;
        if ( content_type_header != null ) {
          // Parameters are dropped: "text/html; charset=UTF-8" gives "text/html", which is the
          // value isSupported is asked about.
          String cts[] = content_type_header.getValue().split(";");
          content_type = cts[0];
        }

        if ( ( content_type != null ) && sa.isSupported(content_type) ) {
          // Mimic regular browsing behavior
          try { Thread.sleep(1000); } catch ( InterruptedException ie ) {}

          // Generate the checksum _first_ to avoid unnecessary processing
          String checksum_string = Md5ChecksumBuilder.getChecksumString(get_method.getResponseBodyAsStream());
          log.debug("Checksum String = "+checksum_string);

          // Hashing reads the whole body. A checksum already in md5 skips analysis, state updates
          // and link extraction for this URL. Later, analyse is given the URL, not this body.
          if ( !md5.contains(checksum_string) ) {
            md5.add(checksum_string);
            // Records the request URI so that links pointing back to it are not queued again.
            processed.add(get_method.getURI().toString());
            String content_encoding = "UTF-8";
            long last_modified = 0;
            long resource_date = 0;
            String resource_lang = "";
            boolean modified = false;

            // The pattern follows the HTTP date form: day name, day, month name, year, time and
            // zone. Parsing with a ParsePosition returns null on failure instead of throwing.
            SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z");

            // Being lenient if a problem is not critical
            formatter.setLenient(true);

            // Without a Last-Modified header the current time is used, so a known URL counts as
            // modified only if its checksum changed. An unparsable header leaves 0, so then only a
            // URL with no stored date counts as modified.
            if ( last_modified_header != null ) {
              log.debug("parsing : "+last_modified_header.getValue());
              ParsePosition start = new ParsePosition(0);
              Date date = formatter.parse(last_modified_header.getValue(),start);
              if ( date != null )
                last_modified = date.getTime();
            }
            else {
              last_modified = System.currentTimeMillis();
            }

            if ( resource_date_header != null ) {
              ParsePosition start = new ParsePosition(0);
              Date the_date = formatter.parse(resource_date_header.getValue(),start);
              if ( the_date != null )
                resource_date = the_date.getTime();
            }

            if ( resource_lang_header != null ) {
              resource_lang = resource_lang_header.getValue();
            }

            if ( content_encoding_header != null ) {
              content_encoding = content_encoding_header.getValue();
            }

            if ( last_modified > 0 ) {
              task_info.logMessage("Last Modified: "+new Date(last_modified));
            }

            if ( resource_lang != null ) {
              task_info.logMessage("Resource language: "+resource_lang);
            }

            // Stored state is keyed by the queued URL string. An unknown URL gets an empty record,
            // and its null date marks it as modified.
            ResourceData rd = lookupResourceData(root_task,url.toString());
            if ( rd == null )
              rd = new ResourceData();

            log.debug("Processing: "+url.toString());
            log.debug("last modified from records is : "+rd.getLastModified()+" from web="+new Timestamp(last_modified));
            log.debug("checksum from records is : "+rd.getChecksum()+" from web="+checksum_string);

            // Example: stored date 1000 ms, web date 2000 ms and the same checksum gives not
            // modified. A later date with a new checksum, or no stored date at all, gives
            // modified.
            if ( ( rd.getLastModified() == null ) ||
                 ( ( rd.getLastModified().getTime() < last_modified ) &&
                   ( !checksum_string.equals(rd.getChecksum()) ) ) ) {
              task_info.logMessage("Last Modified from state record is: "+rd.getLastModified());
              log.debug("Mark as modified");
              modified = true;
            }

            // Get the metadata for the resource - will return if the content type is known.
            log.debug("Processing content type "+content_type+", url="+url);

            // Analysis runs for every new checksum, modified or not, because its link list is
            // needed for the crawl below.
            item = sa.analyse(url,task_info.additional_metadata_fragments, task_info.default_term_authority);

            if ( modified ) {
              // The new date and checksum are set before submission, so the record stored at the
              // end of this method reflects this fetch.
              rd.setLastModified(new Timestamp(last_modified));
              rd.setChecksum(checksum_string);
              task_info.logMessage("Submitted for indexing - set last modified to "+rd.getLastModified()+" chk="+rd.getChecksum());
              log.debug("** Submitted for indexing - set last modified to "+rd.getLastModified()+" chk="+rd.getChecksum()+" **");

              boolean index = false;
              // Index patterns come from the root task, so every node is tested against the same
              // list. A matching page is still crawled for links but is not submitted.
              if ( ( root_task.index_patterns != null ) && ( root_task.index_patterns.size() > 0 ) ) {
                Iterator i = root_task.index_patterns.iterator();
                index = checkRegExp(i,url.toExternalForm());
              }

              if ( index ) {
                log.debug(task_info.url+" is an index page - no data added");
              }
              else {
                // Allow client code to decide if metadata should be added to index here
                Object[] args = new Object[3];
                args[0] = task_info;
                args[1] = item;
                args[2] = ctx;

                // Check user decided whether the resource should be added to the index or not
                // preIndex receives the task info, the analysed item and the application context.
                // Its return value is converted with Rhino's toBoolean.
                boolean result = Context.toBoolean(pre_index.call(this.js_context, scope, scope, args));
                log.debug("Result of pre_index = "+result);

                if (result) {
                  // Process metadata submission service code
                  String publisher_identity = "OpenHarvestWebRobot";
                  String publisher_credentials = null;
                  Node metadata_record = item.getRDF();

                  try {
                    // postIndex runs only if submit returns without throwing. A
                    // SubmissionException is printed, and the resource state is stored below
                    // without its date, so the next run submits it again.
                    metadata_submission_service.submit(url.toString(), // identifer
                                                       null, // identifer_namespace
                                                       null, // identifier_authority
                                                       "Open Harvest Web Robot : "+url.toString(), // name
                                                       publisher_identity,
                                                       publisher_credentials,
                                                       task.getRecordPublicationCollectionId(), // collection id
                                                       metadata_record,
                                                       checksum_string);

                    // If we get here, the record was successfully submitted to the indexer
                    post_index.call(this.js_context, scope, scope, args);
                  }
                  catch ( SubmissionException submission_exception ) {
                    submission_exception.printStackTrace();
                    rd.setLastModified(null);
                  }
                }
                else {
                  log.debug("Resource "+task_info.url+" failed preIndex condition");
                }
              }
            }
            else {
              task_info.logMessage("Not modified since last examined");
            }

            // depth counts the remaining link levels. A root at depth 2 queues children at 1 and
            // grandchildren at 0, and depth-0 pages are fetched but their links are not followed.
            if ( task_info.depth > 0 ) {

              // Iterate through the elements that "might" link elsewhere
              Iterator link_iter = item.getLinkage().iterator();
              while ( link_iter.hasNext() ) {
                ok = true;
                URL child = (URL)link_iter.next();

                // Links already processed are skipped here, and links still waiting in the queue
                // are dropped by addURL.
                if ( !processed.contains(child.toString()) ) {
                  // Exclude rules are checked first and take precedence: a URL matching any
                  // exclude pattern is never queued, whatever the include list says.
                  if ( ( root_task.exclude_patterns != null ) && ( root_task.exclude_patterns.size() > 0 ) ) {
                    Iterator i = root_task.exclude_patterns.iterator();
                    ok = !checkRegExp(i,child.toExternalForm());
                  }

                  // If there are any inclusion rules, at least one of them must hold true before we will process this resource
                  if ( ok && 
                       ( root_task.include_patterns != null ) && 
                       ( root_task.include_patterns.size() > 0 ) ) {
                    boolean matched = false;
                    Iterator i = root_task.include_patterns.iterator();
                    matched = checkRegExp(i,child.toExternalForm());
                    if ( ! matched ) {
                      ok = false;
                    }
                  }

                  if ( ok ) {
                    // The child inherits this node's rule lists and term authority, and records
                    // this node as its parent for reporting.
                    HarvestTaskInfo subtask = new HarvestTaskInfo(child,task_info.depth-1, task_info);
                    task_info.addChild(subtask);
                    addURL(subtask);
                  }
                }
              }
            }
            else {
              log.debug("Max depth reached");
            }

            // State is written only for modified resources, and each write commits, so progress
            // survives a failure later in the run.
            if ( modified ) {
              log.debug("Resource marked as modified... process");
              updateResourceData(root_task,url.toString(),rd);
            }
          }
          else {
            log.debug("Not processing - Already visited a this URL or a resource with this MD5 for "+url);
            // Duplicate content still records its URI, so links to this URL are not queued again.
            processed.add(get_method.getURI().toString());
          }
        }
      }
      else {
        log.debug("HTTP Get not ok");
        // Failures flag the root task rather than the node, while the message goes on the node so
        // genReport shows where the failure happened.
        root_task.status=1;
        task_info.logMessage("HTTP Get Failed - bad status code:"+status_code+" while processing "+task_info+" from "+task_info.parent);
      }

    }
    catch ( ConnectException ce ) {
      root_task.status=1;
      log.warn("Exception while examining "+task_info.url,ce);
      task_info.logMessage("Cannot be processed beause the timeout was exceeded while processing "+task_info.url);
    }
    catch ( HttpRecoverableException hre ) {
      log.warn("Exception while examining "+task_info.url,hre);
      task_info.logMessage("Cannot be processed httpclient exception while processing "+task_info.url);
      root_task.status=1;
    }
    catch ( MalformedURLException murle ) {
      log.warn("Exception while examining "+task_info.url,murle);
      task_info.logMessage("Cannot be processed because the URL is malformed: "+task_info.url);
      root_task.status=1;
    }
    catch ( IOException ioe ) {
      log.warn("Exception while examining "+task_info.url,ioe);
      task_info.logMessage("Cannot be processed because there was an IO exception while processing "+task_info.url);
      root_task.status=1;
    }
    catch ( ContentAnalysisException cee ) {
      log.warn("Exception while examining "+task_info+" child url of "+task_info.parent,cee);
      task_info.logMessage("Problem :"+cee.toString());
      root_task.status=1;
    }
    catch ( Exception e ) {
      // Catches everything else, including a RESyntaxException from a malformed pattern and
      // exceptions raised by the script hooks.
      log.warn("Exception while processing "+task_info.url,e);
      task_info.logMessage("Unhandled exception : "+e.toString());
      root_task.status=1;
    }
    finally {
      if ( get_method != null )
        get_method.releaseConnection();
    }
  }

  /**
   * Queues a new node built from the parent's rules, and ignores the URL while it is already
   * pending. parent must be non-null, because the constructor reads its fields.
   */
  public void addURL(URL url, int depth, HarvestTaskInfo parent) {
    if ( !pending.contains(url.toString()) ) {
      pending.add(url.toString());
      work_queue.addLast(new HarvestTaskInfo(url,depth,parent));
    }
  }

  /**
   * Applies the same duplicate check to a prepared node. run uses this to seed the root, and
   * processNext uses it for filtered children.
   */
  public void addURL(HarvestTaskInfo task_info) {
    if ( !pending.contains(task_info.url.toString()) ) {
      pending.add(task_info.url.toString());
      work_queue.addLast(task_info);
    }
  }

  /**
   * Return true if any of the regexps it is bound to match the supplied string
   */
  private boolean checkRegExp(Iterator i, String match_string) throws RESyntaxException {
    boolean matched = false;
    // Stops at the first matching pattern. Each pattern is compiled again on every call, and an
    // invalid one throws RESyntaxException to the caller.
    while ( i.hasNext() && !matched ) {
      String regexp_pattern = (String)i.next();
      RE reg_exp = new RE(regexp_pattern);
      if ( reg_exp.match(match_string) ) {
        matched=true;
      }
    }
    return matched;
  }

  /**
   * Replaces the entry for url in the task's resources map, then updates, flushes and commits the
   * task through the shared session.
   */
  private void updateResourceData(HarvestTaskInfo root_task, String url, ResourceData rd)
    throws HibernateException, SQLException {
    task.getResources().remove(url);
    task.getResources().put(url,rd);
    session.update(task);
    session.flush();
    session.connection().commit();
  }

  /**
   * Returns null for a URL with no stored state, which processNext treats as never seen.
   */
  private ResourceData lookupResourceData(HarvestTaskInfo root_task, String url) {
    return (ResourceData)task.getResources().get(url);
  }
}
