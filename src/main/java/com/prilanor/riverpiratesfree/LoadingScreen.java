/*
 * A screen that shows one full-screen image: load fetches it through the asset loader, draw paints
 * it at the origin with the shared font, and update does nothing.
 */
package com.prilanor.riverpiratesfree;

import com.prilanor.engine.AssetLoader;
import com.prilanor.engine.Color;
import com.prilanor.engine.Font;
import com.prilanor.engine.Screen;
import com.prilanor.engine.Texture;
import com.prilanor.engine.Vector2;

public final class LoadingScreen extends Screen {

    public LoadingScreen( RiverPiratesFree game ) { 
        font = RiverPiratesFree.font; 
    }

    @Override
    public final void update( float deltaTime ) {
    }
    

    @Override
    public final void draw( Color tint ) {
    	font.begin();
    	 font.draw( loadingImage,  Vector2.ZERO, Color.WHITE);
    }
    

    @Override
    public final void load( AssetLoader assets ) {
    	resources = assets;
    	// draw reads this texture, so load has to run before the first draw.
    	loadingImage = resources.loadTexture("gfx/LoadingScreen");
    }

    private Font              font;                 // drawing area
    
    AssetLoader resources;
	Texture loadingImage;
}
