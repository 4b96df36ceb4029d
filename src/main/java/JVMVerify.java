/**
 * The verify class of a launcher: a launcher runs it on a JVM it found to see
 * that the JVM starts. It prints the JVM's version and home.
 */
public class JVMVerify {

    public static void main(String[] args) {
        System.out.println(System.getProperty("java.version") + " " + System.getProperty("java.home"));
    }
}
