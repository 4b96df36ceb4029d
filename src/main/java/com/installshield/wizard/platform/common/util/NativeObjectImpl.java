/*
 * Wraps an external executable started as a child process and talks to it with a line-based
 * protocol over stdin and stdout. The constructor requires a fixed marker string and then a
 * supported version as the first two output lines; otherwise it kills the process and throws
 * ServiceException(1). Each invokeMethod call writes one line holding the escaped method name and
 * double-quoted parameters, then reads one result line. A reply of "ERROR", or end of stream,
 * becomes a ServiceException carrying the first stderr line. destroy sends "stop" and waits, after
 * which invokeMethod throws IllegalStateException; the synchronized methods share the process, the
 * streams and the reusable buffer.
 */
package com.installshield.wizard.platform.common.util;

import com.installshield.wizard.service.ServiceException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class	NativeObjectImpl
	implements	NativeObject
{
	private Process	process;
	private PrintWriter out;
	private BufferedReader stdoutStream;
	private BufferedReader stderrStream;
	private String exeName;
	private static final String ERROR = "ERROR";
	private  static final String magicNumber = "829498192872947";
	private static final String[] supportedVersions = { "1" };

	/**
	 * Reused request buffer, cleared at the start of each call; only the synchronized invokeMethod
	 * touches it.
	 */
	StringBuffer buffer = new StringBuffer();


	public NativeObjectImpl(String exeName) throws IOException,ServiceException	{
	
		this.exeName = exeName;
		process = Runtime.getRuntime().exec(exeName); 
		out = new PrintWriter(process.getOutputStream());
		stdoutStream = new BufferedReader(new InputStreamReader(process.getInputStream()));
		stderrStream = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		String str = stdoutStream.readLine();
		
		//check for magic 
		if(magicNumber.equals(str))
		{
			//check for supported version
			str = stdoutStream.readLine();
			boolean isSupportedVersion = false;
			for(int i=0; i<supportedVersions.length; i++) {
				if(supportedVersions[i].equals(str)) {
					isSupportedVersion = true;
					break;
				}
			}

			if(isSupportedVersion == false) { //not a supported version
				process.destroy();
				throw new ServiceException(1);
			}
		}
		else
		{
			//if no magic then fail
			process.destroy();
			throw new ServiceException(1);
		}
		
	}	

	
	/**
	 * Asks the process to exit by writing "stop" on its stdin and waiting; if any exception
	 * occurs, it is killed instead. process is nulled in every case, so a second call returns at
	 * once.
	 */
	public synchronized void destroy()
	{
		if(process == null)
			return ;
	 try
	 {
	 
			PrintWriter out = new PrintWriter(process.getOutputStream());
			out.write("stop\n");
			out.flush();
			process.waitFor();
		}
	catch(Exception e)
			{	// kill if it did not stop		   	
			 	process.destroy();			
			}	
	finally
	{
		process = null;
	} 	
	}	
	
	
	/**
	 * Runs destroy when the object is collected, so an instance that was never destroyed still
	 * sends "stop".
	 */
	protected void finalize()
	{
			destroy();	
			process = null;
	}	
	
	
	
	public synchronized Object invokeMethod(String methodName,
			Class[] parameterTypes, Object[] parameterValues)
			throws ServiceException
	{
		return invokeMethod(methodName, parameterTypes, parameterValues, 0);

	}

	/**
	 * parameterValues must be a real String[] at run time, not an Object[] that happens to hold
	 * strings, and its length must match parameterTypes; the types serve only that length check.
	 */
	public synchronized Object invokeMethod(String methodName,
											Class[] parameterTypes, Object[] parameterValues, int timeout)
			throws ServiceException
	{

		if(process == null)
			throw new IllegalStateException("native executable is destroyed");

		if(parameterTypes.length != parameterValues.length)
			throw new ServiceException(2,"parameterTypes and parameterValues must have the same number of elements");

		if(!(parameterValues instanceof String[]))
			throw new ServiceException(2, "parameterValues must be array of Strings");

		return invokeMethod(methodName, (String[])parameterValues, timeout);
	}

	public synchronized String invokeMethod(String methodName, String[] parametervalues)
			throws ServiceException
	{
		return invokeMethod(methodName,parametervalues, 0);
	}



	/**
	 * A request such as getFileOwner "/etc/passwd" goes out as one line. Any exception raised
	 * inside the try, including the ServiceExceptions thrown there, is rewrapped, so callers see a
	 * ServiceException whose cause is the original.
	 */
	public synchronized String	invokeMethod(final String methodName,final String[] parameters, int timeout)
			throws ServiceException
	{
		if(process == null)
			throw new IllegalStateException("native executable is destroyed");

		try
		{


			this.buffer.delete(0,this.buffer.length());

			// escape '$' so the shell script does not expand it
			this.buffer.append(escapeForShellScript(methodName, "$")).append(' ');
			for(int i=0; i<parameters.length; i++)
			{
				String parameter = String.valueOf(parameters[i]);
				// A line break would end the request early and throw the one-line-per-call
				// exchange out of step, so such parameters are rejected.
				if(parameter.indexOf('\n') != -1 || parameter.indexOf('\r') != -1)
					throw new ServiceException(2, "parameter values must not contain line breaks");
				// escape characters the shell script would interpret inside double quotes
				this.buffer.append('"').append(escapeForShellScript(parameter, "$`\"\\")).append('"').append(' ');	
			}	
			this.buffer.append('\n');
			
			if(System.getProperty("is.debug") != null)
				System.out.println("invoking the function "+methodName+" with parameters "+this.buffer.toString());

			
			out.write(this.buffer.toString());
			out.flush();

			// Exactly one line is read per call, so a reply spanning several lines would leave the
			// rest to be read as the next call's result.
			String res = stdoutStream.readLine(); // read result

			//throw the exception if it is an error
			if(res==null  || res.equals(ERROR)){
				throw new ServiceException(2, "Error executing the shell script function "+methodName+" Reported Error: "+stderrStream.readLine());
			}
			return res;
		}
		catch(Exception e){ throw new ServiceException(e);}
		

	}
	

	/**
	 * Each special character is preceded by two backslashes, and a backslash in the set becomes
	 * four backslashes. With the parameter set, a$b becomes a\\$b and a\b becomes a\\\\b; other
	 * characters pass unchanged.
	 */
	private static String escapeForShellScript(String value, String specialChars)
	{
		StringBuffer escaped = new StringBuffer();
		for(int i=0; i<value.length(); i++)
		{
			char c = value.charAt(i);
			if(c == '\\' && specialChars.indexOf(c) != -1)
				escaped.append("\\\\\\\\");
			else if(specialChars.indexOf(c) != -1)
				escaped.append("\\\\").append(c);
			else
				escaped.append(c);
		}
		return escaped.toString();
	}

	/**
	 * exitValue throws while the process is still running, which is read as alive, and a normal
	 * return means it has exited. The local copy keeps the null check and exitValue on the same
	 * reference even if destroy clears the field meanwhile.
	 */
	public boolean isAlive()
	{
		Process process = this.process;
		if(process == null)
			return false;

		try
		{
			process.exitValue();
		}
		catch(Exception e)
		{
			return true;
		}
		return false;
	}


	/**
	 * Manual check with args[0] as the executable path: calls getFileOwner five times and
	 * setFileOwner once, then stops the process.
	 */
	public static void main(String[] args){

		try{

			if(args.length > 0 && args[0] != null)	{
				NativeObject executable = new NativeObjectImpl(args[0]);
				String fileOwner = null;
				
				for(int i=0;i<5;i++)
				{
					fileOwner = executable.invokeMethod("getFileOwner",new String[] {"/etc/passwd"});
					System.out.println("got ="+fileOwner);
				}

				executable.invokeMethod("setFileOwner",new String[] {"/home/sampleuser/logs/log.txt","sampleuser"});
	
				
				executable.destroy();
			}
			else
			{
				System.err.println("shell script path is missing");
			}

		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
