package com.galmetro.ia.util;

import java.io.FileReader;
import java.io.StreamTokenizer;
import java.util.Vector;

import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class DataImportUtility {

  /**
   * The arguments are the input file, an ImportProcessor class with a public no-arg constructor,
   * and a Spring config. Missing arguments end in a printed exception.
   */
  public static void main(String[] args) {
    System.err.println("Data Import Utility Starting");

    try {
      String input_file_name = args[0];
      String object_factory_class_name = args[1];

      Class object_factory_class = Class.forName(object_factory_class_name);

      ImportProcessor p = (ImportProcessor) object_factory_class.newInstance();

      ApplicationContext app_context = new ClassPathXmlApplicationContext(new String[] { args[2] });
      SessionFactory factory = (SessionFactory) app_context.getBean("INodeSessionFactory");

      System.err.println("Open session");
      Session s = factory.openSession();

      // Commas count as whitespace, so "a,,b" yields two values, not three. Double-quoted text is
      // one token, and so is unquoted text without spaces, such as a URL or an e-mail address.
      // Numbers are parsed as doubles, so 42 is passed as "42.0". Each line end hands the row to
      // the processor.
      StreamTokenizer tokenizer = new StreamTokenizer(new FileReader(input_file_name));
      tokenizer.wordChars(33, 255);
      tokenizer.quoteChar('"');
      tokenizer.whitespaceChars(',',',');
      tokenizer.eolIsSignificant(true);

      int token_type = tokenizer.nextToken();
      int commit_counter = 0;

      Vector values = new Vector();

      // -1 is TT_EOF. A last line without a trailing newline is passed to process after the loop.
      while ( token_type != -1 ) {

        if ( token_type == StreamTokenizer.TT_EOL ) {
          // Process buffer
          p.process(values,s);
          System.err.print("*");
          values.clear();
          commit_counter++;
        }
        else if (token_type == StreamTokenizer.TT_NUMBER) {
          values.add(""+tokenizer.nval);
        }
        else if (token_type == StreamTokenizer.TT_WORD ) {
          values.add(tokenizer.sval);
        }
        else {
          values.add(tokenizer.sval);
        }


        token_type = tokenizer.nextToken();

        // Every 100 processed lines, the session is flushed, committed and cleared to keep it
        // small.
        if ( commit_counter == 100 ) {
          // Flush changes
          s.flush();
          s.connection().commit();
          s.clear();
          System.err.println("commit");
          commit_counter = 0;
        }
      }

      if ( values.size() > 0 ) {
        p.process(values,s);
      }

      s.flush();
      s.connection().commit();
      s.close();

      System.err.println("final commit");
 
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
}
