/*
 * Both colors start as the constructor's color, so until a setter changes one, paint draws a solid
 * block whose outline blends into the fill; the padding goes to LabelStyle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Estilo de duas cores: a primária contorna o item e a secundária o preenche.
 */
public class BaseTheme extends LabelStyle
{
    private int primaryColor;
    private int secondaryColor;
    
    public BaseTheme(final int color, final int padding) {
        super(padding);
        this.primaryColor = color;
        this.secondaryColor = color;
    }
    
    public final void setPrimaryColor(final int color) {
        this.primaryColor = color;
    }
    
    public final void setSecondaryColor(final int color) {
        this.secondaryColor = color;
    }
    
    public void paint(final Graphics g, final int x, final int y, final int width, final int height) {
        g.setColor(this.secondaryColor);
        g.fillRect(x, y, width, height);
        g.setColor(this.primaryColor);
        // drawRect spans width+1 pixels, so width-1 keeps the outline inside the fill: width 10
        // gives x to x+9.
        g.drawRect(x, y, width - 1, height - 1);
    }
}
