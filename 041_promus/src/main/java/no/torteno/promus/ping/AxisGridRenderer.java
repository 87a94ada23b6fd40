package no.torteno.promus.ping;

import com.jogamp.opengl.GL2;

import no.torteno.tools.graphics.scene.SceneObject;
import no.torteno.tools.range.FloatRange;

/**
 * Renders a x,y,z-axis cross with tick marks in the 3D view.
 */
public final class AxisGridRenderer extends SceneObject
{
    private float tickSpacing = 50;
    private FloatRange xRange = FloatRange.EMPTY;
    private FloatRange yRange = FloatRange.EMPTY;
    private FloatRange zRange = FloatRange.EMPTY;
    
    /**
     * Creates a new axis renderer with an overall extent of 400.
     */
    public AxisGridRenderer()
    {
        // An extent of 400 gives x -200..200, y 0..400 and z -200..0.
        setExtent(400);
    }
    
    /**
     * Sets the spacing of the tick marks.
     * 
     * @param tickSpacing The spacing between tick marks on the axes
     */
    public void setTickSpacing(float tickSpacing)
    {
        this.tickSpacing = tickSpacing;
    }
    
    /**
     * Sets the overall extent of the axes.
     * 
     * @param extent The overall extent of the axes
     */
    public void setExtent(float extent)
    {
        // The y axis starts at 0 and the z axis ends at 0, so only x is centred on the origin.
        xRange = FloatRange.of(-extent/2, extent/2);
        yRange = FloatRange.of(0, extent);
        zRange = FloatRange.of(-extent/2, 0);
    }

    @Override
    public void draw(GL2 gl)
    {
        gl.glColor3f(0.3f, 0.3f, 0.3f);
        gl.glLineWidth(3.0f);
        // All axes and ticks go into one GL_LINES batch, so vertices must stay in pairs.
        gl.glBegin(GL2.GL_LINES);
        // y axis
        gl.glVertex3f(0, yRange.min, 0);
        gl.glVertex3f(0, yRange.max, 0);
        
        // The first tick is the minimum truncated toward zero to a multiple of tickSpacing: a
        // minimum of -210 with spacing 50 starts at -200. tickSpacing must be positive, because
        // zero never advances the loop.
        for (float y = ((int) (yRange.min/tickSpacing))*tickSpacing; y <= yRange.max; y += tickSpacing)
        {
            // Ticks are 10 units wide and centred on the axis.
            gl.glVertex3f(-5, y, 0);
            gl.glVertex3f(5, y, 0);            
        }
        
        // x axis
        gl.glVertex3f(xRange.min, 0, 0);
        gl.glVertex3f(xRange.max, 0, 0);
        for (float x = ((int) (xRange.min/tickSpacing))*tickSpacing; x <= xRange.max; x += tickSpacing)
        {
            gl.glVertex3f(x, -5, 0);
            gl.glVertex3f(x, 5, 0);            
        }
        
        // z axis
        gl.glVertex3f(0, 0, zRange.min);
        gl.glVertex3f(0, 0, zRange.max);
        for (float z = ((int) (zRange.min/tickSpacing))*tickSpacing; z <= zRange.max; z += tickSpacing)
        {
            gl.glVertex3f(-5, 0, z);
            gl.glVertex3f(5, 0, z);            
        }
        
        gl.glEnd();
    }
}
