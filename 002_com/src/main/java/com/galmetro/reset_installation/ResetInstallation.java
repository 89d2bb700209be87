/*
 * Resets or updates an application database from the command line, after the user confirms in a
 * Swing dialog. The class is also a background daemon thread that opens a JDBC connection to a
 * MySQL URL. setDbURL flags a pending URL under url_lock, run makes the connection and clears the
 * flag, and getConnection blocks until that attempt ends. main builds one instance from its
 * arguments. In reset mode it drops and re-creates the named database, always passes the default
 * file to UpdateSchema.main, and in reset mode then switches to the new database and inserts seed
 * rows.
 */
package com.galmetro.reset_installation;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 * Each instance starts its own connecting thread from the constructor, so creating one at once
 * begins a connect attempt to the given URL; there is no separate start call for callers to make.
 */
public class ResetInstallation extends Thread
{

	/**
	 * Static, so one value is shared by every instance; setDefaultFile overwrites it in each
	 * constructor, and main reads it only after constructing its instance, so the value seen there
	 * is the last file argument given.
	 */
	private static String default_file = new String("DefaultApplicationContext.xml");

	/**
	 * Logger used for connection changes and failures; plain progress messages go to standard
	 * output instead.
	 */
	private static Logger cat = Logger.getLogger("tuc_pcss.data_model.bin.exclude.ResetInstallation");
	/**
	 * Set by setDbURL, and read by the connecting thread under url_lock each time a new URL is
	 * flagged.
	 */
	private String db_url;
	/**
	 * Never null once set: setDbUser turns a null argument into an empty string.
	 */
	private String db_user;
	/**
	 * Never null once set: setDbPswd turns a null argument into an empty string.
	 */
	private String db_pswd;

	public ResetInstallation(String user, String password, String connection, String file)
	{
		// The URL is flagged before user and password are stored, which still works because run,
		// the only reader of all three, does not begin until start() below.
		setDbURL(connection);
		setDbUser(user);
		setDbPswd(password);
		setDefaultFile(file);

		// As a daemon the thread does not keep the JVM alive, so main can return while run is
		// still parked in url_lock.wait().
		setDaemon(true);
		setPriority(MAX_PRIORITY);
		// Starting last means every field the thread reads is already assigned when run first
		// looks at new_url.
		start();
	}


	public void setDbUser(String user)
	{
		// A null user is stored as an empty string, so DriverManager.getConnection never receives
		// a null user from this class.
		if (user == null)
		{
			System.out.println("User is null");
			user = "";
		}
		System.out.println("User = " + user);
		db_user = user;
	}

	public void setDbPswd(String password)
	{
		if (password == null)
		{
			System.out.println("Password is null");
			password = "";
		}
		// Only a fixed mask is printed, unlike the user and file setters, which print the value
		// itself.
		System.out.println("Password = ********");
		db_pswd = password;
	}

	public void setDefaultFile(String file)
	{
		if (file == null)
		{
			System.out.println("Default File is null");
			file = "";
		}
		System.out.println("Default File = " + file);
		// Writes the static field, so this affects every instance and the UpdateSchema call made
		// from main.
		default_file = file;
		
	}


	public void setDbURL(String new_db_url)
	{
		// Acts only when no URL has been set yet or the new one differs; calling twice with the
		// same URL leaves the existing connection open and starts no new attempt.
		if ( ( db_url == null ) ||
			 ( ! new_db_url.equals(db_url) ) )
		{
			cat.fine("Changing db url");
			// Any open connection is closed first, so the old one is released before the thread
			// builds a replacement.
			if ( conn != null )
			{
				shutdown();
			}

			// new_url and db_url change together under the lock, so the connecting thread never
			// reads a half-updated pair.
			synchronized(url_lock)
			{
				new_url = true;
				cat.finest("Setting db url in  connection builder");
				db_url = new_db_url;
				// Wakes run from its wait so it connects to the new URL; any getConnection caller
				// woken here sees new_url still true and waits again.
				url_lock.notifyAll();
			}
		}
	}

	public String getDbURL()
	{
		return db_url;
	}

	/**
	 * run keeps looping for as long as this stays true.
	 */
	private boolean running = true;
	/**
	 * Monitor shared by setDbURL, run and getConnection; every wait and notifyAll on it must
	 * happen inside a synchronized block on it, or Java throws IllegalMonitorStateException.
	 */
	private Object url_lock = new Object();
	/**
	 * True from a URL change until the next connect attempt ends, whether it succeeds or fails;
	 * getConnection blocks while it is true.
	 */
	private boolean new_url;
	/**
	 * Null before the first successful connect, after a failed attempt, and after shutdown closes
	 * it.
	 */
	private Connection conn;

	// Opens a connection whenever a new url is set, then waits for the next change
	public void run()
	{
		// Each pass handles any pending URL, then sleeps on url_lock until setDbURL signals again.
		while ( running )
		{
			// Normally runs once per URL change, because both the success and the failure branch
			// clear new_url.
			while ( new_url )
			{
				synchronized(url_lock)
				{
					try
					{
						// Loading the driver class by name lets DriverManager find the MySQL
						// driver; if the class is absent, the ClassNotFoundException lands in the
						// catch below like a connect failure.
						Class.forName("org.gjt.mm.mysql.Driver");
  					
						System.out.println( db_url + " "+db_user);
						// Uses whatever user and password are current at the moment of the
						// attempt, not those that applied when the URL was set.
						conn = DriverManager.getConnection(db_url, db_user, db_pswd);
						// Cleared only after conn is assigned, so a waiter released by the flag
						// never sees the connection still unset.
						new_url = false;
					}
					catch ( Exception e )
					{
						cat.log(java.util.logging.Level.SEVERE,"Unable to create connection for "+db_url,e);
						conn = null;
						// A failed attempt is not retried: the flag is cleared, and getConnection
						// returns null until setDbURL is called with a different URL.
						new_url = false;
					}
					// Releases every getConnection caller blocked on the pending attempt, whatever
					// its outcome.
					url_lock.notifyAll();
				}
			}
		
			synchronized(url_lock)
			{
				try
				{
					// An interrupt or early wake just ends this wait; with new_url false the loop
					// comes straight back here.
					url_lock.wait();
				}
				catch ( java.lang.InterruptedException ie )
				{
				}
			}
		}
	}

	/**
	 * Blocks until no connect attempt is pending, then returns the current connection, which is
	 * null if the last attempt failed.
	 */
	public Connection getConnection()
	{
		cat.finest("get connection called");
		// Re-checked after each wake, since a wake can come from a new URL being flagged rather
		// than an attempt ending; interrupts are swallowed and the caller keeps waiting.
		while ( new_url )
		{
			synchronized(url_lock)
			{
				try
				{
					// The attempt may have ended while this thread waited for the lock.
					if ( new_url )
						url_lock.wait();
				}
				catch ( java.lang.InterruptedException i_e )
				{
				}
			}
		}
		cat.finest("Returning connection");
  		// Read outside the lock, after the loop has seen new_url false.
  		return conn;
	}

	/**
	 * Closes the current connection and clears the field; any failure, including a null conn, is
	 * logged as SEVERE and leaves conn unchanged.
	 */
	private void shutdown()
	{
		try
		{
			conn.close();
			conn=null;
		}
		catch ( Exception e )
		{
			cat.log( Level.SEVERE,
					 "Unable to shut down connection when changing db_url", e);
		}
	}

	public static void main(String[] args)
	{
		// With fewer than six arguments the program ends quietly with status 0, before any
		// connection or dialog.
		if (args.length < 6)
			System.exit(0);
		String reset=null;
		// The optional seventh argument selects reset mode, which adds the drop, create and seed
		// steps.
		if (args.length >=7)
			reset = args[6];

		for (int n=0; n <args.length; n++)
			System.out.println(n+" "+ args[n]);

		// Argument positions used here: 0 is the JDBC URL, 1 the user, 2 the password, 4 the
		// database name and 5 the default file passed on to UpdateSchema.
		ResetInstallation r = new ResetInstallation(args[1], args[2], args[0], args[5]);
		String message;
		// compareTo equal to 0 is an exact, case-sensitive match, so "Reset" or "RESET" runs the
		// update-only path.
		if (reset != null && reset.compareTo("reset") == 0)
			message = "You are about to drop and re-create the database " + r.db_url+ ". Are you sure you want to proceed?";
		else
			message = "Updating Schema for " + r.db_url+ ". Are you sure you want to proceed?";

		int response = JOptionPane.showConfirmDialog(null,message,"WARNING!",JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
		// Any answer other than OK, including closing the dialog, exits before the database is
		// touched.
		if (response != JOptionPane.OK_OPTION)
			System.exit(0);


		// Waits for the connect attempt that the constructor started; c is null if that attempt
		// failed.
		Connection c = r.getConnection();


		// The database name from args[4] is joined straight into the SQL text, so it must be a
		// valid MySQL identifier.
		String[] statement={"drop database if exists "+args[4],
							"create database "+ args[4]+" DEFAULT CHARACTER SET utf8",
		};

		// Drop and re-create run only in reset mode; an update run leaves the existing database in
		// place.
		if (reset != null && reset.compareTo("reset") == 0)
		{
            for (int n= 0; n<statement.length; n++)
			{
				// Each statement has its own try, so a failure is printed and the loop goes on; if
				// c is null, each createStatement call fails the same way and the loop still ends
				// normally.
				try
		        {
    		        Statement s = c.createStatement();
					System.out.println(statement[n]);
      		        s.execute(statement[n]);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}

        // default_file holds args[5], since the constructor stored it through setDefaultFile.
        String[] defaultFileArgs = { default_file };
		System.err.println("pre-update-schema");
		// Runs in both modes, between the re-create and the seed inserts, so whatever it does to
		// the schema is in place before any insert runs.
		UpdateSchema.main(defaultFileArgs);

		// Seed data for a freshly created database
		String[] statement2= {"use "+args[4],
"INSERT INTO `AGENT` VALUES (1,'IT For Me Default Agent',NULL);",
"INSERT INTO `AUTHORITY` VALUES (1,'System','Internal Categories (Document Type, etc)'),(100,'ITForMe-Category','IT 4 Me Category List');",
"INSERT INTO `CATEGORY` VALUES (1,1,'TOP-LEVEL-TERM','Top Level Term','Category is a browse entry point',NULL,NULL,NULL,NULL),(2,100,'1','Reading & Creative Writing',NULL,NULL,0,NULL,NULL),(3,100,'1.1','Fiction',NULL,NULL,0,NULL,NULL),(4,100,'1.1.1','Adventure / Action',NULL,NULL,0,NULL,NULL),(5,100,'1.1.1.1','War',NULL,NULL,0,NULL,NULL),(6,100,'1.1.1.2','Cowboys',NULL,NULL,0,NULL,NULL),(7,100,'1.1.2','Classics',NULL,NULL,0,NULL,NULL),(8,100,'1.1.3','Detective / Crime Fiction',NULL,NULL,0,NULL,NULL),(9,100,'1.1.4','Family Sagas',NULL,NULL,0,NULL,NULL),(10,100,'1.1.5','Fantasy',NULL,NULL,0,NULL,NULL),(11,100,'1.1.6','Historical Novels',NULL,NULL,0,NULL,NULL),(12,100,'1.1.7','Horror',NULL,NULL,0,NULL,NULL),(13,100,'1.1.8','Mystery',NULL,NULL,0,NULL,NULL),(14,100,'1.1.9','Romance',NULL,NULL,0,NULL,NULL),(15,100,'1.1.9.1','Modern Romance',NULL,NULL,0,NULL,NULL),(16,100,'1.1.10','Science Fiction',NULL,NULL,0,NULL,NULL),(17,100,'1.1.11','Thrillers',NULL,NULL,0,NULL,NULL),(18,100,'1.2','Biographies / Autobiographies',NULL,NULL,0,NULL,NULL),(19,100,'1.3','Drama / Plays',NULL,NULL,0,NULL,NULL),(20,100,'1.4','Poetry',NULL,NULL,0,NULL,NULL),(21,100,'1.5','Writing',NULL,NULL,0,NULL,NULL),(22,100,'1.5.1','Script Writing',NULL,NULL,0,NULL,NULL),(23,100,'2','TV, Films & Popular Culture',NULL,NULL,0,NULL,NULL),(24,100,'2.1','Films',NULL,NULL,0,NULL,NULL),(25,100,'2.2','TV',NULL,NULL,0,NULL,NULL),(26,100,'2.2.1','Soaps',NULL,NULL,0,NULL,NULL),(27,100,'2.2.2','Science Fiction',NULL,NULL,0,NULL,NULL),(28,100,'2.2.3','TV Comedy',NULL,NULL,0,NULL,NULL),(29,100,'2.2.4','TV Detectives / Thrillers',NULL,NULL,0,NULL,NULL),(30,100,'2.3','Theatre',NULL,NULL,0,NULL,NULL),(31,100,'2.4','Fashion',NULL,NULL,0,NULL,NULL),(32,100,'2.4.1','Womens',NULL,NULL,0,NULL,NULL),(33,100,'2.4.1.1','Beauty',NULL,NULL,0,NULL,NULL),(34,100,'2.4.2','Mens',NULL,NULL,0,NULL,NULL),(35,100,'2.5','Shopping',NULL,NULL,0,NULL,NULL),(36,100,'2.6','Celebrities / Entertainment News',NULL,NULL,0,NULL,NULL),(37,100,'2.7','Cartoons',NULL,NULL,0,NULL,NULL),(38,100,'3','Games & Quizzes',NULL,NULL,0,NULL,NULL),(39,100,'3.1','Bingo',NULL,NULL,0,NULL,NULL),(40,100,'3.2','Bridge',NULL,NULL,0,NULL,NULL),(41,100,'3.3','Crosswords',NULL,NULL,0,NULL,NULL),(42,100,'3.4','Darts',NULL,NULL,0,NULL,NULL),(43,100,'3.5','Jigsaws',NULL,NULL,0,NULL,NULL),(44,100,'3.6','Pool',NULL,NULL,0,NULL,NULL),(45,100,'3.7','Snoooker',NULL,NULL,0,NULL,NULL),(46,100,'4','History & Archaeology',NULL,NULL,0,NULL,NULL),(47,100,'4.1','Archaeology',NULL,NULL,0,NULL,NULL),(48,100,'4.2','History',NULL,NULL,0,NULL,NULL),(49,100,'4.2.1','War',NULL,NULL,0,NULL,NULL),(50,100,'4.2.1.1','Second World War',NULL,NULL,0,NULL,NULL),(51,100,'4.2.1.2','First World War',NULL,NULL,0,NULL,NULL),(52,100,'4.2.2','Social History',NULL,NULL,0,NULL,NULL),(53,100,'4.2.3','Local History',NULL,NULL,0,NULL,NULL),(54,100,'4.2.4','Family History',NULL,NULL,0,NULL,NULL),(55,100,'5','Religions & Beliefs',NULL,NULL,0,NULL,NULL),(56,100,'5.1','Christian Issues',NULL,NULL,0,NULL,NULL),(57,100,'6','Arts & Crafts',NULL,NULL,0,NULL,NULL),(58,100,'6.1','Art (appreciation)',NULL,NULL,0,NULL,NULL),(59,100,'6.1.1','Photography',NULL,NULL,0,NULL,NULL),(60,100,'6.1.2','Antiques',NULL,NULL,0,NULL,NULL),(61,100,'6.2','Art (practical)',NULL,NULL,0,NULL,NULL),(62,100,'6.2.1','Painting',NULL,NULL,0,NULL,NULL),(63,100,'6.2.1.1','Watercolours',NULL,NULL,0,NULL,NULL),(64,100,'6.2.2','Photography',NULL,NULL,0,NULL,NULL),(65,100,'6.2.2.1','Digital Photography',NULL,NULL,0,NULL,NULL),(66,100,'6.3','Flower Arranging / Floral Art',NULL,NULL,0,NULL,NULL),(67,100,'6.4','Needlecraft',NULL,NULL,0,NULL,NULL),(68,100,'6.4.1','Knitting',NULL,NULL,0,NULL,NULL),(69,100,'6.4.2','Crochet',NULL,NULL,0,NULL,NULL),(70,100,'6.4.3','Sewing',NULL,NULL,0,NULL,NULL),(71,100,'6.4.4','Embroidery',NULL,NULL,0,NULL,NULL),(72,100,'6.4.4.1','Cross Stitch',NULL,NULL,0,NULL,NULL),(73,100,'7','Travel / Holidays',NULL,NULL,0,NULL,NULL),(74,100,'7.1','UK Days Out',NULL,NULL,0,NULL,NULL),(75,100,'7.2','Caravanning',NULL,NULL,0,NULL,NULL),(76,100,'7.2.1','Static Caravanning',NULL,NULL,0,NULL,NULL),(77,100,'7.3','Camping',NULL,NULL,0,NULL,NULL),(78,100,'7.4','Other Countries / Cultures',NULL,NULL,0,NULL,NULL),(79,100,'8','Music',NULL,NULL,0,NULL,NULL),(80,100,'8.1','Classical Music',NULL,NULL,0,NULL,NULL),(81,100,'8.2','Country Music',NULL,NULL,0,NULL,NULL),(82,100,'8.3','Jazz',NULL,NULL,0,NULL,NULL),(83,100,'8.4','Pop Music',NULL,NULL,0,NULL,NULL),(84,100,'8.5','50s music',NULL,NULL,0,NULL,NULL),(85,100,'8.6','60s Music',NULL,NULL,0,NULL,NULL),(86,100,'8.7','70s Music',NULL,NULL,0,NULL,NULL),(87,100,'8.8','80s Music',NULL,NULL,0,NULL,NULL),(88,100,'8.9','90s Music',NULL,NULL,0,NULL,NULL),(89,100,'8.10','Music Technology',NULL,NULL,0,NULL,NULL),(90,100,'8.11','Musicals',NULL,NULL,0,NULL,NULL),(91,100,'9','Languages',NULL,NULL,0,NULL,NULL),(92,100,'9.1','English',NULL,NULL,0,NULL,NULL),(93,100,'9.2','Spanish',NULL,NULL,0,NULL,NULL),(94,100,'10','News, Politics and Social Issues',NULL,NULL,0,NULL,NULL),(95,100,'10.1','World News',NULL,NULL,0,NULL,NULL),(96,100,'10.2','Local News',NULL,NULL,0,NULL,NULL),(97,100,'10.3','Crime',NULL,NULL,0,NULL,NULL),(98,100,'10.4','Education',NULL,NULL,0,NULL,NULL),(99,100,'10.5','Health',NULL,NULL,0,NULL,NULL),(100,100,'10.6','UK Politics',NULL,NULL,0,NULL,NULL),(101,100,'10.6.1','Local Politics',NULL,NULL,0,NULL,NULL),(102,100,'11','Health & Well Being',NULL,NULL,0,NULL,NULL),(103,100,'11.1','Dieting and Healthy Eating',NULL,NULL,0,NULL,NULL),(104,100,'11.2','Alternative Medicines / Remedies',NULL,NULL,0,NULL,NULL),(105,100,'11.3','Mind and Body',NULL,NULL,0,NULL,NULL),(106,100,'11.3.1','Yoga',NULL,NULL,0,NULL,NULL),(107,100,'11.3.2','Quigong',NULL,NULL,0,NULL,NULL),(108,100,'12','Sport & Exercise',NULL,NULL,0,NULL,NULL),(109,100,'12.1','Aerobics / Keepfit',NULL,NULL,0,NULL,NULL),(110,100,'12.2','Bowls',NULL,NULL,0,NULL,NULL),(111,100,'12.3','Cricket',NULL,NULL,0,NULL,NULL),(112,100,'12.4','Cycling',NULL,NULL,0,NULL,NULL),(113,100,'12.5','Darts',NULL,NULL,0,NULL,NULL),(114,100,'12.6','Dancing',NULL,NULL,0,NULL,NULL),(115,100,'12.6.1','Line Dancing',NULL,NULL,0,NULL,NULL),(116,100,'12.7','Football',NULL,NULL,0,NULL,NULL),(117,100,'12.8','Fishing',NULL,NULL,0,NULL,NULL),(118,100,'12.9','Golf',NULL,NULL,0,NULL,NULL),(119,100,'12.10','Horseracing',NULL,NULL,0,NULL,NULL),(120,100,'12.11','Ice Skating',NULL,NULL,0,NULL,NULL),(121,100,'12.12','Jogging',NULL,NULL,0,NULL,NULL),(122,100,'12.13','Motor Sports',NULL,NULL,0,NULL,NULL),(123,100,'12.14','Pool',NULL,NULL,0,NULL,NULL),(124,100,'12.15','Rugby',NULL,NULL,0,NULL,NULL),(125,100,'12.16','Running',NULL,NULL,0,NULL,NULL),(126,100,'12.17','Snooker',NULL,NULL,0,NULL,NULL),(127,100,'12.18','Swimming',NULL,NULL,0,NULL,NULL),(128,100,'12.19','Tennis',NULL,NULL,0,NULL,NULL),(129,100,'12.20','Walking',NULL,NULL,0,NULL,NULL),(130,100,'12.20.1','Hill Walking',NULL,NULL,0,NULL,NULL),(131,100,'12.21','Weightlifting / Bodybuilding',NULL,NULL,0,NULL,NULL),(132,100,'12.22','Wrestling',NULL,NULL,0,NULL,NULL),(133,100,'12.23','Yoga',NULL,NULL,0,NULL,NULL),(134,100,'12.24','Quigong',NULL,NULL,0,NULL,NULL),(135,100,'13','Nature, Animals & Wildlife',NULL,NULL,0,NULL,NULL),(136,100,'13.1','Animal Welfare',NULL,NULL,0,NULL,NULL),(137,100,'13.2','Birdwatching',NULL,NULL,0,NULL,NULL),(138,100,'13.3','Environment',NULL,NULL,0,NULL,NULL),(139,100,'13.3.1','Local Environment',NULL,NULL,0,NULL,NULL),(140,100,'14','Home & Gardens',NULL,NULL,0,NULL,NULL),(141,100,'14.1','Gardening',NULL,NULL,0,NULL,NULL),(142,100,'14.2','DIY',NULL,NULL,0,NULL,NULL),(143,100,'14.2.1','Building Work',NULL,NULL,0,NULL,NULL),(144,100,'14.2.2','Decorating',NULL,NULL,0,NULL,NULL),(145,100,'14.3','Interior Design',NULL,NULL,0,NULL,NULL),(146,100,'15','Food and Drink',NULL,NULL,0,NULL,NULL),(147,100,'15.1','Cookery',NULL,NULL,0,NULL,NULL),(148,100,'15.1.1','Baking',NULL,NULL,0,NULL,NULL),(149,100,'15.1.2','Dieting & Healthy Eating',NULL,NULL,0,NULL,NULL),(150,100,'15.2','Eating Out',NULL,NULL,0,NULL,NULL),(151,100,'16','Science & Technology',NULL,NULL,0,NULL,NULL),(152,100,'16.1','Science',NULL,NULL,0,NULL,NULL),(153,100,'16.1.1','Astronomy / Stars and Planets',NULL,NULL,0,NULL,NULL),(154,100,'16.1.2','Medical Developments',NULL,NULL,0,NULL,NULL),(155,100,'16.2','Computers / IT',NULL,NULL,0,NULL,NULL),(156,100,'16.2.1','Digital Photography',NULL,NULL,0,NULL,NULL),(157,100,'17','Transport',NULL,NULL,0,NULL,NULL),(158,100,'17.1','Cars',NULL,NULL,0,NULL,NULL),(159,100,'17.1.1','Classic Cars',NULL,NULL,0,NULL,NULL),(160,100,'17.1.2','Car Repair',NULL,NULL,0,NULL,NULL),(161,100,'17.1.3','Driving',NULL,NULL,0,NULL,NULL),(162,100,'17.2','Cycling',NULL,NULL,0,NULL,NULL),(163,100,'17.3','Aviation / Planes',NULL,NULL,0,NULL,NULL);",
"INSERT INTO `CHANNEL` VALUES (1,1,'IT4Me','IT4Me');",
"INSERT INTO `COLLECTION` VALUES (1,'Default',NULL),(2,'IT4Me',NULL);",
"INSERT INTO `INODE_LANGUAGE` VALUES (1,'inode.language.en_uk');",
"INSERT INTO `JZ_ATTR_MAPPING` VALUES (1,'1.2'),(2,'1.4');",
"INSERT INTO `JZ_COLLECTION_DESCRIPTION` VALUES (1,'OCLCSRW','OCLC SRW Server'),(2,'INODE/HYS','Northtown Help Yourself Database'),(3,'INODE/Resource','All IT For Me Resources'),(4,'LC/BOOKS','Library of Congress, Books Collection'),(5,'INODE/IT4Me','IT For Me Subject Information Resources'),(6,'PictureAustralia','PictureAustralia'),(7,'SCRAN','SCRAN'),(8,'RDN','RDN');",
"INSERT INTO `JZ_COLLECTION_INFO_TYPE` VALUES (1,'InfoType','ALL'),(2,'InfoType','Default'),(3,'InfoType','Bibliographic'),(4,'InfoType','SubjectBased'),(5,'InfoType','CitizensInformation');",
"INSERT INTO `JZ_COLLECTION_INFO_TYPE_POSTING` VALUES (1,1),(2,1),(2,5),(3,1),(3,2),(4,1),(4,2),(4,3),(5,1),(5,4),(6,1),(7,1),(8,1);",
"INSERT INTO `JZ_CROSSWALK` VALUES (1,'Global','bib-1');",
"INSERT INTO `JZ_RECORD_MAPPING_INFO` VALUES (1,'xml:oai-dc:[Ff]','sutrs:plain:F','DOM-XSL-TXT','/config/crosswalks/RecordModel/OAI-DC_2_SUTRS_F.xsl'),(2,'xml:oai-dc:.*','sutrs:plain:F','DOM-XSL-TXT','/config/crosswalks/RecordModel/OAI-DC_2_SUTRS_F.xsl'),(3,'xml:oai-dc:.*','sutrs:plain:B','DOM-XSL-TXT','/config/crosswalks/RecordModel/OAI-DC_2_SUTRS_B.xsl'),(4,'xml:oai-dc:[Ff]','sutrs:html:F','DOM-XSL-TXT','/config/crosswalks/RecordModel/OAI-DC_2_HTML_F.xsl'),(5,'xml:oai-dc:[Bb]','sutrs:html:B','DOM-XSL-TXT','/config/crosswalks/RecordModel/OAI-DC_2_HTML_B.xsl'),(6,'grs-1:.*:.*','sutrs:html:B','DOM-XSL-TXT','/config/crosswalks/RecordModel/Gils_To_HTML_brief.xsl'),(7,'grs-1:.*:.*','sutrs:html:F','DOM-XSL-TXT','/config/crosswalks/RecordModel/Gils_To_HTML_full.xsl'),(8,'iso2709:usmarc:.*','text:html:F','DOM-XSL-TXT','/config/crosswalks/RecordModel/USMARC_To_HTML_full.xsl'),(9,'iso2709:usmarc:.*','text:html:B','DOM-XSL-TXT','/config/crosswalks/RecordModel/USMARC_To_HTML_brief.xsl'),(10,'xml:Resource:F','text:html:B','DOM-XSL-TXT','/config/crosswalks/RecordModel/DBResource_To_HTML_brief.xsl'),(11,'xml:Resource:F','text:html:F','DOM-XSL-TXT','/config/crosswalks/RecordModel/DBResource_To_HTML_full.xsl');",
"INSERT INTO `JZ_RECORD_TRANSFORMER_INFO` VALUES (1,'DOM-XSL-DOM','org.dallanex.search.util.RecordConversion.StandardXSLTTransformer'),(2,'DOM-XSL-TXT','org.dallanex.search.util.RecordConversion.StringProducerTransformer');",
"INSERT INTO `JZ_REPOSITORY` VALUES (1,'OCLCSRW','OCLC SRW Server','OCLC SRW Server','org.dallanex.search.provider.SRW.SRWSearchable'),(2,'INODE','Example Information Environment','local iNode','org.dallanex.search.provider.jdbc.JDBCSearchable'),(3,'LC/LIVE','Library of congress live server','LoC','org.dallanex.search.provider.z3950.Z3950Origin'),(4,'PictureAustralia','PictureAustralia','PictureAustralia','org.dallanex.search.provider.z3950.Z3950Origin'),(5,'SCRAN','SCRAN','SCRAN','org.dallanex.search.provider.z3950.Z3950Origin'),(6,'RDN','RDN','RDN','org.dallanex.search.provider.z3950.Z3950Origin');",
"INSERT INTO `JZ_RULE_NODE` VALUES (1,5,NULL,NULL,NULL,NULL),(2,2,NULL,NULL,NULL,1),(3,4,'AccessPoint',NULL,'bib-1\\.1\\..*',2),(4,5,NULL,NULL,NULL,NULL),(5,4,'AccessPoint',NULL,'dc\\..*',4),(6,4,'AccessPoint',NULL,'lom\\..*',4);",
"INSERT INTO `JZ_TARGET_ATTRS` VALUES (1,0),(2,0),(2,1),(2,2);",
"INSERT INTO `PROPERTY_SET_HEADER` VALUES (1,'Core System Properties'),(2,'Default Webapp Properties');",
"INSERT INTO `ROLE` VALUES ('SuperUser','Super User'),('CatalogUser','Catalog User'),('StandardUser','Standard User'),('AnonymousUser','Anon User');",
"INSERT INTO `PARTY` VALUES (1,2,'Example Software Ltd',NULL,NULL,'Commercial','ZZ1 1AA',NULL,NULL,NULL,NULL,NULL),(2,2,'Northtown University',NULL,NULL,'Academic','ZZ1',NULL,NULL,NULL,NULL,NULL),(3,2,'Easttown',NULL,NULL,'Council','ZZ1',NULL,NULL,NULL,NULL,NULL),(4,2,'Southtown',NULL,NULL,'Academic','ZZ1',NULL,NULL,NULL,NULL,NULL),(5,2,'Northtown',NULL,NULL,'Academic','ZZ1',NULL,NULL,NULL,NULL,NULL),(6,2,'Westtown',NULL,NULL,'Academic','ZZ1',NULL,NULL,NULL,NULL,NULL),(1001,1,'User One',NULL,NULL,NULL,'ZZ2 2BB',1,NULL,NULL,NULL,1),(1002,1,'User Two',NULL,NULL,NULL,'ZZ3 3CC',1,NULL,NULL,NULL,1),(1003,1,'User Three',NULL,NULL,NULL,'XXX XX',1,NULL,NULL,NULL,1),(1004,1,'User Four',NULL,NULL,NULL,NULL,2,NULL,NULL,NULL,1),(1005,1,'siteadmin',NULL,NULL,NULL,NULL,1,NULL,NULL,NULL,1),(1006,1,'User Six',NULL,NULL,NULL,NULL,3,NULL,NULL,NULL,1),(1007,1,'User Seven',NULL,NULL,NULL,NULL,3,NULL,NULL,NULL,1),(1008,1,'User Eight',NULL,NULL,NULL,NULL,4,NULL,NULL,NULL,1),(1009,1,'User Nine',NULL,NULL,NULL,NULL,5,NULL,NULL,NULL,1),(1010,1,'User Ten',NULL,NULL,NULL,NULL,5,NULL,NULL,NULL,1),(1011,1,'User Eleven',NULL,NULL,NULL,NULL,5,NULL,NULL,NULL,1),(1012,1,'User Twelve',NULL,NULL,NULL,NULL,6,NULL,NULL,NULL,1),(1013,1,'User Thirteen',NULL,NULL,NULL,NULL,6,NULL,NULL,NULL,1),(1014,1,'User Fourteen',NULL,NULL,NULL,NULL,6,NULL,NULL,NULL,1);",
"INSERT INTO `AUTH_DETAILS` VALUES ('user1','password',1001,NULL,NULL);",
"INSERT INTO `ROLE_GRANT_PARTY` VALUES (1,'user1','SuperUser'),(2,'user1','CatalogUser');",
"INSERT INTO `SUBSCRIPTION` VALUES (1,1,NULL);",
"INSERT INTO `AGENT_SUBSCRIPTION_LINK` VALUES (1,1,0);",
"INSERT INTO `CROSSWALK_MAPPINGS` VALUES (1,1,'1.2'),(1,2,'1.4');",
"INSERT INTO `JZ_COLLECTION_INSTANCE` VALUES (1,'OCLCSRW','OCLCSRW','lom',1,1),(2,'LC/BOOKS','voyager','bath',4,3),(3,'INODE/Resource','Resource','bath',3,2),(4,'INODE/IT4Me','IT4Me','bath',5,2),(5,'INODE/HYS','SHYS','bath',2,2),(6,'PictureAustralia','PictureAustralia','bath',6,4),(7,'SCRAN','Default','bath',7,5),(8,'RDN','Default','bath',8,6);",
"INSERT INTO `PROPERTY_SET` VALUES (1,'true','ia.core.EditorReview'),(2,'','ia.web.DefaultSkinCSS'),(2,'ia.it4me_welcome','ia.web.home_tile');",
"INSERT INTO `JZ_SEARCH_SERVICE_PROPS` VALUES (1,'iNodeDataDictionary','code'),(1,'INodeDataSource','baseURL'),(2,'INodeDataSource','datasourceName'),(2,'iNodeDataDictionary','dictionaryName'),(2,'iNodeAccessPoints','accessPathsConfigName'),(2,'iNodeTemplates','templatesConfigName'),(3,'F','defaultElementSetName'),(3,'usmarc','defaultRecordSyntax'),(3,'z3950.loc.gov','host'),(3,'UTF-8','charsetEncoding'),(3,'F','smallSetElementSetName'),(3,'7090','port'),(3,'negotiate','useReferenceId'),(4,'F','defaultElementSetName'),(4,'xml','defaultRecordSyntax'),(4,'z3950.pictureaustralia.org','host'),(4,'UTF-8','charsetEncoding'),(4,'F','smallSetElementSetName'),(4,'210','port'),(4,'negotiate','useReferenceId'),(5,'f','defaultElementSetName'),(5,'grs-1','defaultRecordSyntax'),(5,'www.scran.ac.uk','host'),(5,'UTF-8','charsetEncoding'),(5,'f','smallSetElementSetName'),(5,'3950','port'),(5,'negotiate','useReferenceId'),(6,'F','defaultElementSetName'),(6,'xml','defaultRecordSyntax'),(6,'z3950.rdn.ac.uk','host'),(6,'UTF-8','charsetEncoding'),(6,'F','smallSetElementSetName'),(6,'210','port'),(6,'negotiate','useReferenceId');",
"INSERT INTO `JZ_SSD_RECORD_ARCHETYPES` VALUES (1,'usmarc::F','F'),(1,'usmarc::B','B'),(2,'xml:Resource:F','F'),(2,'xml:Resource:F','B'),(3,'usmarc::F','F'),(3,'usmarc::F','B'),(4,'xml::F','F'),(4,'xml::B','B'),(5,'grs-1::f','F'),(5,'grs-1::b','B'),(6,'xml::F','F'),(6,'xml::B','B');",
"INSERT INTO `JZ_PROFILE` VALUES (1,'bath','BATH Profile',1,NULL),(2,'lom','Learning Object Metadata Profile',4,NULL);",
"INSERT INTO `STATUS_CODE` VALUES (1,'RASM-PENDING');",
// The record editor's layouts: a layout per edited class, its tabs each a page of fields.
"INSERT INTO `DEVICE` (ID, DEVICE_NAME) VALUES (1,'HTTP-BROWSER');",
"INSERT INTO `MODEL` (ID, MODEL_CLASS_NAME) VALUES (1,'com.galmetro.ia.resources.GenericResourceHDO'),(2,'com.galmetro.ia.resources.StaticResourceHDO'),(3,'com.galmetro.ia.resources.VolatileResourceHDO'),(4,'com.galmetro.ia.resources.MutableResourceHDO'),(5,'com.galmetro.ia.resources.AvailabilityHDO'),(6,'com.galmetro.ia.resources.URLLocatorHDO'),(7,'com.galmetro.ia.resources.CollectionHDO');",
"INSERT INTO `LAYOUT` (ID, LAYOUT_TYPE, CODE, DESCRIPTION, LAYOUT_LABEL) VALUES (1,'Web','generic_resource','Generic Resource','Resource'),(2,'Web','located_resource','Located Resource','Resource'),(3,'Web','mutable_resource','Mutable Resource','Resource'),(4,'Web','availability','Availability','Availability'),(5,'Web','url_locator','URL Locator','Locator'),(6,'Web','collection','Collection','Collection');",
"INSERT INTO `LAYOUT_TAB` (LAYOUT_ID, IDX, TAB_LABEL, TILE_PATH) VALUES (1,0,'Description','/WEB-INF/jsp/codbif/resource_description.jsp'),(1,1,'Dates','/WEB-INF/jsp/codbif/resource_dates.jsp'),(1,2,'Classification','/WEB-INF/jsp/codbif/resource_classification.jsp'),(1,3,'Availability','/WEB-INF/jsp/codbif/resource_availability.jsp'),(1,4,'Text','/WEB-INF/jsp/codbif/generic_text.jsp'),(2,0,'Description','/WEB-INF/jsp/codbif/resource_description.jsp'),(2,1,'Dates','/WEB-INF/jsp/codbif/resource_dates.jsp'),(2,2,'Classification','/WEB-INF/jsp/codbif/resource_classification.jsp'),(2,3,'Availability','/WEB-INF/jsp/codbif/resource_availability.jsp'),(2,4,'Locators','/WEB-INF/jsp/codbif/located_locators.jsp'),(3,0,'Description','/WEB-INF/jsp/codbif/resource_description.jsp'),(3,1,'Dates','/WEB-INF/jsp/codbif/resource_dates.jsp'),(3,2,'Classification','/WEB-INF/jsp/codbif/resource_classification.jsp'),(3,3,'Availability','/WEB-INF/jsp/codbif/resource_availability.jsp'),(3,4,'Revisions','/WEB-INF/jsp/codbif/mutable_revisions.jsp'),(4,0,'Availability','/WEB-INF/jsp/codbif/availability.jsp'),(5,0,'Locator','/WEB-INF/jsp/codbif/url_locator.jsp'),(6,0,'Collection','/WEB-INF/jsp/codbif/collection.jsp'),(6,1,'Statistics','/WEB-INF/jsp/codbif/collection_statistics.jsp');",
"INSERT INTO `MODEL_LAYOUT` (ID, MODEL_ID, CONTEXT, DEVICE_ID, LAYOUT_ID) VALUES (1,1,'DEFAULT',1,1),(2,2,'DEFAULT',1,2),(3,3,'DEFAULT',1,2),(4,4,'DEFAULT',1,3),(5,5,'DEFAULT',1,4),(6,6,'DEFAULT',1,5),(7,7,'DEFAULT',1,6);",
// A stored search page
"INSERT INTO `QUERY_MODEL` (ID, CODE, DESCRIPTION, DESCRIPTOR) VALUES (1,'resources','Resources','<query title=\"Resources\"><text name=\"query.title\" label=\"Title\"/><text name=\"query.description\" label=\"Description\"/></query>');",
// The local search matches resource titles against this index.
"ALTER TABLE `RESOURCE` ADD FULLTEXT INDEX `RESOURCE_TITLE` (`TITLE`);",

						};

		// Seed rows go in only in reset mode, so an update run never inserts them again over
		// existing data.
		if (reset != null && reset.compareTo("reset") == 0)
		{
            // The first entry is the "use" statement, which makes the new database the
            // connection's default, so the unqualified table names in the later inserts resolve
            // there and not to the database named in the URL.
            for (int n= 0; n<statement2.length; n++)
			{
				// A failing insert, such as one that hits an existing key, is printed and skipped,
				// and the remaining statements still run.
				try
		        {
    		        Statement s = c.createStatement();
					System.out.println(statement2[n]);
      		        s.execute(statement2[n]);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
		// Closes the connection taken from the background thread, which stays parked in its wait;
		// being a daemon, it does not stop the JVM from exiting once main returns.
		r.shutdown();
		System.out.println("finished");
	}
}
