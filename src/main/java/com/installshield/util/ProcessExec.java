package com.installshield.util;

import com.installshield.boot.CoreFileUtils;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ProcessExec {

	public static final int NOT_STARTED = 0;
	public static final int STARTED = 1;
	public static final int FINISHED = 2;
	public static final int ERROR = 3;
	public String tempOutputFilename;
	

	private long processExecDelay = 500L;
	private String command = "";	
	private String[] arguments = new String[0];
	public String outputDestination = null;
	public String errDestination = null;
	private ProcessOutputHandler outputHandler = null;
	private String[] createdDirsAndFiles = new String[0];
	private Process process;
	private ProcessStatus processStatus = new ProcessStatus();
	private static final int CAPTURE_OUTPUT = 0, CAPTURE_ERROR = 1;

	private int exitCode;
	private int status = NOT_STARTED;
	// a failure while the default handler captured the output, reported by executeProcess
	private Exception outputError = null;
		

	/**
	*Constructor for the ProcessExec object
	*@param execString Command to be executed
	*/
	public ProcessExec (String execString) {
		this (execString, null);
	}

    /**
     * Constructor for the ProcessExec object
     * For Executing commands having arguments.
     * @param execString Command to be executed
     * @param args String array, containing all the parameters of the command
     */
	public ProcessExec(String execString, String[] args) {
		this (execString, args, null, null);
	}

	/**
	*Constructor for the ProcessExec object with output redirection capabilities
	*@param execString Command to be executed
	*@param args String array, containing all the parameters of the command
	*@param outputDestination Location of the file for the command execution output
	*@param errDestination Location of the file for the command execution error
	*/
	public ProcessExec (String execString, String[] args, String outputDestination, String errDestination) {
		this.command = execString;
		if (args!=null) {
			this.arguments = new String[args.length];
			System.arraycopy(args, 0, this.arguments, 0, args.length);
		}
		this.outputDestination = outputDestination;
		this.errDestination = errDestination;
	}


	/**
	 * Destroys the process represented by this class. If <code>executeProcess<code> is invoked,
	 * then this method can be invoked to do a forceful process termination.
	 */
	public void destroy() {
		if (process != null)
			process.destroy();
	}

    /**
     * Executes the Command by using <code>Java2ProcessExec</code> or <code>Runtime.exec()</code>
     * The variable <code>command</code> holds the command text to be executed
     * and the variable <code>arguments</code> holds the list of parameters if any.
     * if a Handler is set, then the output of the execution will be given to the handler, other wise
     * a default handler writes it to the destination files or to standard output
	 */
	public void executeProcess() throws ProcessExecException {
		try {		
			outputError = null;

			String[] execCommandArray = new String[arguments.length + 1];
			execCommandArray[0] = command;
			System.arraycopy(arguments, 0, execCommandArray, 1, arguments.length);

			File commandFile = new File(execCommandArray[0]);

			try {
				// probe for a Java 2 runtime
				Class.forName("java.awt.Robot");
                // Loaded by name so this class still loads on runtimes lacking the Java 2 classes;
                // any failure, including a missing parent directory, falls back to Runtime.exec.
                Java2ProcessExec j2procExec = (Java2ProcessExec) Class.forName("com.installshield.util.Java2ProcessExec").newInstance();
                // The process runs in the directory containing the command; a bare command name
                // has no parent.
                process = j2procExec.processExec(execCommandArray, new File(commandFile.getParent()));
            } catch(Exception e) {            

                process = Runtime.getRuntime().exec(execCommandArray);

			}
			status = STARTED;
			try {
                // The started flag is set only after this delay, so getProcessStarted stays false
                // for processExecDelay milliseconds after launch.
                Thread.sleep(processExecDelay);
            } catch (InterruptedException ee) {
                Thread.currentThread().interrupt();
                throw ee;
            }
			processStatus.setProcessStarted();

			if (this.outputHandler == null) {
				// set the default output handler
				this.outputHandler = new DefaultProcessOutputHandler();
			}

		   // make these separate threads to read in data so we don't block
            ProcessOutputThread output = new
                ProcessOutputThread(this,process.getInputStream(), CAPTURE_OUTPUT);
            ProcessOutputThread error = new
                ProcessOutputThread(this,process.getErrorStream(), CAPTURE_ERROR);

            // this thread should die if process is killed for whatever reason
            output.start();
            error.start();
            process.waitFor();

            // make sure io is completed
            output.join();
            error.join();
            if (outputError != null)
                throw outputError;


			exitCode = process.exitValue();
			status = FINISHED;

		} catch (Exception e) {

			status = ERROR;
			// Every failure, including interruption, ends in ERROR and is rethrown with only the
			// message.
			throw new ProcessExecException(e.getMessage());
		} finally {
			//clean up
			try {
				// Streams are closed even on failure so the pipe handles do not stay open.
				if (process != null) {
					if (process.getOutputStream() != null)
						process.getOutputStream().close();
					if (process.getInputStream() != null)
						process.getInputStream().close();
					if (process.getErrorStream() != null)
						process.getErrorStream().close();
				}
            }catch (java.io.IOException io_ex) {
               // ignore
            }

		}
	}

    /**
     * Returns the parameters used at the time of executing the command
     * @return list of parameters used at the time of executing the command
     */
	public String[] getArguments() {
		return this.arguments;
	}

    /**
     * Return the commands to be executed.
     * @return the command to be executed
     */
	public String getCommand() {
		return this.command;
	}

	/**
	 * Returns a list of the created directories and files.
	 * @return an array containing a list of the created directories and files
	 */
	public String[] getCreatedDirectories() {
		return this.createdDirsAndFiles;
	}

    /**
     * Returns the exit code resulting from the execution of the command
     * @return the exit code resulting from the execution of the command.
     */
	public int getExitCode() {
		return this.exitCode;
	}

    /**
     * Returns the status of the command execution.
     * Status can be one of ProcessExec.NOT_STARTED, ProcessExec.STARTED,
     * ProcessExec.ERROR, ProcessExec.FINISHED
     * @return the status of the command execution.
     */
	public int getStatus() {
		return this.status;
	}

    public synchronized boolean getProcessStarted() {
        return (processStatus.getProcessStarted());
    }

	/**
	 * Sets the arguments for the command to be executed
	 * @param arguments The arguments for the command to be executed
	 */
	public void setArguments(String[] arguments) {
		this.arguments = arguments;
	}

	/**
	 * Sets the command to be executed
	 * @param command The command to be executed
	 */
	public void setCommand(String command){
		this.command = command;
	}

	public void setProcessExecDelay(long aTime) {
		// negative delays are ignored
		if (aTime >= 0)
			processExecDelay = aTime;
	}

	public void setProcessOutputHandler(ProcessOutputHandler handler) {
		this.outputHandler = handler;
	}

	private synchronized void updateCreatedDirsAndFiles(String[] paths) {
		if (paths != null) {
			// resize and add
			String[] temp = this.createdDirsAndFiles;
			// Paths are appended to a fresh array, so earlier references from
			// getCreatedDirectories keep their old contents.
			this.createdDirsAndFiles = new String[this.createdDirsAndFiles.length + paths.length];
			System.arraycopy(temp, 0, this.createdDirsAndFiles, 0, temp.length);
			System.arraycopy(paths, 0, this.createdDirsAndFiles, temp.length, paths.length);
		}
	}

	 // Inner Class to hold the io for the process
	 // this thread will block on read, so it will need to die
	 // when the process finishes
	 static class ProcessOutputThread extends Thread {

		 private final ProcessExec owner;
		 private int type = -1;
		 private InputStream stream = null;

		 public ProcessOutputThread(ProcessExec theOwner, InputStream aStream, int aType) {
			 super();
			 this.owner = theOwner;
			 this.type = aType;
			 this.stream = aStream;
		 }


		 public int getType() {
             return this.type;
         }

		 public void run() {

			 if (stream != null && this.type == CAPTURE_OUTPUT) {

				 owner.outputHandler.processOutputData(stream);

			 } else if (stream != null && this.type == CAPTURE_ERROR) {

				 owner.outputHandler.processErrorData(stream);

			 }
		 }

		 public void setInputStream(InputStream aStream) {
             stream = aStream;
         }
	 }

	class DefaultProcessOutputHandler implements ProcessOutputHandler {


		 private synchronized OutputStreamWriter createOutputStreamWriter(String fileName) {
			OutputStreamWriter tempWriter = null;

                        if (fileName !=null && fileName.length() > 0) {
                            
                            // Slashes are normalized first so the last slash marks the directory
                            // part; a name with no slash lies in the current directory.
                            String regularPath = CoreFileUtils.normalizeFileName(fileName, '/');
                            int dirPos = regularPath.lastIndexOf("/");

                                 File destDirectory = new File(regularPath.substring(0,dirPos+1));
                    try {
							// make sure that the dest directories exist
							String[] createdDirs = CoreFileUtils.createDirs(destDirectory);
							 // keep track of the created directories
							updateCreatedDirsAndFiles(createdDirs);

							// keep track of the created files
							updateCreatedDirsAndFiles(new String[] { regularPath });

							tempWriter = new OutputStreamWriter(new FileOutputStream(new File(regularPath)));

                    } catch (Exception e) {                     
                        tempWriter = null;
                    }
					}

			return tempWriter;
		}


		public void processErrorData(InputStream aStream) {
			if (errDestination != null) {
				writeData(aStream, errDestination);
			} else {
				// Error output with no destination is read and discarded, whereas standard output
				// with no destination is printed.
				writeData(aStream);
			}

		}

		public void processOutputData(InputStream aStream) {
			if (outputDestination != null) {
				writeData(aStream, outputDestination);
			} else {
				writeData(aStream, null);
			}

		}


		// reads and discards the stream
		private void writeData(InputStream aStream) {
			try {
                byte byteArray[] = new byte[1024];
                while (aStream.read(byteArray)!=-1) {
                    // Reading continues until end of stream so the process is never blocked on a
                    // full error pipe.
                    Thread.sleep(10); // slight delay between reads
                }
			} catch (Exception aexc){
				
			}
		}

		private void writeData(InputStream aStream, String aOutputFile) {
			OutputStreamWriter tempWriter = null;
			InputStreamReader tempStream = null;
			CharArrayWriter caw = null;
			try {
					tempWriter = createOutputStreamWriter(aOutputFile);
					tempStream = new InputStreamReader(aStream);
					char[] carr = new char[1024];
					int chn;


                    caw = new CharArrayWriter();
					// The whole stream is buffered in memory and written only at end of stream, so
					// nothing reaches the file until the process closes its output.
					while ((chn = tempStream.read(carr, 0, carr.length)) != -1) {
                        caw.write(carr, 0, chn);
					}

					if (tempWriter != null) {
						caw.writeTo(tempWriter);
						tempWriter.close();
					} else {
						System.out.print(caw.toCharArray());
					}

			} catch (Exception anExc) {
				outputError = anExc;
			} finally {
				try {
					if (tempWriter != null)
						tempWriter.close();
					caw.close();
				} catch(Exception ioExc) {
                   // ignore
                }
			}
		}
    }

	class ProcessStatus {
		 boolean processStarted = false;

		 public synchronized boolean getProcessStarted() {
			 return processStarted;
		}
		 public synchronized void setProcessStarted() {
			 processStarted = true;
		}


	}

}
