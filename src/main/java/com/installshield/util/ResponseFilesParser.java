package com.installshield.util;

import com.installshield.wizard.WizardException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads options files ("-options file ..."). An options file holds command line options, one
 * or more on a line, e.g. -P installLocation="/opt/my app"; lines starting with "#" and blank
 * lines are skipped. Words are read as by CommandLineTokenizer; an option takes the words up to
 * the next option or the end of its line.
 */
public class ResponseFilesParser {

    /**
     * Returns the options of the files of an "options" entry, {"options", file..., null}, as
     * entries {name, args..., "0"} (name without its "-"), in file order.
     *
     * @exception WizardException 403 with exit code 1001, which the wizard exits with, for a
     *  file that cannot be read or a word that belongs to no option.
     */
    public static Vector gatherOptions(String[] optionEntry) throws WizardException {
        Vector options = new Vector();
        // Skips the first entry, the "options" name, and the last, the trailing null.
        for (int i = 1; i < optionEntry.length - 1; i++) {
            String fileName = optionEntry[i];
            // Checked first, so a missing or non-regular file gets the "not found" message rather
            // than a read error.
            if (!new File(fileName).isFile()) {
                throw new WizardException(403, "options file not found: " + fileName, new Integer(1001));
            }
            try {
                BufferedReader in = new BufferedReader(new FileReader(fileName));
                try {
                    String line;
                    while ((line = in.readLine()) != null) {
                        // Only whole-line comments are skipped: a "#" after an option is read as a
                        // word.
                        if (line.trim().length() == 0 || line.trim().startsWith("#")) {
                            continue;
                        }
                        parseLine(line, fileName, options);
                    }
                } finally {
                    // Closed even when a line is rejected, so the exception does not leave the
                    // file open.
                    in.close();
                }
            } catch (IOException e) {
                throw new WizardException(403, "cannot read options file " + fileName + ": " + e.getMessage(), new Integer(1001));
            }
        }
        return options;
    }

    private static void parseLine(String line, String fileName, Vector options) throws WizardException {
        Vector option = null;
        // Each line is parsed on its own, so an option's arguments never carry on to the next
        // line.
        for (CommandLineTokenizer words = new CommandLineTokenizer(line); words.hasMoreElements();) {
            String word = (String) words.nextElement();
            // Any word starting with "-" opens a new option, even when quoted, since the tokenizer
            // drops the quotes; "-" alone gives an empty name.
            if (word.startsWith("-")) {
                addOption(option, options);
                option = new Vector();
                option.addElement(word.substring(1));
            } else if (option != null) {
                option.addElement(word);
            } else {
                throw new WizardException(403, "Invalid command line option: " + word + " in options file " + fileName
                    + " is not a valid command line option", new Integer(1001));
            }
        }
        // Closes the line's last option, which no later "-" word ended.
        addOption(option, options);
    }

    private static void addOption(Vector option, Vector options) {
        if (option != null) {
            // Every entry ends with "0": -P installLocation="/opt/my app" gives {"P",
            // "installLocation=/opt/my app", "0"}.
            option.addElement("0");
            String[] entry = new String[option.size()];
            option.copyInto(entry);
            options.addElement(entry);
        }
    }
}
