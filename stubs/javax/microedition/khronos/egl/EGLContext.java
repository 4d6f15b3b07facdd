package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Stand-in for the phone's graphics driver, which the host lacks: it comes before android-all's
 * EGLContext on the test class path, and its getEGL() gives no driver, so the player's attempt to
 * clear its video surface ends in an exception that the player catches, not in an error for a
 * missing native library.
 */
public abstract class EGLContext {
    public static EGL getEGL() {
        return null;
    }

    public abstract GL getGL();
}
