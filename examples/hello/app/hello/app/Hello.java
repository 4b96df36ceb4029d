package hello.app;

/**
 * The example's application, which the installer installs with a launcher.
 */
public class Hello {
    public static void main(String[] args) {
        System.out.println("Hello, " + (args.length > 0 ? args[0] : "World") + "!");
    }
}
