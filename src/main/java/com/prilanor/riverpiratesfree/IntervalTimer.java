package com.prilanor.riverpiratesfree;

import com.prilanor.engine.AudioClip;
import com.prilanor.engine.Game;

/**
 * Plays a sound at most once per interval, however often play is called.
 */
public final class IntervalTimer {
	private AudioClip sound;
	private float timer;
	private float interval = 0.1f;

	public IntervalTimer(AudioClip sound) {
		this.sound = sound;

		// Blackberry stores use a longer gap of 0.5 s.
		if (((RiverPiratesFree) Game.instance).storeType == StoreType.EMARKET_BLACKBERRY)
			interval = 0.5f;
	}

	final void play() {
		if (timer <= 0.0f){
			sound.play();
			timer = interval;
		}
	}

	/**
	 * Must be called every frame, or play never sounds again.
	 */
	final void tick(float tpf) {
		if (timer > 0.0f)
			timer -= tpf;
	}
}
