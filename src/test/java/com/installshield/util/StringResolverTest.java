/*
 * Checks StringResolver macro expansion: $L looks up bundle strings and fills their placeholders,
 * macros nest inside arguments, and a value that itself contains macros is resolved again. Unknown
 * macros are kept as written, and only resolveWithValidation rejects them. It also checks
 * ResponseFilesParser.gatherOptions, which reads an options file into option entries.
 */
package com.installshield.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import org.junit.Test;

public class StringResolverTest {
    private static final String BUNDLE = "com.installshield.wizard.i18n.WizardResources";

    /**
     * Each test gets a new resolver with the $L method and an uppercasing $U method, so methods
     * added in one test do not reach the others.
     */
    private StringResolver createResolver() {
        StringResolver resolver = new StringResolver();
        resolver.addMethod(new LocalizedStringResolver());
        // "$U(x)" gives x in upper case
        resolver.addMethod(new StringResolverMethod() {
            public String getName() {
                return "U";
            }

            public String evaluate(String[] args) {
                // Any argument count other than one gives null.
                return args.length == 1 ? args[0].toUpperCase() : null;
            }
        });
        return resolver;
    }

    @Test
    public void localizedMacroTrimsItsArgumentsAndFillsPlaceholders() {
        StringResolver resolver = createResolver();
        // Spaces around the arguments are trimmed, so ", ConsoleWizardUI.or" still finds the key.
        assertEquals("or", resolver.resolve("$L(" + BUNDLE + ", ConsoleWizardUI.or)"));
        // The trailing argument 1 fills the nextMsg placeholder, giving "1 for Next", and the text
        // outside the macros is kept, for example the final period.
        assertEquals("Press 1 for Next.", resolver.resolve("$L(" + BUNDLE + ",ConsoleWizardUI.press) $L( " + BUNDLE + " , ConsoleWizardUI.nextMsg , 1 )."));
    }

    @Test
    public void macrosNestInArguments() {
        StringResolver resolver = createResolver();
        // $U(disk full) is resolved first, and its value "DISK FULL" fills the placeholder of
        // Wizard.badCondition.
        assertEquals("The wizard cannot continue: DISK FULL",
            resolver.resolve("$L(" + BUNDLE + ", Wizard.badCondition, $U(disk full))"));
        // the commas of the inner macro do not split the outer one's arguments
        assertEquals("[1 FOR NEXT]", resolver.resolve("[$U($L(" + BUNDLE + ", ConsoleWizardUI.nextMsg, 1))]"));
        // a value that holds macros, such as a variable's default, is resolved in turn
        resolver.addMethod(new StringResolverMethod() {
            public String getName() {
                return "V";
            }

            public String evaluate(String[] args) {
                // The result contains another macro, so resolve expands it again: $V(home) becomes
                // "$U(home)/app" and then "HOME/app".
                return "$U(" + args[0] + ")/app";
            }
        });
        assertEquals("HOME/app", resolver.resolve("$V(home)"));
    }

    @Test
    public void unresolvableMacrosStayAsWrittenAndFailValidation() throws Exception {
        StringResolver resolver = createResolver();
        String text = "a $Q(x, y) b $L(no.such.Bundle, key) $U(c) $ 5$ (d)";
        // $Q has no method and the bundle does not exist, so both stay as written; $U(c) becomes
        // C, and "$ 5$ (d)" has no macro name, so it is left unchanged.
        assertEquals("a $Q(x, y) b $L(no.such.Bundle, key) C $ 5$ (d)", resolver.resolve(text));
        try {
            // Validation fails on the same text, and the message names each unresolved macro.
            resolver.resolveWithValidation(text);
            fail("unresolvable macros accepted");
        } catch (StringResolverException e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("$Q(x, y)") >= 0);
            assertTrue(e.getMessage(), e.getMessage().indexOf("$L(no.such.Bundle, key)") >= 0);
        }
        assertEquals("C", resolver.resolveWithValidation("$U(c)"));
    }

    @Test
    public void optionsFilesGiveEntriesEndingInTheUnusedMarker() throws Exception {
        File file = File.createTempFile("options", ".txt");
        file.deleteOnExit();
        FileWriter out = new FileWriter(file);
        out.write("# an options file\n\n-silent\n-P installLocation=\"/opt/my app\" -W bean.active=true\n");
        out.close();
        // The array holds the keyword "options", the file path and a null. The comment and blank
        // lines are skipped, the quoted value loses its quotes, and the two options on one line
        // become two entries, three in all.
        Vector options = ResponseFilesParser.gatherOptions(new String[] {"options", file.getPath(), null});
        assertEquals(3, options.size());
        assertEquals("silent,0", join((String[]) options.elementAt(0)));
        assertEquals("P,installLocation=/opt/my app,0", join((String[]) options.elementAt(1)));
        assertEquals("W,bean.active=true,0", join((String[]) options.elementAt(2)));
    }

    /**
     * Joins an entry with commas, so "silent,0" means the option name followed by its trailing 0.
     */
    private static String join(String[] entry) {
        return StringUtils.createCommaDelimitedString(entry);
    }
}
