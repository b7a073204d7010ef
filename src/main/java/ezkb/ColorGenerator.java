/*
 * Produces an endless sequence of colors. Each intensity in patternValues is applied in turn to
 * six red/green/blue channel patterns, so the sequence repeats after 32 × 6 = 192 colors.
 * nextColor keeps its position in rgbIndex and patternIndex between calls, and main prints the
 * first 1000 colors.
 */
package ezkb;

import java.awt.Color;

public class ColorGenerator {

  int rgbIndex;
  int patternIndex;
  int[] patternValues = {255,128,64,192,32,96,160,224,
                         16,48,80,112,144,176,208,240,
                         8,24,40,56,72,88,104,120,
                         136,152,168,184,200,216,232,248};

  int[][] patterns = {{1,0,0},
		  				{0,1,0},
		  				{0,0,1},
		  				{1,1,0},
	                    {1,0,1},
		  				{0,1,1}};
  
  public ColorGenerator() {
	rgbIndex = 0;
	patternIndex = 0;  
  }
  
  /**
   * Each 1 in the chosen pattern becomes patternValue and each 0 stays 0, so value 64 with {1,0,1}
   * gives (64,0,64).
   */
  private Color fillPattern(int patternValue, int patternIndex) {
	  int red = 0, green = 0, blue = 0;
	  int[] colorPattern = patterns[patternIndex];
	  red = colorPattern[0];
	  if (red == 1) {
		  red = patternValue;
	  }
	  green = colorPattern[1];
	  if (green == 1) {
		  green = patternValue;
	  }
	  blue = colorPattern[2];
	  if (blue == 1) {
		  blue = patternValue;
	  }
	  Color c = new Color(red,green,blue);
	  return c;
  }
  
  public Color nextColor() {
	  if (patternIndex >= patterns.length) {
		  // Go to next color number;
		  patternIndex = 0;
		  rgbIndex++;
	  }
	  if (rgbIndex >= patternValues.length) {
		  rgbIndex = 0;
	  }
	  // The first six calls use 255, giving (255,0,0) first; the seventh wraps patternIndex,
	  // advances rgbIndex and gives (128,0,0).
	  Color nextColor = fillPattern(patternValues[rgbIndex],patternIndex++);
	  return nextColor;
  }
    
  public static void main(String[] aArgs) {	  
	  try {
		  ColorGenerator cg = new ColorGenerator();
		  for (int i=0;i<1000;i++) {		  
			  Color c = cg.nextColor();
			  System.out.println("Color #"+i+":"+c.toString());
		  }
	  }
	  catch (Throwable t) {
		  t.printStackTrace();  
	  }
  }
  
}
