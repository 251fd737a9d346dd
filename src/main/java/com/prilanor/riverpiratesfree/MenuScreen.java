/*
 * Runs the main menu. load builds one button slot per MenuItem and sets the sound and music
 * toggles to the saved flags. draw paints the background and then the buttons. Each update checks
 * for exit and lets the buttons handle touches. Once a picked button has finished animating,
 * update acts on it: it switches game mode, toggles and saves a setting, opens a page or starts a
 * purchase.
 */
package com.prilanor.riverpiratesfree;

import android.content.Intent;
import android.net.Uri;

import com.prilanor.engine.AssetLoader;
import com.prilanor.engine.Color;
import com.prilanor.engine.Font;
import com.prilanor.engine.Screen;
import com.prilanor.engine.Texture;
import com.prilanor.engine.Vector2;

public final class MenuScreen extends Screen {
	Texture                        background;
	            MenuButtons        menuButtons;
	            AssetLoader         textures;
	
	public      MenuScreen( RiverPiratesFree engine ) {
	    this.engine = engine;
	    font = RiverPiratesFree.font; 
	}

	@Override
	public final void update( float deltaTime ) {
	    // ExitCheck
		if( engine.isExitButtonHit() ){
	        engine.exitGame();
	    }
		
	    // Checked every frame, so the buy button stops being drawn or picked as soon as the
	    // purchase is recorded.
	    if( engine.removeAdsPurchased ){
	        menuButtons.items[ MenuItem.EMENUITEM_BUY.ordinal() ].disabled = true;
	    }
	     
	    menuButtons.update( deltaTime );
	    // Waiting for settled lets the press animation finish before the choice takes effect.
	    if( (menuButtons.selectedIndex != -1) && menuButtons.settled ) {
	        switch( menuButtons.selectedIndex ) {
	        case /*MenuItem.EMENUITEM_STARTGAME*/0:
	            // The mode-changing cases leave selectedIndex set, so the buttons pick nothing
	            // further here.
	            engine.setGameMode( GameMode.GMODE_LEVELCHOOSER );
	            break;

	        case /*MenuItem.EMENUITEM_HOWTOPLAY*/1:
	            engine.setGameMode( GameMode.GMODE_HOWTOPLAY );
	            break;

	        case /*MenuItem.EMENUITEM_STATISTICS*/2:
	            engine.setGameMode( GameMode.GMODE_STATISTICS );
	            break;

	        case /*MenuItem.EMENUITEM_NOSOUND*/3:
	            // The tap has already flipped this button's frame, which keeps it matching the new
	            // flag.
	            engine.noSound = !engine.noSound;
	            
	            engine.saveConfig(  );
	            menuButtons.selectedIndex = -1;
	            break;

	        case /*MenuItem.EMENUITEM_FACEBOOK*/4:
	        // A failure while sharing is ignored and the menu stays usable.
	        try{
	            engine.shareOnFacebook();
	        }
	        catch( Exception e ){}
	            menuButtons.selectedIndex = -1;
	            break;

	        case /*MenuItem.EMENUITEM_NOMUSIC*/5:
	            engine.noMusic = !engine.noMusic;
	            
	            engine.saveConfig(  );
	            menuButtons.selectedIndex = -1;
	            // Music is started or stopped at once to follow the new flag.
	            if( !engine.noMusic )  {
	                engine.startMusic(  );
	            }else{
	                engine.stopMusic(  );
	            }
	            break;

	        case /*MenuItem.EMENUITEM_MOREGAMES*/6:
	            menuButtons.selectedIndex = -1;
	            
				try {
		            // Opens the URL with a view intent; any exception, such as no app to handle
		            // it, is dropped.
		            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( engine.moreGamesUrl ));
					engine.startActivity(intent);
				} catch (Exception e) {
				}
	            break;
	            
	        case /*MenuItem.EMENUITEM_BUY*/ 7:
	        	menuButtons.selectedIndex = -1;
				// Without billing the button links to the paid version's page; otherwise the
				// in-app purchase runs.
				if (engine.billingDisabled) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( engine.proVersionUrl ));
						engine.startActivity(intent);
					} catch (Exception e) {
					}
				} else {
					engine.buyRemoveAds();
				}
				break;
	        }
	    }
	}

	@Override
	public final void draw( Color tint ) {
		font.begin();
		font.draw( background,  Vector2.ZERO, tint );
	    menuButtons.draw( tint );
	}

	@Override
	public final void load( AssetLoader assets ) {
	    // menu stuff
	    textures = assets;
	    // One slot per MenuItem before END; all eight are filled below, which draw needs because
	    // it reads the frames of each enabled item.
	    menuButtons = new MenuButtons( engine, MenuItem.EMENUITEM_END.ordinal() );

	    menuButtons.addItem( MenuItem.EMENUITEM_HOWTOPLAY.ordinal(),  new Vector2(   298,   273  ),   textures.loadTexture( "gfx/menu/buttons/buttonHowToPlay" ), 1.7f );
	    menuButtons.addItem( MenuItem.EMENUITEM_STARTGAME.ordinal(),  new Vector2(   298,   154  ),   textures.loadTexture( "gfx/menu/buttons/buttonStart" ),       1.7f  );
	    // Statistics uses an image the engine already holds instead of loading one here.
	    menuButtons.addItem( MenuItem.EMENUITEM_STATISTICS.ordinal(), new Vector2(   298,   214  ),   engine.statisticsButtonImage,       1.7f  );

	    menuButtons.addToggleItem( MenuItem.EMENUITEM_NOSOUND.ordinal(),  new Vector2(   733, 45   ),   2, new Texture[]{textures.loadTexture( "gfx/menu/buttons/buttonSound" ), textures.loadTexture( "gfx/menu/buttons/buttonSoundOff" ) }, 1.7f  );
	    menuButtons.addToggleItem( MenuItem.EMENUITEM_NOMUSIC.ordinal(),  new Vector2(   674, 45   ),   2, new Texture[]{textures.loadTexture( "gfx/menu/buttons/buttonMusic" ), textures.loadTexture( "gfx/menu/buttons/buttonMusicOff" ) }, 1.7f  );
	    menuButtons.addItem( MenuItem.EMENUITEM_FACEBOOK.ordinal(),   new Vector2(   615, 45   ),   textures.loadTexture( "gfx/menu/buttons/buttonFacebook" ), 1.7f  );

	    menuButtons.addItem( MenuItem.EMENUITEM_MOREGAMES.ordinal(), new Vector2(   298,   332  ),    textures.loadTexture( "gfx/menu/buttons/buttonMore" ), 1.7f  );

	    // Frame 1 is the off picture, so the toggles start out showing the saved settings.
	    menuButtons.items[ MenuItem.EMENUITEM_NOSOUND.ordinal() ].frame = (engine.noSound) ? 1 : 0;
	    menuButtons.items[ MenuItem.EMENUITEM_NOMUSIC.ordinal() ].frame = (engine.noMusic) ? 1 : 0;


	    // The buy button's picture depends on whether it opens a page or an in-app purchase,
	    // matching the choice made in update.
	    if( !engine.billingDisabled ) {
	        menuButtons.addItem( MenuItem.EMENUITEM_BUY.ordinal(), new Vector2( 80,   216  ),   textures.loadTexture( "gfx/menu/buttons/buttonBuy" ), 1.7f  );
	    } else {
	        menuButtons.addItem( MenuItem.EMENUITEM_BUY.ordinal(), new Vector2( 80,   216  ),   textures.loadTexture( "gfx/menu/buttons/buttonBuy1" ), 1.7f  );
	    }
	    // On a third-party store the buy button is hidden and cannot be picked.
	    if( engine.thirdPartyStore == true ){
	        menuButtons.items[ MenuItem.EMENUITEM_BUY.ordinal() ].disabled = true;
	    }
	}

	// members
	private Font     font;
	private RiverPiratesFree engine;
}
