/*
 * Converts Unix permission modes between three forms: an int of octal bits, a FileAttributes
 * object, and a token string such as "rUwUxU". The nine read, write and execute bits map
 * one-to-one to FileAttributes flag codes: user 1/2/4, group 8/16/32, other 64/128/256.
 * getMode(FileAttributes) reverses getAttributeObject(int) for those bits. Setuid and setgid
 * appear only in the token-string forms, the sticky bit in none, and getGUMode renders a
 * three-digit string for user, group and other.
 */
package com.installshield.wizard.platform.common.util;

import com.installshield.util.FileAttributes;

public class GenericUnixFileAttributes {

	/**
	 * Bit values written in octal, laid out as in a Unix st_mode word.
	 */
	public static int S_ISUID = 04000;
	public static int S_ISGID = 02000;
	public static int S_ISVTX = 01000;
	public static int S_IRWXU = 00700;
	public static int S_IRUSR = 00400;
	public static int S_IWUSR = 00200;
	public static int S_IXUSR = 00100;
	public static int S_IRWXG = 00070;
	public static int S_IRGRP = 00040;
	public static int S_IWGRP = 00020;
	public static int S_IXGRP = 00010;
	public static int S_IRWXO = 00007;
	public static int S_IROTH = 00004;
	public static int S_IWOTH = 00002;
	public static int S_IXOTH = 00001;
	

	//Get installshield attribute object from octal mode 
	public static FileAttributes getAttributeObject(int mode){
		// Only the nine permission bits are checked, so 0644 sets flag codes 1, 2, 8 and 64, and
		// any setuid, setgid or sticky bits are dropped.
		FileAttributes fileAttributes= new FileAttributes();
		
		if((mode & S_IRUSR) == S_IRUSR)
			fileAttributes.setAttributeState(1,true);
		
		if((mode & S_IRGRP) == S_IRGRP)
			fileAttributes.setAttributeState(8,true);

		if((mode & S_IROTH) == S_IROTH)
			fileAttributes.setAttributeState(64,true);
		
		if((mode & S_IWUSR) == S_IWUSR)
			fileAttributes.setAttributeState(2,true);

		if((mode & S_IWGRP) == S_IWGRP)
			fileAttributes.setAttributeState(16,true);

		if((mode & S_IWOTH) == S_IWOTH)
			fileAttributes.setAttributeState(128,true);
		
		if((mode & S_IXUSR) == S_IXUSR)
			fileAttributes.setAttributeState(4,true);
			
		if((mode & S_IXGRP) == S_IXGRP)	  
			fileAttributes.setAttributeState(32,true);
		
		if((mode & S_IXOTH) == S_IXOTH)
			fileAttributes.setAttributeState(256,true);
			
		return fileAttributes;
	}
	
	/**
	 * An empty fileName throws StringIndexOutOfBoundsException from charAt(0).
	 */
	public static FileAttributes getAttributeObject(String fileName,int mode){
		FileAttributes fileAttributes= getAttributeObject(mode);
		
		// dot files are hidden
		if(fileName.charAt(0)=='.')
			fileAttributes.setAttributeState(512,true);
			
		return fileAttributes;
	}
	
	
	/**
	 * Tokens are emitted in a fixed order: reads, then writes, then executes, then "s" for setuid
	 * and "g" for setgid. For example, 0755 gives "rUrGrOwUxUxGxO", and the sticky bit produces
	 * nothing.
	 */
	public static String getAttributeString(int mode){
		
		StringBuffer attributesBuffer = new StringBuffer();
		
		if((mode & S_IRUSR) == S_IRUSR)
			attributesBuffer.append("rU");
		if((mode & S_IRGRP) == S_IRGRP)
			attributesBuffer.append("rG");
		if((mode & S_IROTH) == S_IROTH)
			attributesBuffer.append("rO");
		
		if((mode & S_IWUSR) == S_IWUSR)
			attributesBuffer.append("wU");
		if((mode & S_IWGRP) == S_IWGRP)
			attributesBuffer.append("wG");
		if((mode & S_IWOTH) == S_IWOTH)
			attributesBuffer.append("wO");
		
		if((mode & S_IXUSR) == S_IXUSR)
			attributesBuffer.append("xU");
		if((mode & S_IXGRP) == S_IXGRP)
			attributesBuffer.append("xG");
		if((mode & S_IXOTH) == S_IXOTH)
			attributesBuffer.append("xO");
		
		if((mode & S_ISUID) == S_ISUID)
			attributesBuffer.append("s");
		if((mode & S_ISGID) == S_ISGID)
			attributesBuffer.append("g");
		
		
		return attributesBuffer.toString();
	}
	

	
	/**
	 * Adds 4, 2 and 1 for each class and appends the three decimal digits, each of which stays
	 * within 0-7 and so reads as an octal mode; flags 1, 2, 4, 8 and 32 give "750".
	 */
	public static String getGUMode(FileAttributes fileAttributes){
		
		int user_attribute = 0;
		int group_attribute = 0;
		int other_attribute =0;
		
		if(fileAttributes.getAttributeState(1))
			{user_attribute= user_attribute|4;}
		if(fileAttributes.getAttributeState(8))
			{group_attribute=group_attribute|4;}
		if(fileAttributes.getAttributeState(64))
			{other_attribute=other_attribute|4;}
		
		if(fileAttributes.getAttributeState(2))
			{user_attribute= user_attribute|2;}
		if(fileAttributes.getAttributeState(16))
			{group_attribute=group_attribute|2;}
		if(fileAttributes.getAttributeState(128))
			{other_attribute=other_attribute|2;}
		
		if(fileAttributes.getAttributeState(4))
			{user_attribute= user_attribute|1;}
		if(fileAttributes.getAttributeState(32))
			{group_attribute=group_attribute|1;}
		if(fileAttributes.getAttributeState(256))
			{other_attribute=other_attribute|1;}

		
		
		//create octal number
		StringBuffer buffer = new StringBuffer();
		buffer.append(user_attribute);buffer.append(group_attribute);buffer.append(other_attribute);
		
		return buffer.toString();
	}
	
	/**
	 * Builds the same digits from the token string, matched as substrings anywhere in it. "s" and
	 * "g" are ignored, so "rUwUxUs" gives "700".
	 */
	public static String getGUMode(String mode){
		
		int user_attribute = 0;
		int group_attribute = 0;
		int other_attribute =0;
		
		
		if(mode.indexOf("rU") != -1)
			{user_attribute= user_attribute|4;}
		if(mode.indexOf("rG") != -1)
			{group_attribute=group_attribute|4;}
		if(mode.indexOf("rO") != -1)
			{other_attribute=other_attribute|4;}
		
		if(mode.indexOf("wU") != -1)
			{user_attribute= user_attribute|2;}
		if(mode.indexOf("wG") != -1)
			{group_attribute=group_attribute|2;}
		if(mode.indexOf("wO") != -1)
			{other_attribute=other_attribute|2;}
		
		if(mode.indexOf("xU") != -1)
			{user_attribute= user_attribute|1;} 
		if(mode.indexOf("xG") != -1)
			{group_attribute=group_attribute|1;}
		if(mode.indexOf("xO") != -1)
			{other_attribute=other_attribute|1;}


		StringBuffer buffer = new StringBuffer();
		buffer.append(user_attribute);buffer.append(group_attribute);buffer.append(other_attribute);
		
		return buffer.toString();
	}
	
	
	/**
	 * Maps each flag code back to its mode bit; for example, flags 1, 2 and 64 give 0604 (decimal
	 * 388).
	 */
	public static int getMode(FileAttributes attrObject){
		
		int mode = 0;

		if(attrObject.getAttributeState(1))
			{mode=mode|S_IRUSR;}
		if(attrObject.getAttributeState(8))
			{mode=mode|S_IRGRP;}
		if(attrObject.getAttributeState(64))
			{mode=mode|S_IROTH;}
		
		if(attrObject.getAttributeState(2))
			{mode= mode|S_IWUSR;}
		if(attrObject.getAttributeState(16))
			{mode= mode|S_IWGRP;}
		if(attrObject.getAttributeState(128))
			{mode= mode|S_IWOTH;}
		
		if(attrObject.getAttributeState(4))
			{mode= mode|S_IXUSR;}
		if(attrObject.getAttributeState(32))
			{mode= mode|S_IXGRP;}
		if(attrObject.getAttributeState(256))
			{mode= mode|S_IXOTH;}

		return mode;
	}


	/**
	 * Lowercase "s" and "g" cannot match inside the other tokens, whose second letter is
	 * uppercase, so "rUwUxUs" yields 04700. Matching is by substring, so token order and repeats
	 * make no difference.
	 */
	public static int getMode(String mode){

		int attribute = 0;
		
		if(mode.indexOf("rU") != -1)
			{attribute=attribute|S_IRUSR;}
		if(mode.indexOf("rG") != -1)
			{attribute=attribute|S_IRGRP;}
		if(mode.indexOf("rO") != -1)
			{attribute=attribute|S_IROTH;}
		
		if(mode.indexOf("wU") != -1)
			{attribute= attribute|S_IWUSR;}
		if(mode.indexOf("wG") != -1)
			{attribute= attribute|S_IWGRP;}
		if(mode.indexOf("wO") != -1)
			{attribute= attribute|S_IWOTH;}
		
		if(mode.indexOf("xU") != -1)
			{attribute= attribute|S_IXUSR;} 
		if(mode.indexOf("xG") != -1)
			{attribute= attribute|S_IXGRP;}
		if(mode.indexOf("xO") != -1)
			{attribute= attribute|S_IXOTH;}
		
		if(mode.indexOf("s") !=-1)
			attribute=attribute|S_ISUID;
		
		if(mode.indexOf("g") !=-1)
			attribute=attribute|S_ISGID;
			  
		return attribute;
	}
	
	/**
	 * args[0] is parsed as a decimal int, so octal 0644 must be passed as 420. It prints the
	 * round-tripped mode and then the three-digit form five times.
	 */
	public static void main(String[] args) {
		
		FileAttributes attributes = GenericUnixFileAttributes.getAttributeObject(Integer.parseInt(args[0]));
		
		System.out.println(getMode(attributes));
		
		for(int i=0;i<5;i++)
			System.out.println(getGUMode(attributes));
	}
	
}
