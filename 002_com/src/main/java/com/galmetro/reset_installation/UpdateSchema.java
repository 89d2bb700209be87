package com.galmetro.reset_installation;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Loads the application context definition files named on the command line
 * from the classpath.
 */
public class UpdateSchema
{
	public static void main(String[] args)
	{
		// Without arguments, prints usage and exits with status 0.
		if(args.length == 0)
		{
			System.err.println("Usage: UpdateSchema <AppContext def file>+ (You may use multiple def files)");
			System.exit(0);
		}
		
		try
		{
			/** ***************************************************************
			 * create a ClassPathXmlApplicationContext
			 */	
			
			System.err.println("Configure");
			
			System.out.println(args[0]);
			// Every argument is loaded, not only the one printed above.
			new ClassPathXmlApplicationContext(args);
			
			System.err.println("All done");
		}
		catch(Throwable e)
		{
			throw e;
		}
		
	}

}
