/*
 * Shows a borderless, always-on-top window holding one image, centred on the default screen, as
 * soon as it is constructed; the caller decides how long it stays and then disposes it.
 */
package valmetix;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class SplashScreen extends JWindow
{
    SplashScreen() 
    {
        init();
    }
    private void init()
    {
        ImageIcon logo = new ImageIcon(getClass().getResource("icons/splash.png"));
        Container cp = getContentPane();
        Dimension screenSize = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds().getSize();
        int width = 586;
        int height = 140;
        // Centring example: on a 1920x1080 screen the window sits at (667, 470).
        int xpos = (screenSize.width - width) / 2;
        int ypos = (screenSize.height - height) / 2;
        setBounds(xpos, ypos, width, height);
        cp.add(new JLabel(logo));
        setAlwaysOnTop(true);
        setVisible(true);
    }
}
