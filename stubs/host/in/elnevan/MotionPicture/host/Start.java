// The host's part of the start (Robolectric stands in for the device): the start command's main
// class, run by `mvn -q test-compile exec:java`; it opens the home screen through HomeScreen.
package in.elnevan.MotionPicture.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The host's start (Robolectric stands in for the device): opens the app's home screen through
 * HomeScreen and exits, since Robolectric's main thread would keep the JVM alive.
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(HomeScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
