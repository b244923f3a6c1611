/*
 * Holds the engine name and version, stops the program with a dialog when the running Java is
 * older than 1.5.0, sets Java2D system properties that request or disable hardware acceleration by
 * operating system, and loads the engine logo from the class resources. All members are static.
 */
package engine;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class mainEngine {

    private static String EngineName = "MeoW 2D GameEngine";
    private static double EngineVersion = 0.8;
    /**
     * Numeric form of 1.5.0, compared against the first three digits of a version such as 1.6.0.
     */
    private static int needJavaVersion = 150;
    private static String needJavaVersionString = "1.5.0";
    private static String needJavaVersionHigh = "5";

    public static String getEngineName() {
        return EngineName;
    }

    public static double getEngineVersion() {
        return EngineVersion;
    }

    public static void checkJavaVersion() {
        // Example: 1.6.0_45 becomes 160_45 once the dots are dropped, so the check reads 160 and
        // passes, while 1.4.2 reads 142 and fails.
        String javaVersion = System.getProperty("java.version");
        // ab Java 9 beginnt die Versionsangabe nicht mehr mit "1."
        int version = javaVersion.startsWith("1.")
                ? Integer.parseInt(javaVersion.replace(".", "").substring(0, 3))
                : Integer.MAX_VALUE;
        System.out.println("Java Version: " + System.getProperty("java.version"));
        System.out.println("Need: " + needJavaVersionString);

        if (version < needJavaVersion) {
            JOptionPane.showMessageDialog(new JFrame(), "Java version too old! Java " + needJavaVersionHigh + " (" + needJavaVersionString + ") is needed!");
            System.exit(1);
        }
    }

    public static void useHardwareAcceleration() {
        // Direct3D on Windows, OpenGL on every other system, decided by a substring test on
        // os.name.
        if (System.getProperty("os.name").contains("Windows")) {
            useDirectXAcceleration();
        } else {
            useOpenGlAcceleration();
        }
    }

    public static void useOpenGlAcceleration() {
        System.setProperty("sun.java2d.opengl", "true");
        System.out.println("try to use hardwareacceleration: OpenGl");
    }

    public static void useDirectXAcceleration() {
        System.setProperty("sun.java2d.d3d", "true");
        System.setProperty("sun.java2d.transaccel", "true");
        System.out.println("try to use hardwareacceleration: D3D");
    }

    public static void disableHardwareAcceleration() {
        if (System.getProperty("os.name").contains("Windows")) {
            // Windows turns off both Direct3D and DirectDraw; other systems only set the OpenGL
            // property to false.
            System.setProperty("sun.java2d.d3d", "false");
            System.setProperty("sun.java2d.noddraw", "true");
            System.out.println("disable hardwareacceleration: D3D");
        } else {
            System.setProperty("sun.java2d.opengl", "false");
            System.out.println("disable hardwareacceleration: OpenGl");
        }
    }

    public static BufferedImage getEngineLogo() {
        // A missing resource or a read error is printed and gives null.
        URL resource = mainEngine.class.getResource("engineLogo.png");
        try {
            return ImageIO.read(resource);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


}
