package com.prilanor.engine;

/**
 * A short sound effect: "snd/bossSnd" is assets/snd/bossSnd.wav, played through the game's SoundPool.
 */
public final class AudioClip {
	private final Game game;
	private final int soundId;

	/**
	 * Needs the sound pool that initSound makes.
	 */
	public AudioClip(Game game, String path) {
		this.game = game;
		this.soundId = game.loadSound(path + ".wav");
	}

	/** Silent while the player has switched sound off. */
	public void play() {
		// Read at each play, so toggling noSound affects clips already loaded.
		if (!game.noSound) {
			game.soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}
}
