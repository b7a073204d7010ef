package ezkb;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

/**
 * Shows an image scaled to fit within 11/12 of the screen, keeping its aspect ratio.
 */
public class ImageFrame extends JFrame implements WindowListener {
	
    Image im;
    int maxW, maxH;
    
    public ImageFrame(String title, Image img) { 
	
      super(title); 

      Toolkit kit  = Toolkit.getDefaultToolkit();
      // For example, a 1920-pixel-wide screen gives maxW = 1760.
      maxW = 11 * kit.getScreenSize().width / 12;
      maxH =  11 * kit.getScreenSize().height / 12;

      im = img;
      addWindowListener(this);

      setLocation(50, 50);
      
      // wait until the image dimensions are available
      boolean loaded = false;
      // Polls every 100 ms on the calling thread until getWidth reports a value other than -1, or
      // the image fails to load.
      do {
        int bkgrndWidth = im.getWidth(this);
        im.getHeight(this);
	  
        if (bkgrndWidth != -1) {
          loaded = true;


        } else if ((checkImage(im, this) & (ERROR | ABORT)) != 0) {
          break;
        } else {
          try { Thread.sleep(100); } catch(Exception e) {}
        }
      } while (!loaded);

      
      if (im.getWidth(this) > maxW && im.getHeight(this) > maxH) {

	// Compares aspect ratios to pick the limiting side; e.g. 3000x1000 against 1760x990 gives a
	// ratio of 3 > 1.78, so 1760x586.
	if ((float)im.getWidth(this) / (float)im.getHeight(this) > (float)maxW / (float)maxH)
	  setSize(maxW, maxW * im.getHeight(this) / im.getWidth(this));
	else
	  setSize(maxH * im.getWidth(this) / im.getHeight(this), maxH);
      }
      else if (im.getWidth(this) > maxW) setSize(maxW, maxW * im.getHeight(this) / im.getWidth(this));
      else if (im.getHeight(this) > maxH) setSize(maxH * im.getWidth(this) / im.getHeight(this), maxH);
      else setSize(im.getWidth(this), im.getHeight(this));

      // The borders and title bar come on top of the image's size.
      addNotify();
      Insets insets = getInsets();
      setSize(getWidth() + insets.left + insets.right, getHeight() + insets.top + insets.bottom);

      setVisible(true);
    } 

    public ImageFrame(String title, Image img, Component parent) { 
      this(title, img);
      
      // setLocationRelativeTo overrides this position and centres on the screen when parent is
      // null; the frame is already visible at (50, 50) before it moves.
      setLocation(100, 100);
      setLocationRelativeTo(parent);
    }
    
    /**
     * Uses the same scaling rules as the constructor so the drawn image matches the frame size,
     * inside the borders and title bar.
     */
    public void paint(Graphics g) {
      Insets insets = getInsets();
      g.translate(insets.left, insets.top);
      if (im.getWidth(this) > maxW && im.getHeight(this) > maxH) {

	if ((float)im.getWidth(this) / (float)im.getHeight(this) > (float)maxW / (float)maxH)
	  g.drawImage(im, 0, 0, maxW, maxW * im.getHeight(this) / im.getWidth(this), this);
	else
	  g.drawImage(im, 0, 0, maxH * im.getWidth(this) / im.getHeight(this), maxH, this);
      }
      else if (im.getWidth(this) > maxW) 
	g.drawImage(im, 0, 0, maxW, maxW * im.getHeight(this) / im.getWidth(this), this);
      else if (im.getHeight(this) > maxH) 
	g.drawImage(im, 0, 0, maxH * im.getWidth(this) / im.getHeight(this), maxH, this);
      else
	g.drawImage(im, 0, 0, im.getWidth(this), im.getHeight(this), this);

    }
    
    // window listener callbacks
    public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    public void windowClosing(WindowEvent e) {
	
      dispose();
    }
    public void windowDeactivated(WindowEvent e) {}
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {}
    public void windowOpened(WindowEvent e) {}
    // end: window listener callbacks
  }
