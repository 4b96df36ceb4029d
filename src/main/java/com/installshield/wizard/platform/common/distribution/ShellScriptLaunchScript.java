/*
 * Generates the text of a Bourne-shell function named Launch() that resolves and runs a Java
 * application, and serves that text as a byte stream or a byte count. getBytes assembles one java
 * command line from the inherited main class, arguments, class path and system properties, with
 * each append* hook writing one piece. It then embeds that line as JC="..." inside Launch() and
 * runs it with eval. Class path entries and property values carry escaped quotes so they survive
 * that extra round of shell parsing, and the two createLaunchScript* helpers return entries
 * already in that form.
 */
package com.installshield.wizard.platform.common.distribution;

import com.installshield.util.jvm.LaunchScript;
import com.installshield.wizard.service.WizardServices;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ShellScriptLaunchScript extends LaunchScript
{
    /**
     * Shell text written verbatim as its own line of Launch(), just before resolveLaunchCommand;
     * changed only through setArchiveExpression.
     */
    private String archiveExpression = "";

    /**
     * Writes the class path option followed by a colon-separated list whose order is the JVM's
     * lookup order, so the given classpaths come after $CP and before the installer archive. Every
     * element gets a trailing colon, so the result ends in ':', and a null array simply leaves out
     * the middle part.
     */
    protected void appendClasspath(StringBuffer sb, String [] classpaths)
    {
		sb.append("$CLASSPATH_SWITCH").append(' ');
		sb.append('.').append(':');
		sb.append("$PREPEND_CLASSPATH").append(':');
		sb.append("$CP1").append(':');
		
		sb.append("\"$JVM_CLASSPATH\"").append(':');
		sb.append("$CP").append(':');
		
		if (classpaths != null)
		{
			for (int i = 0; i < classpaths.length; i++)
			{
				sb.append( classpaths[i] );
				sb.append(':');
			}
		}
		
		sb.append("$INSTALLER_ARCHIVE").append(':');
    sb.append("$EMBEDDED_JARS").append(':');
		
		sb.append("$CP2").append(':');
		
		sb.append("$CLASSPATH").append(':');
		sb.append("$APPEND_CLASSPATH").append(':');
		
    }

    /**
     * The \" pairs become literal quotes once getBytes places this text inside JC="...", so eval
     * sees the executable path as one quoted word even when it contains spaces.
     */
    protected void appendJavaExe(StringBuffer sb) 
	{
		sb.append("\\\"\"$JVM_HOME/$JVM_EXE\"\\\"");
    }    
    
    protected void appendOtherArgs(StringBuffer sb, String otherArgs)
	{
		sb.append(otherArgs);				
    }
    
	protected void appendRuntimeSystemProperties(StringBuffer sb)
	{
		sb.append("\"$RUNTIME_SYSTEMPROP\"");
    }    

    /**
     * Uses the same escaped quotes as appendJavaExe, and the value is appended as given; name a
     * with value b yields -Da=\"b\".
     */
    protected void appendSystemProperty(StringBuffer sb, String name, String value) 
	{
		sb.append("-D");
		sb.append(name);
		sb.append('=');
		sb.append('\\').append('"');
		sb.append(value);
		sb.append('\\').append('"');
    }    

    /**
     * Builds the whole script just to count it, so the result equals the length of what
     * getInputStream returns; both go through getBytes and the platform default charset.
     */
    public long calculateSize() throws IOException
    {
		return getBytes().length;
    }
    
    /**
     * Returns a new array of the same length, with each entry passed through formatClassPath; a
     * null array throws NullPointerException.
     */
    public String[] createLaunchScriptClassPath(final String[] classpaths)
	{
		Vector arr = new Vector();
		for(int k =0; k < classpaths.length;k++)
		{
			arr.addElement(formatClassPath(classpaths[k]));
		} 
		
		String [] finalArray = new String[arr.size()];
		arr.copyInto(finalArray);
		
		return finalArray;
    }

    /**
     * Each entry is split at its first '=', and both halves go through services.resolveString. For
     * example, "a=b=c" gives key a and value "b=c", while "flag" gives key flag with an empty
     * value. A later entry with the same resolved key replaces the earlier one in the Hashtable.
     */
    public Dictionary createLaunchScriptSystemProperties(final String[] sysprops,final WizardServices services)
	{
		Hashtable table = new Hashtable();

		for ( int i = 0; i < sysprops.length; i++ )
		{
			// parse the string
			String name = sysprops[i];
			int pos = name.indexOf('=');
			String actualName = pos != -1 ? name.substring(0,pos) : name;
			String actualValue = pos != -1 ? name.substring(pos+1) : "";
			
			// resolve it
			name = services.resolveString(actualName);
			actualValue = services.resolveString(actualValue);
			
			table.put(name,actualValue);
		}

		return table;
    }

	/**
	 * Strings of length 0 or 1 pass unchanged. Longer ones lose one leading and one trailing quote
	 * and are wrapped in \"...\": a quoted /opt/x.jar becomes \"/opt/x.jar\", and a bare pair of
	 * quotes becomes \"\".
	 */
	private String formatClassPath(String value)
	{	
		if(value.length()>1)
		{
			if (value.startsWith("\""))
				value = value.substring(1);
				
			if( value.endsWith("\"") )
				value = value.substring(0,value.length()-1);
	    
			value = new StringBuffer()
					.append("\\\"")
					.append(value)
					.append("\\")
					.append("\"")
					.toString();
			
			return value;
		}
		return value;		
	}

    public static String formatValue(String value)
	{
		return value;
    }

    public String getArchiveExpression()
	{
		return this.archiveExpression;
    }
    
	/**
	 * Builds the command in this order: executable, class path, each system property followed by a
	 * space, "$RUNTIME_SYSTEMPROP", $JAVA_ARGS, main class, main class arguments, "$app_args",
	 * then the stdout and stderr redirects. An empty main class still leaves its separating
	 * spaces.
	 */
	private byte[] getBytes() throws IOException
	{
		StringBuffer launchCommand = new StringBuffer();

		appendJavaExe(launchCommand);
		
		launchCommand.append(' ');
		
		appendClasspath(launchCommand,getClassPath());
		
		launchCommand.append(' ');
		
		writeSystemProperties(launchCommand);
		appendRuntimeSystemProperties(launchCommand);
		
		launchCommand.append(' ');
	
		appendOtherArgs(launchCommand,"$JAVA_ARGS");
		
		launchCommand.append(' ');

		String mainClass = getMainClass();
		if (mainClass != null && mainClass.length() > 0)
			launchCommand.append(mainClass);
		
		launchCommand.append(' ');
		
		String mainClassArgs = getMainClassArgs();
		if (mainClassArgs != null && mainClassArgs.length() > 0)
			launchCommand.append(mainClassArgs).append(' ');

		launchCommand.append( "\"$app_args\"" ).append(' ');
	
		launchCommand.append("1>$APP_STDOUT 2>$APP_STDERR");
			
		StringBuffer launchScriptBuffer = new StringBuffer();
		
		launchScriptBuffer.append("Launch()").append('\n');
		launchScriptBuffer.append("{").append('\n');
		launchScriptBuffer.append( "launcherParentDir=`dirname \"$0\"`").append('\n');
		// JAVA_ARGS_UNRESOLVED is emitted only when the other args are non-empty, whereas the
		// command always refers to $JAVA_ARGS.
		if (getOtherArgs() != null && getOtherArgs().length() > 0){
			launchScriptBuffer.append( "JAVA_ARGS_UNRESOLVED=").append('"').append(getOtherArgs()).append('"').append('\n');
		}

		
		// Console mode is switched on by the flag, or by "-console" appearing anywhere in the main
		// class arguments; for example, "-foo -console" matches.
		if (getConsoleVisible() || (mainClassArgs != null && mainClassArgs.length() > 0 && mainClassArgs.indexOf("-console")!= -1))
			launchScriptBuffer.append("CONSOLE_ON=true").append('\n');
		
		launchScriptBuffer.append(archiveExpression).append('\n');
		// Launch() calls shell functions it does not define (resolveLaunchCommand, dbg,
		// cleanupandexit, pb, pbl, setPreLaunchEnvironment), so it only runs inside a script that
		// provides them. A non-zero $resolve exits with status 3 before anything is launched.
		launchScriptBuffer.append("resolveLaunchCommand").append(' ').append( "\"$RESOLVED_JVM\"" ).append('\n');
		launchScriptBuffer.append("if [ $resolve -ne 0 ]; then").append('\n');
		launchScriptBuffer.append(" dbg \"Launch Script can't not be resolved. Run the installer with -is:log <logfile> to view the errors.\"").append('\n');
		launchScriptBuffer.append("cleanupandexit 3").append('\n');
		launchScriptBuffer.append("else").append('\n');
		
		if (getTitle() != null && getTitle().length() > 0)
			launchScriptBuffer.append( "pbmesg").append('=').append('"').append( "Launching " ).append( getTitle() ).append( '"' ).append('\n');
		else
			launchScriptBuffer.append( "pbmesg").append('=').append('"').append( "Launching the Application" ).append('"').append('\n');
		
		launchScriptBuffer.append( "pbc=8" ).append('\n');
		launchScriptBuffer.append( "pb" ).append('\n');
		launchScriptBuffer.append( "pbl" ).append('\n');
		launchScriptBuffer.append( "pbl" ).append('\n');
		launchScriptBuffer.append("setPreLaunchEnvironment").append('\n');
		
		// The command is stored in JC and run through eval, so the literal quotes left by the
		// escaped \" pairs are parsed again as shell quoting. The exit status is kept in
		// applicationExitStatus.
		launchScriptBuffer.append( "JC=").append('"').append(launchCommand.toString()).append('"').append('\n');
		
		launchScriptBuffer.append("dbg LAUNCH_COMMAND=\"$JC\"" ).append('\n');
		launchScriptBuffer.append( "eval $JC" ).append('\n');
		launchScriptBuffer.append( "applicationExitStatus=$?" ).append('\n');
		launchScriptBuffer.append("fi").append('\n');
		launchScriptBuffer.append("}").append('\n');
		
		return launchScriptBuffer.toString().getBytes();
    
	}

    public InputStream getInputStream() throws IOException
    {
		byte[] bytes = getBytes();
		return new ByteArrayInputStream(bytes);
	}

    public void setArchiveExpression(String expression)
    {
		archiveExpression = expression;
    }

    /**
     * Appends -Dkey=\"value\" plus a space for each entry, in the Dictionary's enumeration order.
     * Entries whose value is null are left out, and a null dictionary writes nothing.
     */
    private void writeSystemProperties(StringBuffer sb)
    {
    	Dictionary systemProperties = getSystemProperties();

    	if( systemProperties == null )
			return;
		
		Object key = null;
		Object value = null;

		Enumeration keys = systemProperties.keys();
			
		while (keys.hasMoreElements())
		{
			key = keys.nextElement();

			if (key !=null)
				value = systemProperties.get(key);
			
			if (value !=null)
			{
				appendSystemProperty(sb, key.toString(), value.toString());
				sb.append(' ');
			}
		}
    }
}
