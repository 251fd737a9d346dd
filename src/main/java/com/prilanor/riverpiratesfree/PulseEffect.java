package com.prilanor.riverpiratesfree;

import com.prilanor.engine.Color;
import com.prilanor.engine.Rectangle;
import com.prilanor.engine.Vector2;

/**
 * Full-screen pulse that grows, slowly rotates and fades out while active.
 */
public final class PulseEffect {
    public Vector2 position = new Vector2();             // position where the pulse effect should be drawn  
    public Vector2 center;               // vector pointing to the center of the pulse texture
    
    /**
     * Zoom starts at half size; bounds grow to twice the centre per second elapsed.
     */
    public float   zoom  = 0.5f;        
    public float   duration = 1.0f;
    public float   timeLeft;    
    public float   angle = 0.0f;  
    public Color color  = new Color( 255, 255, 255, 255 );
	public boolean active;
	public Rectangle bounds; 

    public PulseEffect( int id, int screen_width, int screen_height ) {
        bounds = new Rectangle( 0, 0, screen_width, screen_height );
        center = new Vector2( screen_width / 2, screen_height / 2 );
    }

    public final void update( float tpf ) {
        if( active ){
            // update the color (fade out)
            color.alpha = color.blue = color.green = color.red = ( timeLeft/duration );

            // update the rotation angle
            angle +=  tpf;
            // Wraps the angle after a full turn of 2π.
            if( angle >= 6.2831855f ){
                angle = 0.0f;
            }
            // update the zoom-level
            zoom += tpf;

            bounds.width = (int) ( center.x * 2.0f * zoom );
            bounds.height = (int) ( center.y * 2.0f * zoom );

            // update the time left of the pulse effect & deactivate it when it's ended
            timeLeft -= tpf;
            // Deactivates after the frame that takes timeLeft to zero or below.
            if( timeLeft <= 0.0f ) {
                active = false;
            }
        }
    }
}
